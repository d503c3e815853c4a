/*
 * Adapter for a RecyclerView of point transactions, one row per SPPointItem with the member's
 * avatar, name, signed point amount and trade time. onCreateViewHolder inflates the row and
 * HoldView looks up its four views; onBindViewHolder fills them, loading the avatar through the
 * shared Volley ImageLoader with the URL kept as the view's tag so responses for a recycled row
 * are ignored. Tapping the avatar opens the member's profile when a member id is present.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.entity.SPPointItem;
import me.jalvator.thanks.util.DigestUtils;
import me.jalvator.thanks.volley.VolleyRequest;

public class SPPointItemAdapter extends RecyclerView.Adapter<SPPointItemAdapter.HoldView> {
    private ArrayList<SPPointItem> mPointItemList;
    private VolleyRequest mVolleyRequest;
    private LayoutInflater mInflater;
    private Activity mActivity;
    public SPPointItemAdapter(Activity activity,ArrayList<SPPointItem> list){
        mPointItemList = list;
        mActivity = activity;
        mInflater = activity.getLayoutInflater();
        mVolleyRequest = ThanksApplication.getVolleyRequest();
    }
    /**
     * Swaps the list reference only; the caller must notify the adapter for the change to show.
     */
    public void setmPointItemList(ArrayList<SPPointItem> pointItemList) {
        this.mPointItemList = pointItemList;
    }

    /**
     * Null only when the list is null; an out-of-range position still throws from ArrayList.get.
     */
    public Object getItem(int position){
        if(mPointItemList!=null)
            return mPointItemList.get(position);
        return null;
    }

    /**
     * The id is just the position, or 0 with no list, so it does not follow an item when the list
     * changes.
     */
    @Override
    public long getItemId(int position) {
        if(mPointItemList!=null)
            return position;
        return 0;
    }





    @Override
    public int getItemCount() {
        return mPointItemList!=null?mPointItemList.size():0;
    }

    @Override
    public HoldView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HoldView(mInflater.inflate(R.layout.item_sp_point_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final SPPointItemAdapter.HoldView holder, int position) {
        final SPPointItem mPointItem = (SPPointItem) getItem(position);
        ImageLoader imageLoader = mVolleyRequest.getImageLoader();
        // The tag is compared in each listener with this item's URL, so a bitmap arriving after
        // the holder was rebound to another member is dropped.
        holder.pointUrlIv.setTag(mPointItem.getProfile_img_url());
        // A null or empty URL skips the request and shows the placeholder directly.
        if (mPointItem.getProfile_img_url() != null && !mPointItem.getProfile_img_url().equals("")) {
            imageLoader.get("https://images.example/" + mPointItem.getProfile_img_url(),
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if(response.getBitmap()!=null){
                                if(mPointItem.getProfile_img_url().equals(holder.pointUrlIv.getTag())) {
                                    holder.pointUrlIv.setImageBitmap(response.getBitmap());
                                }
                            }
                            else {
                                if(mPointItem.getProfile_img_url().equals(holder.pointUrlIv.getTag())) {
                                    holder.pointUrlIv.setImageResource(R.drawable.ic_user_thumnail);
                                }
                            }
                        }
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(mPointItem.getProfile_img_url().equals(holder.pointUrlIv.getTag())) {
                                holder.pointUrlIv.setImageResource(R.drawable.ic_user_thumnail);
                            }
                        }
                    });
        } else {
            holder.pointUrlIv.setImageResource(R.drawable.ic_user_thumnail);
        }
        // The amount text comes from DigestUtils.getString; the sign test below reads the raw
        // trade_point string, not the formatted one.
        holder.pointNumTv.setText(DigestUtils.getString(mPointItem.getTrade_point()+""));
        holder.pointNameTv.setText(mPointItem.getMember_name());
        // A leading "-" keeps the formatted text in black, so "-30" shows as formatted. Otherwise
        // the text turns yellow and is rewritten with a "+" prefix, so "30" shows as "+" before
        // its formatted value.
        if(mPointItem.getTrade_point().startsWith("-")){
            holder.pointNumTv.setTextColor(Color.BLACK);
        }else {
            holder.pointNumTv.setTextColor(mActivity.getResources().getColor(R.color.yellow_color));
            holder.pointNumTv.setText("+"+DigestUtils.getString(mPointItem.getTrade_point()+""));
        }
        // The trade time is shown exactly as received, with no formatting.
        holder.pointTimeTv.setText(mPointItem.getTrade_datetime());
        holder.pointUrlIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty member_id makes the tap do nothing; only user_id is passed, with
                // no user name extra.
                if(mPointItem.member_id!=null&&!mPointItem.member_id.equals("")){
                    Intent intent = new Intent(mActivity, OtherPersonalActivity.class);
                    intent.putExtra("user_id", mPointItem.member_id);
                    mActivity.startActivity(intent);
                }
            }
        });
    }
    /**
     * Holds the four views of one point row, looked up once when the row is inflated.
     */
    class HoldView extends RecyclerView.ViewHolder {
        CircularImageView pointUrlIv;
        TextView pointNameTv;
        TextView pointNumTv;
        TextView pointTimeTv;
        public HoldView(View v) {
            super(v);
            pointUrlIv = (CircularImageView) v.findViewById(R.id.iv_point_url);
            pointNameTv = (TextView) v.findViewById(R.id.tv_point_item_name);
            pointNumTv = (TextView) v.findViewById(R.id.tv_point_num);
            pointTimeTv = (TextView) v.findViewById(R.id.tv_point_time);
        }
    }
}
