/*
 * Binds a list of notice entries to RecyclerView rows, each showing the sender's avatar, the
 * notice text and a formatted send time. Rows are inflated in onCreateViewHolder and refilled in
 * onBindViewHolder, which reads entries through getItem and starts avatar loads through the
 * application-wide Volley image loader. Tapping an avatar opens OtherPersonalActivity for that
 * sender. Replacing the list with setNoticeInfoArrayList does not refresh the view by itself, so
 * the caller has to notify the adapter.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.entity.NoticeInfo;
import me.jalvator.thanks.util.Utils;
import me.jalvator.thanks.volley.VolleyRequest;

/**
 * 通知消息Adapter
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {

    /**
     * Shared request helper taken from the application in the constructor; only its image loader
     * is used here, to fetch avatars.
     */
    private VolleyRequest mVolleyRequest;

    private LayoutInflater layoutInflater;
    ArrayList<NoticeInfo> noticeInfoArrayList;
    Activity mContext;

    public void setNoticeInfoArrayList(ArrayList<NoticeInfo> noticeInfoArrayList) {
        this.noticeInfoArrayList = noticeInfoArrayList;
    }

    public NoticeAdapter(ArrayList<NoticeInfo> noticeInfoArrayList, Activity _context) {
        this.noticeInfoArrayList = noticeInfoArrayList;
        mContext = _context;
        layoutInflater = LayoutInflater.from(mContext);
        mVolleyRequest = ThanksApplication.getVolleyRequest();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView headIcon;
        TextView msgTv, timeTv;
        /**
         * Handle for the avatar request started by this holder's last bind, kept so a later bind
         * can cancel it; null when no request was made.
         */
        ImageLoader.ImageContainer imageContainer;

        public ViewHolder(View view) {
            super(view);
            headIcon = view.findViewById(R.id.iv_icon);
            msgTv = view.findViewById(R.id.tv_notice_msg);
            timeTv = view.findViewById(R.id.tv_notice_time);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_notice_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NoticeInfo mNoticeInfo = (NoticeInfo) getItem(position);
        // A recycled holder may still be waiting on the previous row's avatar; cancelling it keeps
        // that image from landing on this row after the new one is set.
        if (holder.imageContainer != null) {
            holder.imageContainer.cancelRequest();
            holder.imageContainer = null;
        }
        // A null or empty image path means there is no avatar, so the placeholder is set directly
        // and no request is made.
        if (mNoticeInfo.getProfile_img_url() != null && !mNoticeInfo.getProfile_img_url().equals("")) {
            // 获取用户头像
            ImageLoader imageLoader = mVolleyRequest.getImageLoader();
            // Volley's default listener shows the placeholder drawable while loading and on error,
            // then shows the fetched bitmap.
            holder.imageContainer = imageLoader.get("https://images.example/" + mNoticeInfo.getProfile_img_url(), ImageLoader.getImageListener(holder.headIcon, R.drawable.ic_user_thumnail,
                    R.drawable.ic_user_thumnail));
        } else {
            holder.headIcon.setImageResource(R.drawable.ic_user_thumnail);
        }
        holder.msgTv.setText(mNoticeInfo.getNotice_msg());
        holder.timeTv.setText(Utils.getStandardDate(Utils.getTimeFormat1(mNoticeInfo.getSend_time()), Utils.getTime(mNoticeInfo.getSend_time())));

        // A new listener is attached on each bind so a click always uses the notice now bound to
        // this holder, passing its member name and sender id.
        holder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, OtherPersonalActivity.class);
                i.putExtra("user_name", mNoticeInfo.getMember_name());
                i.putExtra("user_id", mNoticeInfo.getFrom_id());
                mContext.startActivity(i);
            }
        });
    }

    public Object getItem(int position) {
        // With a null list getItemCount returns 0, so binding never reaches this null result.
        if (noticeInfoArrayList == null) {
            return null;
        }
        return noticeInfoArrayList.get(position);
    }

    @Override
    public int getItemCount() {
        if (noticeInfoArrayList != null) {
            return noticeInfoArrayList.size();
        } else {
            return 0;
        }
    }

}
