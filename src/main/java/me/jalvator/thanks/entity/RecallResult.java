package me.jalvator.thanks.entity;

/**
 * Result of thanks/get_recall_info; list holds the recall theme and the members to thank.
 */
public class RecallResult extends ListResult<RecallList> {
}
