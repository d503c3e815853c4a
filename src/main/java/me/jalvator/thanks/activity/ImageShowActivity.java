/*
 * Shows a swipeable full-screen gallery of the images listed in the img_url extra, opening at the
 * page given by img_index. initPageView builds one PhotoView per entry and loads each through the
 * shared Volley ImageLoader, caching decoded bitmaps in bitmapList at the same index so saving can
 * reuse them. A click checks storage permission, then writes the current page's image into
 * FileUtils.DCIM as a JPEG, downloading it directly when no cached bitmap exists yet. The theme
 * colour is applied on each resume, and touches or back presses finish the screen through
 * AppManager.
 */
package me.jalvator.thanks.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.CPagerAdapter;
import me.jalvator.thanks.theme.ThemeInfoReceiver;
import me.jalvator.thanks.theme.ThemeInfoRefreshHandle;
import me.jalvator.thanks.theme.ThemeTool;
import me.jalvator.thanks.util.FileUtils;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.VolleyRequest;
import me.jalvator.thanks.widget.LoadingDialog;

public class ImageShowActivity extends Activity implements View.OnClickListener {
    ViewPager mViewPager;
    TextView pirture_tv;
    Button saveBtn;

    /**
     * Scratch field rewritten for every page in initPageView; after the loop it holds only the
     * last page's full URL.
     */
    String imagePath = "";
    /**
     * Parallel to imageList: slot i holds page i's decoded bitmap, or null until its load
     * succeeds; initPageView pre-fills one null per page so set(i) never goes out of range.
     */
    ArrayList<Bitmap> bitmapList = new ArrayList<>();

    ArrayList<View> viewsList;
    ArrayList<String> imageList;
    /**
     * Zero-based index of the visible page, seeded from img_index and updated on every swipe;
     * onClick uses it to choose which image to save.
     */
    private int currentPage = 0;
    public VolleyRequest mVolleyRequest;

    public ThemeTool mThemeTool;

    ThemeInfoReceiver mThemeInfoReceiver;

