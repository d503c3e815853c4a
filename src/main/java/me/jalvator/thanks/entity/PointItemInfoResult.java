package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_item_info; list holds the one item.
 */
public class PointItemInfoResult extends ListResult<PointItem> {
}
