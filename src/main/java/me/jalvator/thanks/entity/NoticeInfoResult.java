package me.jalvator.thanks.entity;

/**
 * Result of the notice list call; list holds one page of notices.
 */
public class NoticeInfoResult extends ListResult<NoticeInfoList> {
}
