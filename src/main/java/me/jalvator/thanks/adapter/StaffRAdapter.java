package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.MainActivity;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.activity.SendThanksActivity;
import me.jalvator.thanks.entity.StaffInfo;
import me.jalvator.thanks.volley.VolleyRequest;

/**
 * Staff rows of the shop tab and of the staff search: first the topic staff (mStaffInfo), then
 * the full staff list (mStaffInfo1). A row opens the member's profile, where thanks to that
 * member are sent. The shop tab starts with one more row, "みんなへサンクス", that opens
 * SendThanksActivity in the send-to-many mode with nobody chosen yet.
 */
public class StaffRAdapter extends RecyclerView.Adapter<StaffRAdapter.ViewHolder> {

    ArrayList<StaffInfo> mStaffInfo;
    ArrayList<StaffInfo> mStaffInfo1;
    Activity mContext;
    private LayoutInflater layoutInflater;
    private VolleyRequest mVolleyRequest;

    /**
     * 1 in the shop tab (the send-to-many row), 0 in the search.
     */
    int allRow;

    public StaffRAdapter(ArrayList<StaffInfo> mStaffInfo, ArrayList<StaffInfo> mStaffInfo1, Activity _context) {
        this.mStaffInfo = mStaffInfo;
        this.mStaffInfo1 = mStaffInfo1;
        mContext = _context;
        layoutInflater = LayoutInflater.from(mContext);
        mVolleyRequest = ThanksApplication.getVolleyRequest();
        allRow = mContext instanceof MainActivity ? 1 : 0;
    }

    /**
     * Only swaps the reference; the caller notifies the list for the rows to redraw.
     */
    public void setmStaffInfo(ArrayList<StaffInfo> mStaffInfo) {
        this.mStaffInfo = mStaffInfo;
    }

    /**
     * Only swaps the reference; the caller notifies the list for the rows to redraw.
     */
    public void setmStaffInfo1(ArrayList<StaffInfo> mStaffInfo1) {
        this.mStaffInfo1 = mStaffInfo1;
    }

    int topicSize() {
        return mStaffInfo == null ? 0 : mStaffInfo.size();
    }

    int allSize() {
        return mStaffInfo1 == null ? 0 : mStaffInfo1.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView sectionTv, nameTv;
        CircularImageView iconIv;
        ImageView badgeIv;
        ImageLoader.ImageContainer iconRequest;

        public ViewHolder(View view) {
            super(view);
            sectionTv = view.findViewById(R.id.tv_staff_section);
            iconIv = view.findViewById(R.id.iv_icon);
            badgeIv = view.findViewById(R.id.iv_badge);
            nameTv = view.findViewById(R.id.tv_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_staff_list_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder.iconRequest != null) {
            holder.iconRequest.cancelRequest();
            holder.iconRequest = null;
        }
        if (position < allRow) {
            holder.sectionTv.setVisibility(View.GONE);
            holder.badgeIv.setVisibility(View.GONE);
            holder.iconIv.setImageResource(R.drawable.all_send_icon);
            holder.nameTv.setText(mContext.getString(R.string.thanks_all_name) + mContext.getString(R.string.sendmsg_name));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No member is chosen: the staff popup opens at once to pick some, or all.
                    Intent intent = new Intent(mContext, SendThanksActivity.class);
                    intent.putExtra("member_id", "");
                    intent.putExtra("member_name", mContext.getString(R.string.thanks_all_name));
                    intent.putExtra("profile_img_url", "");
                    intent.putExtra("type", SendThanksActivity.SENDALLMSG);
                    mContext.startActivity(intent);
                }
            });
            return;
        }
        position -= allRow;
        final StaffInfo staffInfo = getItem(position);

        // A section title sits on the first topic row and, when topic rows exist, on the first
        // row of the full list.
        if (topicSize() > 0 && position == 0) {
            holder.sectionTv.setVisibility(View.VISIBLE);
            holder.sectionTv.setText(R.string.staff_section_topic);
        } else if (topicSize() > 0 && position == topicSize()) {
            holder.sectionTv.setVisibility(View.VISIBLE);
            holder.sectionTv.setText(R.string.staff_section_all);
        } else {
            holder.sectionTv.setVisibility(View.GONE);
        }

        if (staffInfo.getProfile_img_url() != null && !staffInfo.getProfile_img_url().equals("")) {
            ImageLoader imageLoader = mVolleyRequest.getImageLoader();
            holder.iconRequest = imageLoader.get("https://images.example/" + staffInfo.getProfile_img_url(), ImageLoader.getImageListener(holder.iconIv, R.drawable.ic_user_thumnail,
                    R.drawable.ic_user_thumnail));
        } else {
            holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
        }
        holder.nameTv.setText(staffInfo.getMember_name());

        // Same badges as the profile: 1 new, 2 labor, 3 birthday; any other value shows none.
        if (staffInfo.getIcon_flg() == 1) {
            holder.badgeIv.setVisibility(View.VISIBLE);
            holder.badgeIv.setImageResource(R.drawable.ic_badge_new);
        } else if (staffInfo.getIcon_flg() == 2) {
            holder.badgeIv.setVisibility(View.VISIBLE);
            holder.badgeIv.setImageResource(R.drawable.ic_badge_labor);
        } else if (staffInfo.getIcon_flg() == 3) {
            holder.badgeIv.setVisibility(View.VISIBLE);
            holder.badgeIv.setImageResource(R.drawable.ic_badge_birthday);
        } else {
            holder.badgeIv.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, OtherPersonalActivity.class);
                i.putExtra("user_name", staffInfo.getMember_name());
                i.putExtra("user_id", staffInfo.getMember_id());
                mContext.startActivity(i);
            }
        });
    }

    /**
     * Topic rows come first, then the full list; position counts from the first staff row.
     */
    StaffInfo getItem(int position) {
        if (position < topicSize()) {
            return mStaffInfo.get(position);
        }
        return mStaffInfo1.get(position - topicSize());
    }

    @Override
    public int getItemCount() {
        return allRow + topicSize() + allSize();
    }
}
