package me.jalvator.thanks.entity;

/**
 * Result of the staff list calls; list holds the staff and the page count.
 */
public class StaffListResult extends ListResult<StaffInfoList> {
}
