package me.jalvator.thanks.entity;

/**
 * Result of common/get_theme_info; list holds the shop's theme.
 */
public class ThemeInfoResult extends ListResult<ThemeInfo> {
}
