/*
 * Carries the shop theme that ThemeTool applies: one colour and one image path for each themed
 * element, each filled from the JSON key with the same name.
 */
package me.jalvator.thanks.entity;

import java.io.Serializable;

/**
 * The shop's theme. theme_color_code is "#RRGGBB" (or empty); every *_img_url is an image path
 * relative to the API base. Null or empty values fall back to the bundled look. Serializable
 * because ThemeTool saves it to "theme.data"; an empty ThemeInfo stands for "no theme".
 */
public class ThemeInfo implements Serializable {
    /**
     * The notice tab passes this to Color.parseColor when it is non-empty, so it must be text that
     * method accepts, such as "#336699"; null or empty gets the default green there.
     */
    private String theme_color_code;
    private String launch_screen_img_url;
    /**
     * The notice tab shows this as its title logo in the header.
     */
    private String thanks_logo_img_url;
    private String icon_back_btn_img_url;
    private String icon_close_btn_img_url;
    private String icon_check_img_url;
    private String icon_about_img_url;
    private String icon_add_diary_img_url;
    private String icon_diary_thanks_btn_img_url;
    private String icon_edit_profile_img_url;
    private String icon_rankings_img_url;
    private String icon_reply_thanks_btn_img_url;
    private String icon_settings_img_url;
    private String icon_settings2_img_url;
    private String tab_icon_inbox_img_url;
    private String tab_icon_outbox_img_url;
    private String line_thanks_box_tab_img_url;
    private String btn_selector_img_url;

    /**
     * Each getter returns the raw field with no fallback, so callers check for null or empty
     * themselves, as the notice tab does for the colour.
     */
    public String getTheme_color_code() {
        return theme_color_code;
    }

    public String getLaunch_screen_img_url() {
        return launch_screen_img_url;
    }

    public String getThanks_logo_img_url() {
        return thanks_logo_img_url;
    }

    public String getIcon_back_btn_img_url() {
        return icon_back_btn_img_url;
    }

    public String getIcon_close_btn_img_url() {
        return icon_close_btn_img_url;
    }

    public String getIcon_check_img_url() {
        return icon_check_img_url;
    }

    public String getIcon_about_img_url() {
        return icon_about_img_url;
    }

    public String getIcon_add_diary_img_url() {
        return icon_add_diary_img_url;
    }

    public String getIcon_diary_thanks_btn_img_url() {
        return icon_diary_thanks_btn_img_url;
    }

    public String getIcon_edit_profile_img_url() {
        return icon_edit_profile_img_url;
    }

    public String getIcon_rankings_img_url() {
        return icon_rankings_img_url;
    }

    public String getIcon_reply_thanks_btn_img_url() {
        return icon_reply_thanks_btn_img_url;
    }

    public String getIcon_settings_img_url() {
        return icon_settings_img_url;
    }

    public String getIcon_settings2_img_url() {
        return icon_settings2_img_url;
    }

    public String getTab_icon_inbox_img_url() {
        return tab_icon_inbox_img_url;
    }

    public String getTab_icon_outbox_img_url() {
        return tab_icon_outbox_img_url;
    }

    public String getLine_thanks_box_tab_img_url() {
        return line_thanks_box_tab_img_url;
    }

    public String getBtn_selector_img_url() {
        return btn_selector_img_url;
    }
}
