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

    public void setStamp_id(String stamp_id) {
        this.stamp_id = stamp_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
