package me.jalvator.thanks.entity.video;

/**
 * A video on the device, as MediaUtil lists it. url1 is the video file's path.
 */
public class VideoInfo {
    private String url1;

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }
}
