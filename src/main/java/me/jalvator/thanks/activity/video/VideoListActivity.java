/*
 * Lists the device's videos in a grid and opens VideoEditActivity for the tapped one, passing
 * along its path. The grid's width is known only after layout, so a global layout listener hands
 * it to the adapter, which shows no cells until then. When the editor returns RESULT_OK with data,
 * its extras are copied into this activity's own result, and the screen closes through AppManager.
 */
package me.jalvator.thanks.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.activity.BaseActivity;
import me.jalvator.thanks.entity.video.VideoInfo;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.video.MediaUtil;

public class VideoListActivity extends BaseActivity {
    VideoImageAdapter mVideoImageAdapter;
    GridView mGridView;
    /**
     * Replaced in onCreate by MediaUtil.getList; the adapter later wraps whichever list object is
     * held here.
     */
    ArrayList<VideoInfo> videoInfos = new ArrayList<>();
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    AppManager.getAppManager().finishActivity();
                    break;
            }
        }
    };

    @Override
    protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.header_back_text, container, false);
        leftBtn = (ImageButton) view.findViewById(R.id.back);
        leftBtn.setOnClickListener(mOnClickListener);
        TextView titleTv = (TextView)view.findViewById(R.id.title);
        titleTv.setText(R.string.all_video);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate, so the list is already in place when onCreateContent
        // builds the adapter.
        videoInfos = MediaUtil.getList(this);
        KLog.e("onCreate video=" + videoInfos.toString());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video_list_layout, container, false);
        mGridView = (GridView) view.findViewById(R.id.gv_icons);
        mVideoImageAdapter = new VideoImageAdapter(videoInfos, this);
        mGridView.setAdapter(mVideoImageAdapter);

        initGridView();
        return view;
    }

    /**
     * Registers two listeners: one for width changes, which drive cell sizing, and one for item
     * taps, which drive navigation.
     */
    void initGridView(){
        mGridView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                KLog.e("mGridView.getWidth()="+mGridView.getWidth());
                                // This fires on every layout pass, but setViewWidth ignores an
                                // unchanged width, so only a real size change rebuilds the cells.
                                mVideoImageAdapter.setViewWidth(mGridView.getWidth());
                            }
                        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as the list index, because getItem reads
                // mVideoInfos.get(position).
                VideoInfo videoInfo = (VideoInfo)mVideoImageAdapter.getItem(position);
                Intent intent = new Intent(VideoListActivity.this,VideoEditActivity.class);
                // VideoShowActivity in this package also reads its path from the "Media_path" key.
                intent.putExtra("Media_path", videoInfo.getUrl1());
                // Request code 1400 must match the check in onActivityResult, or the editor's
                // result is ignored.
                startActivityForResult(intent, 1400);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit, or a result with null data, leaves this list open and sets
        // no result.
        if(requestCode== 1400 && resultCode== RESULT_OK){
            if(data!=null){
                // Builds a fresh intent that carries only the editor's extras, so the caller
                // receives them under RESULT_OK before this screen finishes.
                Intent intent = new Intent();
                Bundle extras = data.getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
                setResult(RESULT_OK, intent);
                AppManager.getAppManager().finishActivity();
            }
        }

    }
}
