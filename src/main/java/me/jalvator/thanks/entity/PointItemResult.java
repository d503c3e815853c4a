package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_item_list; list holds one page of exchange items.
 */
public class PointItemResult extends ListResult<PointItemList> {
}
