package me.jalvator.thanks;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's camera, recorder, media store and video decoder for the photo and video tests: a back
 * and a front camera, a camera or crop app that writes a picture, a recording that leaves a few bytes
 * of fake video in its output file, a media store that lists the files put in it, and a decoder that
 * reads any non-empty file as a 640x480 video with a one-colour first frame.
 */
public final class Device {
    private static final byte[] FAKE_VIDEO = "fake mp4".getBytes();

    private Device() {
    }

    /** A back camera (id 0) and a front one (id 1), as on a phone. */
    static void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The window system creates the view's surface. */
    static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** A few bytes of fake video in this file. */
    static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(FAKE_VIDEO);
        }
        return file;
    }

    /** What the camera or crop app does: writes a 60x60 picture to the app's file behind this FileProvider uri. */
    static void picture(Uri uri) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4CAF50);
        // the roots (res/xml/file_paths.xml) of the app's camera and crop files
        Context app = RuntimeEnvironment.getApplication();
        String path = uri.getPath();
        File file = path.startsWith("/cache/") ? new File(app.getCacheDir(), path.substring("/cache/".length()))
                : new File(app.getExternalFilesDir(null), path.replaceFirst("^/external_files/", ""));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The media store lists these files (pictures or videos). */
    static void gallery(File... files) {
        Gallery gallery = Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get();
        gallery.mFiles.addAll(List.of(files));
    }

    public static class Gallery extends ContentProvider {
        final List<File> mFiles = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : mFiles) {
                cursor.newRow().add(MediaStore.MediaColumns.DATA, file.getAbsolutePath()).add(MediaStore.MediaColumns.SIZE, file.length());
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The recorder writes the clip when it stops. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                write(new File(getOutputPath()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Decodes any non-empty file as a 640x480 video. */
    @Implements(MediaMetadataRetriever.class)
    public static class Decoder extends ShadowMediaMetadataRetriever {
        @Override
        @Implementation
        protected void setDataSource(String path) {
            if (new File(path).length() > 0) {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
                Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                frame.eraseColor(0xFF4CAF50);
                addFrame(path, 1, frame);
            }
            super.setDataSource(path);
        }
    }
}
