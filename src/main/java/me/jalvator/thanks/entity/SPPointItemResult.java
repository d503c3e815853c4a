package me.jalvator.thanks.entity;

/**
 * Result of point/get_sp_point_history_list; list holds one page of SP point trades.
 */
public class SPPointItemResult extends ListResult<SPPointItemList> {
}
