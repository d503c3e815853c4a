package me.jalvator.thanks.entity;

/**
 * Result of point/get_point_info; list holds the member's points.
 */
public class PointInfoResult extends ListResult<PointInfo> {
}
