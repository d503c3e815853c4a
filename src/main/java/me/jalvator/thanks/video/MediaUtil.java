package me.jalvator.thanks.video;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.ArrayList;

import me.jalvator.thanks.entity.video.VideoInfo;
import me.jalvator.thanks.log.KLog;

/**
 * The device's videos (MediaStore) and their thumbnails.
 */
public class MediaUtil {

    /**
     * Every video of the device's media store, newest first, with its file path in url1.
     */
    public static ArrayList<VideoInfo> getList(Context context) {
        ArrayList<VideoInfo> list = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            while (cursor.moveToNext()) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setUrl1(cursor.getString(dataIndex));
                list.add(videoInfo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The first frame of the video at path, or null when it can't be read.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            KLog.e("getVideoThumb " + path + " " + e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
