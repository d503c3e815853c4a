package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_trade_list; list holds one page of monthly point summaries.
 */
public class PointTradeResult extends ListResult<PointTradeList> {
}
