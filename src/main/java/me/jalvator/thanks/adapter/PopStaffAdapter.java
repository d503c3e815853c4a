/*
 * Feeds staff entries to a ListView-style widget, one row per member with an avatar, a name and a
 * selection marker. getView reuses row views through a ViewHolder kept in the view tag, loads
 * avatars with Volley, and guards each callback by comparing the icon's tag with the entry's image
 * path. The marker's selected state mirrors each StaffInfo's isSelected flag, which this adapter
 * only reads. Whoever changes those flags has to call notifyDataSetChanged for the rows to update.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.StaffInfo;

// 用户公司信息Adapter
public class PopStaffAdapter extends BaseAdapter {
    Activity mActivity;
    ArrayList<StaffInfo> mStaffInfo;
    // 实例化
    private LayoutInflater mInflater;

    public PopStaffAdapter(Activity _context, ArrayList<StaffInfo> mStaffInfo){
        this.mStaffInfo = mStaffInfo;
        this.mActivity = _context;
        mInflater = mActivity.getLayoutInflater();
    }

    public void setmStaffInfo(ArrayList<StaffInfo> mStaffInfo) {
        this.mStaffInfo = mStaffInfo;
        // Replacing the list refreshes the attached view at once.
        notifyDataSetChanged();
    }

    /**
     * The list has to be non-null, because getCount and getItem read it without a check.
     */
    public int getCount() {
        return mStaffInfo.size();
    }
    public Object getItem(int position) {
        return mStaffInfo.get(position);
    }
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a row view builds the holder and stores it as the view's tag. Later
        // calls with a recycled view read the holder back instead of searching the layout again.
        if (convertview == null) {
            convertview = mInflater.inflate(R.layout.item_staff_info_layout, parent, false);
            holder = new ViewHolder();
            holder.iconIv = (CircularImageView)convertview.findViewById(R.id.iv_icon);
            holder.tagIv = (ImageView)convertview.findViewById(R.id.arrow_iv);
            holder.nameTv = (TextView)convertview.findViewById(R.id.tv_name);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        final StaffInfo mStaffInfo = (StaffInfo) getItem(position);

        // The tag records which image this icon should show, and the callbacks below compare
        // against it. A null tag, set when the entry has no image path, makes every pending
        // callback skip.
        holder.iconIv.setTag(mStaffInfo.getProfile_img_url());
        if(mStaffInfo.getProfile_img_url()!=null&&!mStaffInfo.getProfile_img_url().equals("")){
            ImageLoader imageLoader = ThanksApplication.getVolleyRequest().getImageLoader();

            imageLoader.get("https://images.example/" +mStaffInfo.getProfile_img_url(), new ImageLoader.ImageListener() {
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        if (holder.iconIv.getTag()!=null&&holder.iconIv.getTag().equals(mStaffInfo.getProfile_img_url())) {
                            holder.iconIv.setImageBitmap(response.getBitmap());
                        }
                    } else if (holder.iconIv.getTag()!=null&&holder.iconIv.getTag().equals(mStaffInfo.getProfile_img_url())) {
                        holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
                    }

                }

                public void onErrorResponse(VolleyError error) {
                    if (holder.iconIv.getTag()!=null&&holder.iconIv.getTag().equals(mStaffInfo.getProfile_img_url())) {
                        holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
                    }
                }
            });
        }else{
            //【全体通知】的特别化
            if(mStaffInfo.getIcon_flg()==0){
                // With no image path, icon_flg 0 marks the entry for sending to everyone, which
                // gets its own icon; any other flag gets the default user icon.
                holder.iconIv.setImageResource(R.drawable.all_send_icon);
            }else{
                holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
            }
        }
        holder.nameTv.setText(mStaffInfo.getMember_name());
        holder.tagIv.setVisibility(View.VISIBLE);
        // The marker is always visible; only its selected state changes, following the entry's
        // isSelected flag.
        holder.tagIv.setSelected(mStaffInfo.isSelected);
        return convertview;
    }
    class ViewHolder {
        ImageView tagIv;
        TextView nameTv;
        CircularImageView iconIv;
    }
}
