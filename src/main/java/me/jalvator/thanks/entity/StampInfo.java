package me.jalvator.thanks.entity;

/**
 * One stamp. image_url is relative to the stamp base URL.
 */
public class StampInfo {
    private String stamp_id;
    private String image_url;

    public String getStamp_id() {
        return stamp_id;
    }

    public String getImage_url() {
        return image_url;
    }
}
