package me.jalvator.thanks.entity;

/**
 * Answer of upload_images.php / upload_videos.php: error "0" on success, msg for the user, and the
 * stored file's relative path: image_url for an image, video_url for a video.
 */
public class UploadImgResult {
    private String error;
    private String msg;
    private String image_url;
    private String video_url;

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getVideo_url() {
        return video_url;
    }
}
