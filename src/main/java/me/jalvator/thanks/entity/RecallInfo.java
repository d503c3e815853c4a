package me.jalvator.thanks.entity;

import java.io.Serializable;

/**
 * The recall campaign. theme is shown as the quick thanks screen's title. Serializable because it
 * travels inside RecallList as an Intent extra.
 */
public class RecallInfo implements Serializable {
    private String theme;

    public String getTheme() {
        return theme;
    }
}