    LoadingDialog mLoadingDialog;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                case R.id.imageShow_iv:
                case R.id.viewpager:
                    AppManager.getAppManager().finishActivity();
                default:
                    break;
            }
        }
    };
    private PhotoViewAttacher mAttacher;
    /**
     * Requested with request code 1 when write access is missing; nothing resumes the save after
     * the dialog, so the next click repeats the check.
     */
    String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        setContentView(R.layout.activity_imageallshow_layout);
        // imageList must be non-null, since initPageView and setPageCurrentIntem call size() on
        // it.
        imageList = (ArrayList<String>) getIntent().getSerializableExtra("img_url");
        currentPage = getIntent().getIntExtra("img_index", 0);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        pirture_tv = (TextView) findViewById(R.id.pirture_tv);
        saveBtn = (Button) findViewById(R.id.send_tv);
        saveBtn.setOnClickListener(this);
        mViewPager.setOnClickListener(this);
        initPageView();
    }

    void initPageView() {
        viewsList = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            // Captured per iteration so the async Volley callback and the posted Runnable write
            // and read this page's slot, not the loop's final i.
            int pageIndex = i;
            bitmapList.add(null);
            PhotoView imageView = new PhotoView(ImageShowActivity.this);
            imagePath = imageList.get(i);
            // Relative entries become full URLs by prefixing the fixed media base; anything
            // already starting with http, including https, passes through unchanged.
            if (!imagePath.startsWith("http")) {
                imagePath = "https://media.example/" + imagePath;
            }
            // Volley calls onResponse at once with any cached bitmap, possibly null, and again
            // when loading finishes; the null check skips the empty call. Errors are ignored, so a
            // failed page stays blank and its bitmapList slot stays null.
            ThanksApplication.getVolleyRequest().getImageLoader().get(imagePath, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    if (imageContainer.getBitmap() != null) {
                        final Bitmap bt = imageContainer.getBitmap();
                        // keep the bitmap at its page's slot
                        bitmapList.set(pageIndex, bt);
                        // Posted to the main looper so the view update runs on the UI thread; the
                        // tag records the original entry, not the prefixed URL.
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bt);
                                imageView.setTag(imageList.get(pageIndex));
                            }
                        });
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            viewsList.add(imageView);
            new PhotoViewAttacher(imageView);
        }
        // The adapter receives the views in imageList order, so pager position i matches index i
        // in imageList, bitmapList and viewsList.
        mViewPager.setAdapter(new CPagerAdapter(viewsList));
        // Runs after setAdapter so setCurrentItem can jump to the requested page and the counter
        // can show it.
        setPageCurrentIntem(currentPage);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                setPageCurrentIntem(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Keeps currentPage, the pager and the counter in step. With one image the counter is
     * INVISIBLE and keeps its space; otherwise it shows a 1-based position, e.g. index 2 of 5
     * reads 3 / 5.
     */
    void setPageCurrentIntem(int i) {
        currentPage = i;
        mViewPager.setCurrentItem(currentPage);
        if (imageList.size() == 1) {
            pirture_tv.setVisibility(View.INVISIBLE);
        } else {
            pirture_tv.setVisibility(View.VISIBLE);
            pirture_tv.setText((currentPage + 1) + " / " + imageList.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift that reaches the activity, meaning no child view consumed the touch,
        // finishes the screen through AppManager.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                AppManager.getAppManager().finishActivity();
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        AppManager.getAppManager().finishActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initTheme();
    }

    /**
     * Runs on every resume but creates the receiver only once; its refresh callback calls
     * refreshTheme. With no theme loaded yet it requests the data, otherwise it applies the theme
     * at once.
     */
    void initTheme() {
        if (mThemeInfoReceiver == null) {
            mThemeInfoReceiver = new ThemeInfoReceiver(this, new ThemeInfoRefreshHandle() {
                @Override
                public void dataRefreshHandle() {
                    refreshTheme();
                }
            });
        }
        mThemeTool = ThanksApplication.getThemeTool();
        if (mThemeTool.getThemeInfo() == null) {
            ThemeTool.getThemeInfoData();
        } else {
            refreshTheme();
        }
    }

    public void refreshTheme() {
        OtherPartTheme();

    }

    /**
     * A null or empty colour code is skipped, so Color.parseColor is never handed an empty string.
     */
    public void OtherPartTheme() {
        if (mThemeTool.getThemeInfo().getTheme_color_code() != null
                && !mThemeTool.getThemeInfo().getTheme_color_code().equals(""))
            pirture_tv.setBackgroundColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
    }

    @Override
    public void onClick(View view) {
        // Without write permission, the permission dialog is shown and this click does nothing
        // else.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            return;
        } else {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.show();
            // The file name is the last path segment of the current entry, e.g. users/7/photo.jpg
            // saves as photo.jpg; an entry without a slash uses the whole string.
            final String[] split = imageList.get(currentPage).split("/");
            //判断是否存在该图片

            boolean fileEXist = isFileEXist(split[split.length - 1]);
            if (fileEXist) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.toast(ImageShowActivity.this, getString(R.string.saved_have));
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                });
                return;
            }
            // Uses the bitmap Volley already decoded when there is one; in that case saving runs
            // on the UI thread.
            final Bitmap mBitmap = bitmapList.get(currentPage);
            if (mBitmap != null) {
                SaveBitmaptoCamera(mBitmap, split[split.length - 1]);
            } else {
                Log.e("magic", "mBitmap == null");
                // No cached bitmap yet, so the image is downloaded on a background thread using
                // the same URL rule as initPageView. SaveBitmaptoCamera posts all its UI work to
                // the main looper, so it can run from here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String imageUrl = imageList.get(currentPage);
                        //判断后轴中是否带有http，没有就需要加上图片显示的路径
                        if (!imageUrl.startsWith("http")) {
                            imageUrl = "https://media.example/" + imageUrl;
                        }
                        final Bitmap bitmap = getImageFromNet(imageUrl);
                        SaveBitmaptoCamera(bitmap, split[split.length - 1]);
                    }
                }).start();
            }
        }
    }


    /**
     * Creates the DCIM folder with mkdir when it is missing, which adds only the last level, then
     * checks for fileName inside it.
     */
    public boolean isFileEXist(String fileName) {
        File fileDire = new File(FileUtils.DCIM);
        if (!fileDire.exists()) {
            fileDire.mkdir();
        }
        File file = new File(fileDire, fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Can be called from the UI thread or the download thread, so every toast and the dialog
     * dismissal are posted to the main looper. A null bitmap means the download failed: it reports
     * failure and stops. Otherwise it replaces any file with the same name with a quality-100
     * JPEG, adds it to MediaStore and broadcasts a media scan for it.
     */
    public void SaveBitmaptoCamera(final Bitmap bitmap, final String fileName) {
        if (bitmap == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Utils.toast(ImageShowActivity.this, getString(R.string.save_failed));
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }
            });
            return;
        }
        File fileDire = new File(FileUtils.DCIM);
        if (!fileDire.exists()) {
            fileDire.mkdir();
        }
        File file = new File(fileDire, fileName);
        String string = file.getAbsolutePath();
        if (file.exists()) {
            file.delete();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            // insertImage can throw FileNotFoundException, which the first catch reports as a save
            // failure.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    string, fileName, null);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + FileUtils.DCIM + "/" + fileName)));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Utils.toast(ImageShowActivity.this, getString(R.string.save_suc));
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Utils.toast(ImageShowActivity.this, getString(R.string.save_failed));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Utils.toast(ImageShowActivity.this, getString(R.string.save_failed));
                }
            });
        }
        // Reached after success and after either caught failure, so the loading dialog closes once
        // the outcome toast has been posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Blocking download, run only off the UI thread here. It returns the decoded bitmap on HTTP
     * 200, and null on any other status, a failed decode or any exception, including the 3-second
     * connect and read timeouts. The finally block disconnects whenever a connection was opened.
     */
    private Bitmap getImageFromNet(String bitmapUrl) {
        HttpURLConnection connection = null;

        try {
            Log.e("Magic", bitmapUrl + "");
            connection = (HttpURLConnection) new URL(bitmapUrl)
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(3000); //连接超时3秒
            connection.setReadTimeout(3000); //读取超时3秒
            connection.connect();

            int responseCode = connection.getResponseCode();
            Log.e("Magic", "访问失败===responseCode：" + responseCode);
            if (responseCode == 200) {
                Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                if (bitmap == null) {
                    Log.e("magic", "bitmap == null");
                }
                return bitmap;
            } else {
                Log.e("Magic", "访问失败===responseCode：" + responseCode);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Magic", "Exception   ");
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    void unregisterThemeReceiver() {
        if (mThemeInfoReceiver != null) {
            mThemeInfoReceiver.unregister();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterThemeReceiver();
        super.onDestroy();
    }


}
