package me.jalvator.thanks.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.video.VideoListActivity;
import me.jalvator.thanks.log.KLog;

/**
 * Small helpers shared by the screens: toasts, camera / gallery / crop intents, file paths and
 * the date texts of the lists and profiles.
 */
public class Utils {

    /**
     * Must match the android:authorities of the FileProvider in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "me.jalvator.thanks.fileprovider";

    /**
     * Request codes answered in onActivityResult: camera 1100, gallery 1200, crop 1300 and the
     * album video 1400.
     */
    private static final int REQUEST_TAKE_PHOTO = 1100;
    private static final int REQUEST_PICK_PHOTO = 1200;
    private static final int REQUEST_CROP_PHOTO = 1300;
    private static final int REQUEST_CHOICE_VIDEO = 1400;

    /**
     * Server date-time format of insert_time, send_time and final_login_time.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Format of birthday and service_start_day.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * null, "" and blank text all count as empty.
     */
    public static boolean isStringNULL(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 拍照: the camera writes the picture to outUri (a FileProvider uri), the result comes back
     * with request code 1100.
     */
    public static void takePhoto(Activity activity, Uri outUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * 相册选图: the picked image uri comes back in data.getData() with request code 1200.
     */
    public static void pickPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    /**
     * 裁剪: crops input to a square of 600x600 written to output (a file uri), answered with
     * request code 1300. output is handed to the crop app as a FileProvider uri, because file uris
     * may not leave the app.
     */
    public static void crop(Activity activity, Uri input, Uri output) {
        Uri out = getUriForFile(activity, new File(output.getPath()));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * 相册选视频: VideoListActivity answers RESULT_OK with the "Media_path" extra (request code
     * 1400).
     */
    public static void choiceVideo(Activity activity) {
        Intent intent = new Intent(activity, VideoListActivity.class);
        activity.startActivityForResult(intent, REQUEST_CHOICE_VIDEO);
    }

    /**
     * content:// uri of a file of this app, for the camera and the crop app.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * A new, not yet existing picture file in the app's external Pictures folder. Throws when
     * external storage is not available.
     */
    public static File getFilePath() {
        File dir = ThanksApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * A new video path in FileUtils.DCIM, for a recording or a compressed copy.
     */
    public static String getVideoPath() {
        return getVideoPath("VID_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * The path of fileName in FileUtils.DCIM. The folder is created when missing.
     */
    public static String getVideoPath(String fileName) {
        File dir = new File(FileUtils.DCIM);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Milliseconds as a play time: 75500 gives "01:15", 3725000 gives "1:02:05".
     */
    public static String time(long millis) {
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The server time as milliseconds, used for sorting lists newest first. Text that can't be
     * parsed gives 0.
     */
    public static Long getTime(String time) {
        Date date = parse(time, DATE_TIME_FORMAT);
        return date == null ? 0L : date.getTime();
    }

    /**
     * The server time as a full date: "2020-01-05 09:03:00" gives "2020/01/05 09:03".
     */
    public static String getTimeFormat1(String time) {
        Date date = parse(time, DATE_TIME_FORMAT);
        if (date == null) {
            return time == null ? "" : time;
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(date);
    }

    /**
     * The time shown in lists: relative while recent ("たった今", "5分前", "3時間前", "2日前"), the
     * full date (formatDate) from 7 days on or for a time in the future.
     */
    public static String getStandardDate(String formatDate, long time) {
        long diff = System.currentTimeMillis() - time;
        if (time <= 0 || diff < 0 || diff >= 7 * ONE_DAY) {
            return formatDate;
        }
        if (diff < ONE_MINUTE) {
            return "たった今";
        }
        if (diff < ONE_HOUR) {
            return (diff / ONE_MINUTE) + "分前";
        }
        if (diff < ONE_DAY) {
            return (diff / ONE_HOUR) + "時間前";
        }
        return (diff / ONE_DAY) + "日前";
    }

    /**
     * "2015-04-01" gives "2015年4月1日".
     */
    public static String getTimeFormat(String day) {
        Date date = parse(day, DATE_FORMAT);
        if (date == null) {
            return day;
        }
        return new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN).format(date);
    }

    /**
     * The birthday without the year: "1990-04-01" gives "4月1日".
     */
    public static String getTimeFormatBirthday(String birthday) {
        Date date = parse(birthday, DATE_FORMAT);
        if (date == null) {
            return birthday;
        }
        return new SimpleDateFormat("M月d日", Locale.JAPAN).format(date);
    }

    private static Date parse(String text, String pattern) {
        if (isStringNULL(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.JAPAN).parse(text);
        } catch (ParseException e) {
            KLog.w("Utils parse " + text + " as " + pattern + ": " + e.getMessage());
            return null;
        }
    }
}
