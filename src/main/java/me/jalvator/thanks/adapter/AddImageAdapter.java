/*
 * Backs an AdapterView of image thumbnails, each with a delete icon, fed by a list of path
 * strings. Paths starting with "/" are decoded from local storage, rotated by the angle ImageUtil
 * reports for the file and scaled by a matrix to cover the item box. Other paths are fetched
 * through Volley's ImageLoader. Tapping a delete icon reports its position to the
 * DiaryDeleteHandle, if one is set. The constructor writes the screen size into ImageUtil's static
 * width and height, which getView then uses as the box width.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.util.ImageUtil;

public class AddImageAdapter extends BaseAdapter {
    public Activity mActivity;
    public ArrayList<String> mListInfo;
    public LayoutInflater mInflater;
    DiaryDeleteHandle mDiaryDeleteHandle;

    /**
     * Replaces the list reference and redraws; a null list shows no items.
     */
    public void setmListInfo(ArrayList<String> mListInfo) {
        this.mListInfo = mListInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mListInfo == null) {
            return 0;
        }
        return mListInfo.size();
    }

    @Override
    public Object getItem(int arg0) {
        if (mListInfo == null) {
            return null;
        }
        return mListInfo.get(arg0);

    }

    @Override
    public long getItemId(int arg0) {
        if (mListInfo == null) {
            return 0;
        }
        return arg0;
    }

    public AddImageAdapter(Activity ctx, ArrayList<String> listinfo) {
        this.mActivity = ctx;
        this.mListInfo = listinfo;
        this.mInflater = ctx.getLayoutInflater();
        // The screen size is stored in ImageUtil's shared static fields, so any other reader of
        // ImageUtil.width sees this device's pixel size.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        ImageUtil.width = dm.widthPixels;
        ImageUtil.height = dm.heightPixels;
    }

    public void setmDiaryDeleteHandle(DiaryDeleteHandle mDiaryDeleteHandle) {
        this.mDiaryDeleteHandle = mDiaryDeleteHandle;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final HoldView mHoldView;
        // Views are recycled, and the holder kept in the tag avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_image_edit_layout, arg2, false);
            mHoldView = new HoldView();
            mHoldView.ivPic = (ImageView) convertView.findViewById(R.id.diary_iv);
            mHoldView.deleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
            convertView.setTag(mHoldView);
        } else {
            mHoldView = (HoldView) convertView.getTag();
        }

        final String path = (String) getItem(position);
        if (path.startsWith("/")) {
            //本地
            Bitmap bm = ImageUtil.getSmallBitmap(path);
            mHoldView.ivPic.setImageBitmap(bm);
            if (bm != null) {
                mHoldView.ivPic.setScaleType(ImageView.ScaleType.MATRIX);

                int degree = ImageUtil.getBitmapDegree(path);

                float width = (float) ImageUtil.width;
                float height = mActivity.getResources().getDimension(R.dimen.pirture_height);

                //首先平移，再绕中心旋转，再绕中心缩放
                Matrix matrix = new Matrix();
                // The bitmap is centred in a box of screen width by pirture_height, then rotated
                // and scaled about the box centre. For example, a 1080x600 box and an unrotated
                // 540x400 bitmap give scale 2 and scale2 1.5. The larger value, 2, is used, so the
                // image covers the box and the overflow is cut off.
                matrix.reset();
                matrix.preTranslate((width - bm.getWidth()) * 1f / 2f, (height - bm.getHeight()) * 1f / 2f);
                matrix.postRotate(degree, width / 2, height / 2);
                float scale = width / bm.getWidth();
                float scale2 = height / bm.getHeight();
                // At 90 or 270 degrees the bitmap's sides appear swapped on screen, so each side
                // is compared with the other box dimension.
                if (degree == 90 || degree == 270) {
                    //翻转下
                    scale = height / bm.getWidth();
                    scale2 = width / bm.getHeight();
                }
                if (!(scale > scale2)) {
                    scale = scale2;
                }
                matrix.postScale(scale, scale, width / 2, height / 2);
                mHoldView.ivPic.setImageMatrix(matrix);
            }
        } else {
            //远程
            ThanksApplication.getVolleyRequest().getImageLoader().get("https://images.example/" + path,
                    ImageLoader.getImageListener(mHoldView.ivPic, 0, 0));
            // The ImageLoader listener puts the remote image into the view when it arrives, with
            // no default or error image since both resource ids are 0. The image is cropped to
            // fill the view.
            mHoldView.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }
        // The listener is set again on every bind, so a recycled view reports its current position
        // and not the one it was first made for.
        mHoldView.deleteIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mDiaryDeleteHandle != null) {
                    mDiaryDeleteHandle.deleteItem(position);
                }
            }
        });

        return convertView;
    }

    class HoldView {
        ImageView ivPic;
        ImageView deleteIv;
    }

}
