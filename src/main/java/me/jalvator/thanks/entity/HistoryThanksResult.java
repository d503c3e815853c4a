package me.jalvator.thanks.entity;

/**
 * Result of thanks/get_history_thanks_list; list holds one page of the thanks exchanged with a
 * member.
 */
public class HistoryThanksResult extends ListResult<HistoryThanksList> {
}
