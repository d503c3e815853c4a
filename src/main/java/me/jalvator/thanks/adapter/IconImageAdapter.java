/*
 * Feeds a grid-style list of ShopMemberInfo members, each shown as a square avatar with a name and
 * a selection mark. Until setViewWidth supplies a non-zero width it reports no items, because each
 * avatar's side is computed from that width in getView. Avatars load asynchronously through
 * Volley's ImageLoader and are checked against a view tag before being applied. Loads that finish
 * after the activity has been collected are ignored through a weak reference.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.ShopMemberInfo;
import me.jalvator.thanks.log.KLog;

public class IconImageAdapter extends BaseAdapter {

    /**
     * Member list. A null value yields zero items, and setShopMemberInfos triggers a redraw.
     */
    ArrayList<ShopMemberInfo> shopMemberInfos;
    /**
     * Width of the hosting view in pixels. Zero means not measured yet, which hides all items.
     */
    public int viewWidth = 0;
    private LayoutInflater mInflater;
    /**
     * Held weakly so that pending image callbacks do not keep the activity alive. The callbacks
     * skip their work once it is gone.
     */
    private WeakReference<Activity> reference;

    public IconImageAdapter(ArrayList<ShopMemberInfo> shopMemberInfos, Activity activity) {
        this.shopMemberInfos = shopMemberInfos;
        reference = new WeakReference<>(activity);
        mInflater = activity.getLayoutInflater();
    }

    public ArrayList<ShopMemberInfo> getShopMemberInfos() {
        return shopMemberInfos;
    }

    public void setShopMemberInfos(ArrayList<ShopMemberInfo> shopMemberInfos) {
        this.shopMemberInfos = shopMemberInfos;
        notifyDataSetChanged();
    }

    /**
     * Redraws only when the width actually changes, so repeated layout passes with the same width
     * cost nothing.
     */
    public void setViewWidth(int width) {
        if (viewWidth != width) {
            viewWidth = width;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns zero while the width is 0, because an avatar sized from a zero width would come out
     * negative.
     */
    @Override
    public int getCount() {
        if (shopMemberInfos == null || viewWidth == 0) {
            return 0;
        } else {
            return shopMemberInfos.size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (shopMemberInfos == null) {
            return null;
        }
        return shopMemberInfos.get(i);
    }

    @Override
    public long getItemId(int position) {
        if (shopMemberInfos == null) {
            return 0;
        }
        return position;
    }

    /**
     * Uses the convertView holder pattern: the item layout is inflated and its views are looked up
     * once, then the holder is reused from the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HoldView holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_icon_layout, parent, false);
            holder = new HoldView();
            holder.iconCIv = (CircularImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.selectIv = (CircularImageView) convertView.findViewById(R.id.select_iv);
            convertView.setTag(holder);
        } else {
            holder = (HoldView) convertView.getTag();
        }

        ThanksApplication.getContext().getResources().getDrawable(R.drawable.btn_selector);
        float xMargin = ThanksApplication.getContext().getResources().getDimension(R.dimen.list_padding);

        // Fits three avatars across with four margins around them. For example, a width of 1080
        // and a margin of 30 give (1080 - 120) / 3 = 320 pixels per side.
        int ivWidth = (int) ((viewWidth - xMargin*4)/3f);
        KLog.e("ivWidth="+ivWidth);
        // Reuses the existing RelativeLayout params when present and only changes their size, so
        // any rules and margins from the layout XML are kept.
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) holder.iconCIv.getLayoutParams();
        if (pp == null){
            holder.iconCIv.setLayoutParams(new RelativeLayout.LayoutParams(ivWidth, ivWidth));

        }else {
            pp.width = ivWidth;
            pp.height = ivWidth;
            holder.iconCIv.setLayoutParams(pp);
        }

        final ShopMemberInfo tShopMemberInfo = (ShopMemberInfo) getItem(position);
        ImageLoader mImageLoader = ThanksApplication.getVolleyRequest().getImageLoader();

        // The URL becomes the tag before loading. The callbacks apply a result only while the tag
        // still matches, because the row may have been reused for another member by then.
        holder.iconCIv.setTag(tShopMemberInfo.getProfile_img_url());

        final HoldView holder1 = holder;
        if (tShopMemberInfo.getProfile_img_url() != null && !tShopMemberInfo.getProfile_img_url().equals("")) {
            mImageLoader.get("https://images.example/" + tShopMemberInfo.getProfile_img_url(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (reference != null && reference.get() != null) {
                        if (response.getBitmap() != null) {
                            if (tShopMemberInfo.getProfile_img_url().equals(holder1.iconCIv.getTag())) {
                                holder1.iconCIv.setImageBitmap(response.getBitmap());
                            }

                        } else {
                            if (tShopMemberInfo.getProfile_img_url().equals(holder1.iconCIv.getTag())) {
                                holder1.iconCIv.setImageResource(R.drawable.ic_user_thumnail);
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (reference != null && reference.get() != null) {
                        if (tShopMemberInfo.getProfile_img_url().equals(holder1.iconCIv.getTag())) {
                            holder1.iconCIv.setImageResource(R.drawable.ic_user_thumnail);
                        }
                    }
                }
            });
        } else {
            holder.iconCIv.setImageResource(R.drawable.ic_user_thumnail);
        }
        // isSended controls the selection mark, and its visibility is set in both branches so that
        // reused rows do not keep a stale mark.
        if (tShopMemberInfo.isSended) {
            holder.selectIv.setVisibility(View.VISIBLE);
        } else {
            holder.selectIv.setVisibility(View.GONE);
        }

        holder.nameTv.setText(tShopMemberInfo.getMember_name());
        return convertView;
    }

    class HoldView {
        CircularImageView iconCIv;
        TextView nameTv;
        CircularImageView selectIv;
    }

}
