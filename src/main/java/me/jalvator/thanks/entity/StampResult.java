package me.jalvator.thanks.entity;

/**
 * Result of thanks/get_thanks_stamp_list; list holds the stamp categories.
 */
public class StampResult extends ListResult<StampListInfo> {
}
