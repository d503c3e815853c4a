package me.jalvator.thanks.entity;

/**
 * Result of the diary thanks list and of the diary and thanks posting calls; list holds the
 * diary, its thanks and the point sums.
 */
public class DiaryThanksResult extends ListResult<DiaryThanksList> {
}
