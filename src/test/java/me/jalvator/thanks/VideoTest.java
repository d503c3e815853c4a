/*
 * Drives the app under Robolectric through its video features: recording a clip on the camera
 * screen, picking one from the gallery list, playing and saving a diary's video, and hiding the
 * video button for a shop without it. Each test signs in its own AppDriver as a member of a shop.
 * setUp grants camera, audio and storage permissions and calls Device.cameras() before any screen
 * asks for them. addVideo opens the post screen's chooser, where item 0 leads to the recorder and
 * item 1 to the gallery list. Work off the main thread is awaited with settleThreads, and screen
 * changes with settle.
 */
package me.jalvator.thanks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.PostDiaryActivity;
import me.jalvator.thanks.activity.video.MediaRecorderActivity;
import me.jalvator.thanks.activity.video.VideoEditActivity;
import me.jalvator.thanks.activity.video.VideoListActivity;
import me.jalvator.thanks.activity.video.VideoShowActivity;
import me.jalvator.thanks.activity.video.VideoShowAndEditActivity;
import me.jalvator.thanks.util.FileUtils;
import me.jalvator.thanks.video.PlayView;

/** Jobs 49, 50 and 53: record, pick, play and save a video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.Recorder.class, Device.Decoder.class})
public class VideoTest {

    // Assigned by each test because the member and shop differ; addVideo reads it, so a test must
    // set it before calling addVideo.
    private AppDriver app;

    @Before
    public void setUp() {
        // Granted before any screen opens, so the checks for camera, microphone and storage pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Device.cameras();
    }

    /** The post screen's video button, then this item of its chooser. */
    private void addVideo(int item) {
        app.newPost();
        app.click(R.id.iv_add_video);
        // Picks the chooser entry by its position in the newest dialog, so the item numbers follow
        // the order of the chooser's list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        app.settle();
    }

    @Test
    public void recordedVideoIsCompressedPostedAndShownOnTheTimeline() throws Exception {
        app = AppDriver.forTest().home("1", "1");
        addVideo(0);
        MediaRecorderActivity recorder = app.current(MediaRecorderActivity.class);
        Device.surfaceCreated(recorder.findViewById(R.id.recorder_view));
        // The mode button switches cameras, so the camera opened last must then be id 1.
        app.click(R.id.party_mode_btn);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        app.click(R.id.flash_btn);
        // The flash state is kept in a static field, so it is read from the class and not from a
        // view.
        assertEquals(MediaRecorderActivity.FLASH_MODE_ON, MediaRecorderActivity.flashType);
        app.click(R.id.flash_btn);

        // The start/stop button is pressed in pairs. The first recording is cleared, which hides
        // submit again, and the second is kept and submitted.
        app.click(R.id.video_SE_iBtn);
        assertEquals(View.VISIBLE, app.find(R.id.video_time_tv).getVisibility());
        app.click(R.id.video_SE_iBtn);
        app.click(R.id.clear_iBtn);
        assertEquals(View.INVISIBLE, app.find(R.id.submit_iBtn).getVisibility());
        app.click(R.id.video_SE_iBtn);
        app.click(R.id.video_SE_iBtn);
        app.click(R.id.submit_iBtn);
        // the compression runs on a thread of its own
        app.settleThreads();
        app.current(PostDiaryActivity.class);
        assertEquals(View.VISIBLE, app.find(R.id.media_layout).getVisibility());
        assertNotNull(((ImageView) app.find(R.id.media_iv)).getDrawable());

        app.type(R.id.diary_text, "開店前の動画です");
        app.click(R.id.title_right);
        app.settleThreads();
        app.current(MainActivity.class);
        assertEquals("日記を投稿しました", ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().contains("開店前の動画です"));
        assertEquals(View.VISIBLE, app.find(R.id.media_layout).getVisibility());
    }

    @Test
    public void videoPickedFromTheGalleryIsPreviewedAndAttached() throws Exception {
        // One clip is written under the public movies folder and handed to Device.gallery, so the
        // grid should hold exactly one cell.
        File clip = Device.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "clip.mp4"));
        Device.gallery(clip);
        app = AppDriver.forTest().home("1", "1");
        addVideo(1);
        GridView grid = (GridView) app.current(VideoListActivity.class).findViewById(R.id.gv_icons);
        assertEquals(1, grid.getChildCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        app.settle();

        app.current(VideoEditActivity.class);
        app.click(R.id.iv_video_edit);
        PlayView player = app.current(VideoShowAndEditActivity.class).findViewById(R.id.videoView);
        // The preview plays the picked file by its absolute path, not by a copy.
        assertEquals(clip.getAbsolutePath(), shadowOf(player).getVideoPath());
        // Leaving the preview returns to the edit screen, whose confirm button attaches the clip
        // to the post.
        app.back();
        app.click(R.id.btn_video_confirm);
        app.current(PostDiaryActivity.class);
        assertEquals(View.VISIBLE, app.find(R.id.media_layout).getVisibility());
        app.click(R.id.media_iv);
        assertEquals(clip.getAbsolutePath(), shadowOf((PlayView) app.current(VideoShowActivity.class).findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void videoOfADiaryCardPlaysAndIsSavedToTheDevice() throws Exception {
        // ichiro's video diary on his my page
        app = AppDriver.forTest().home("2", "1");
        app.clickText("マイページ");
        app.click(app.row("開店準備の様子を動画にしました。"), R.id.media_layout);
        PlayView player = app.current(VideoShowActivity.class).findViewById(R.id.videoView);
        String url = "https://videos.storage.example/seed/video/105.mp4";
        assertEquals(url, shadowOf(player).getVideoURIString());
        // The device's player has read the 5-second video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The prepared player is the one onPrepared receives. The view's duration is set to the
        // same 5000 ms, so the time label reads 00:05.
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(url);
        media.prepare();
        shadowOf(player).setDuration(5000);
        shadowOf(player).getOnPreparedListener().onPrepared(media);
        app.settle();
        assertTrue(player.isPlaying());
        assertTrue(app.texts().contains("00:05"));

        app.click(R.id.save_iBtn);
        app.settleThreads();
        // The saved name is the URL's last path segment, 105.mp4, in the DCIM folder that
        // FileUtils names.
        File saved = new File(FileUtils.DCIM, "105.mp4");
        assertEquals("動画を保存しました", ShadowToast.getTextOfLatestToast());
        // Reads the whole file as UTF-8 and compares it with the body expected for that video
        // path, so the download must have been written unchanged.
        assertEquals("fake video seed/video/105.mp4", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void aShopWithoutVideoPostingHidesTheVideoButton() {
        // For member 4 in shop 2, the button must be GONE and not just INVISIBLE, so it takes no
        // room in the layout.
        app = AppDriver.forTest().home("4", "2");
        assertEquals(View.GONE, app.newPost().findViewById(R.id.iv_add_video).getVisibility());
    }
}
