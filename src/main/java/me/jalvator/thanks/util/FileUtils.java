package me.jalvator.thanks.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import me.jalvator.thanks.log.KLog;

/**
 * File helpers for the pictures and videos the app takes, saves and uploads.
 */
public class FileUtils {

    /**
     * The app's folder in the public DCIM folder: saved images and videos, recordings and their
     * compressed copies. Callers create it with mkdir, so only this last level may be missing.
     */
    public static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + File.separator + "Thanks";

    /**
     * An empty file for the camera to write to, in the app's external Pictures folder (the cache
     * folder when external storage is not mounted).
     */
    public static File createTmpFile(Context context) throws IOException {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return File.createTempFile("thanks_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }

    /**
     * Size in bytes, 0 when the file does not exist.
     */
    public static long fileLength(String path) {
        File file = new File(path);
        long length = file.exists() ? file.length() : 0;
        KLog.i("fileLength " + path + " = " + length);
        return length;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** Closes a stream that may be null; a failing close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean Exists(String path) {
        return new File(path).exists();
    }

    /**
     * The last path segment: "https://host/v/abc.mp4" gives "abc.mp4".
     */
    public static String GetFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Free bytes on the volume that holds path, an existing folder.
     */
    public static long getAvailableExternalSize(String path) {
        return new StatFs(path).getAvailableBytes();
    }
}
