/*
 * Reads a video's width, height and bitrate with MediaMetadataRetriever, then either re-encodes it
 * smaller with VideoProcessor or only logs those values. Both methods release the retriever before
 * parsing, so a parse failure happens after release.
 */
package me.jalvator.thanks.video;

import android.app.Activity;
import android.media.MediaMetadataRetriever;

import com.hw.videoprocessor.VideoProcessor;

import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.Utils;

public class VideoCompressor {

    /**
     * Reads metadata from savePath, not videoPath, and writes the compressed copy to a new path
     * from Utils.
     */
    public static String compressVideo(Activity activity, String savePath, String videoPath) {


        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(savePath);
        String videoWidth1 = metadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeight1 = metadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String videoBitrate1 = metadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        try {
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // extractMetadata returns null for a missing key, and Integer.valueOf then throws
        // NumberFormatException out of this method.
        int videoWidth = Integer.valueOf(videoWidth1);//视频宽
        int videoHeight = Integer.valueOf(videoHeight1);//视频高
        int videoBitrate = Integer.valueOf(videoBitrate1);//视频比特率

        // Integer division truncates, e.g. 1920x1080 becomes 1280x720, and a bitrate of 8000000
        // becomes 2000000.
        int outHeight = (videoHeight * 2) / 3;
        int outWidth = (videoWidth * 2) / 3;

        String localThumb = Utils.getVideoPath();
        int outBitrate = videoBitrate / 4;

        try {
            // Any exception is only printed, so the output path is still returned when processing
            // fails.
            VideoProcessor.processor(activity)
                    .input(savePath)
                    .output(localThumb)
                    .outWidth(outWidth)
                    .outHeight(outHeight)
                    .bitrate(outBitrate)
                    .process();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return localThumb;
    }




    /**
     * Only logs the original size and the raw bitrate string; nothing is re-encoded.
     */
    public static void compressVideoinfo(String savePath)
    {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(savePath);
        String videoWidth1 = metadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeight1 = metadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String videoBitrate1 = metadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        try {
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int videoWidth = Integer.valueOf(videoWidth1);//视频宽
        int videoHeight = Integer.valueOf(videoHeight1);//视频高

        String s = "originalWidth=" + videoWidth
                + " originalHeight=" + videoHeight + " bitrate=" + videoBitrate1;
        KLog.e("0" + s);
    }
}
