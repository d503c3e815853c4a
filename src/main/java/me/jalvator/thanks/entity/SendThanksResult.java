package me.jalvator.thanks.entity;

/**
 * Result of the sent thanks calls; list holds one page of sent thanks.
 */
public class SendThanksResult extends ListResult<SendThanksList> {
}
