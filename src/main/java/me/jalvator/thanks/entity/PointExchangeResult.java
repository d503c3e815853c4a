package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_exchange_list; list holds one page of exchanges.
 */
public class PointExchangeResult extends ListResult<PointExchangeList> {
}
