package me.jalvator.thanks.entity;

/**
 * Result of diary/get_diary_list; list holds one page of diaries.
 */
public class DiaryInfoListResult extends ListResult<DiaryInfoList> {
}
