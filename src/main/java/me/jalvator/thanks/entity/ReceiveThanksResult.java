package me.jalvator.thanks.entity;

/**
 * Result of the received thanks calls; list holds one page of received thanks and the unread
 * count.
 */
public class ReceiveThanksResult extends ListResult<ReceiveThanksInfoList> {
}
