/*
 * Shows video thumbnails as square cells in a three-column grid. getCount reports zero until
 * setViewWidth receives a nonzero width, so no cells are built before the grid has been measured.
 * Each getView sizes its ImageView from that width and loads the thumbnail for the item's
 * getUrl1() path through MediaUtil.getVideoThumb. The list passed in is stored by reference, so
 * the caller and the adapter share the same list.
 */
package me.jalvator.thanks.activity.video;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.video.VideoInfo;
import me.jalvator.thanks.video.MediaUtil;

public class VideoImageAdapter extends BaseAdapter {

    ArrayList<VideoInfo> mVideoInfos;
    private LayoutInflater mInflater;
    private WeakReference<Activity> reference;
    public int viewWidth = 0;

    public VideoImageAdapter(ArrayList<VideoInfo> videos, Activity activity) {
        this.mVideoInfos = videos;
        reference = new WeakReference<Activity>(activity);
        this.mInflater = activity.getLayoutInflater();
    }

    /**
     * A refresh is triggered only when the width actually changes, so repeated layout callbacks
     * that report the same width cause no redraw.
     */
    public void setViewWidth( int viewWidth){

        if(this.viewWidth!= viewWidth ){
            this.viewWidth = viewWidth;
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        // A zero width makes the grid empty, which defers building any cells until a real width is
        // known.
        if(mVideoInfos == null || viewWidth == 0 )return 0;
        return mVideoInfos.size();
    }

    @Override
    public Object getItem(int position) {
        if(mVideoInfos == null)return null;
        return mVideoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        if(mVideoInfos == null)return 0;
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HoldView holdView;
        if(convertView==null){
            convertView=mInflater.inflate(R.layout.item_icon_video_layout, parent,false);
            holdView=new HoldView();
            holdView.iconCIv=(ImageView)convertView.findViewById(R.id.media_iv);
            convertView.setTag(holdView);
        }else {
            holdView=(HoldView) convertView.getTag();
        }

        // Three cells and four paddings fill the width: for example, viewWidth 1080 with a padding
        // of 30 gives (1080 - 120) / 3 = 320 pixels per side.
        int width = (int)((viewWidth - ThanksApplication.getContext().getResources().getDimension(R.dimen.list_padding)*4)/3);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holdView.iconCIv.getLayoutParams();

        // The cast assumes the ImageView's parent in the item layout is a RelativeLayout; existing
        // params are resized rather than replaced.
        if(params == null){
            params = new RelativeLayout.LayoutParams(width, width);
            holdView.iconCIv.setLayoutParams(params);

        }else {
            params.width = width;
            params.height = width;
            holdView.iconCIv.setLayoutParams(params);
        }


        VideoInfo mVideoInfo = (VideoInfo)getItem(position);

        // The thumbnail is fetched again on every bind, including for recycled views.
        holdView.iconCIv.setImageBitmap(MediaUtil.getVideoThumb(mVideoInfo.getUrl1()));

        return convertView;
    }


    /**
     * Caches the ImageView lookup so that recycled views skip findViewById.
     */
    class HoldView{
        ImageView iconCIv;
    }

}
