package me.jalvator.thanks.entity;

/**
 * Wraps the one UploadImgResult that the upload scripts answer on their first line.
 */
public class UploadImgResponse {
    private UploadImgResult result;

    public UploadImgResult getResult() {
        return result;
    }
}
