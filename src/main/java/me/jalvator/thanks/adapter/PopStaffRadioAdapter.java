/*
 * Single-choice version of the staff list for a ListView-style widget: rows show an avatar and a
 * name, and only the row at selectIndex gets a radio mark. Callers pass tapped positions to
 * setSelectIndex, which toggles the selection and redraws, and read the result back with
 * getSelectIndex. Avatar loading, view reuse and the send-to-everyone icon work as in
 * PopStaffAdapter, with the icon's tag guarding late image callbacks.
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

// 用户公司信息单选Adapter
public class PopStaffRadioAdapter extends BaseAdapter {
    Activity mActivity;
    ArrayList<StaffInfo> mStaffInfo;
    /**
     * Position of the chosen row, or -1 for none. It is a list position, not an entry, and it is
     * kept when setmStaffInfo swaps the list.
     */
    int selectIndex = -1;
    // 实例化
    private LayoutInflater mInflater;

    public PopStaffRadioAdapter(Activity _context, ArrayList<StaffInfo> mStaffInfo){
        this.mStaffInfo = mStaffInfo;
        this.mActivity = _context;
        mInflater = mActivity.getLayoutInflater();
    }

    public void setmStaffInfo(ArrayList<StaffInfo> mStaffInfo) {
        this.mStaffInfo = mStaffInfo;
        notifyDataSetChanged();
    }

    /**
     * getCount and getItem expect a non-null list.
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

    // 再次选择同一项时取消选择
    public void setSelectIndex(int selecIndex) {
        // Passing the selected position again clears the choice. With 2 selected,
        // setSelectIndex(2) gives -1, while setSelectIndex(5) moves the choice to 5.
        if(this.selectIndex==selecIndex) {
            this.selectIndex = -1;
        } else {
            this.selectIndex = selecIndex;
        }
        // A redraw is needed because getView alone decides which row shows the mark.
        notifyDataSetChanged();
    }
    public int getSelectIndex() {
        return this.selectIndex;
    }


    @Override
    public View getView(final int position, View convertview, ViewGroup parent) {
        ViewHolder holder;
        if (convertview == null) {
            convertview = mInflater.inflate(R.layout.item_staff_info_r_layout, parent, false);
            holder = new ViewHolder();
            holder.iconIv = convertview.findViewById(R.id.iv_icon);
            holder.tagIv =  convertview.findViewById(R.id.arrow_iv);
            holder.nameTv = convertview.findViewById(R.id.tv_name);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        final StaffInfo mStaffInfo = (StaffInfo) getItem(position);
        // The tag names the image this icon should show. A null or empty path leaves callbacks
        // from a previous entry unable to match, so they skip.
        holder.iconIv.setTag(mStaffInfo.getProfile_img_url());
        if(mStaffInfo.getProfile_img_url()!=null&&!mStaffInfo.getProfile_img_url().equals("")){
            ImageLoader imageLoader = ThanksApplication.getVolleyRequest().getImageLoader();

            imageLoader.get("https://images.example/" +mStaffInfo.getProfile_img_url(), new ImageLoader.ImageListener() {
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        // The bitmap is applied only while the recycled row still shows this
                        // entry's image path.
                        if (holder.iconIv != null && holder.iconIv.getTag()!=null && holder.iconIv.getTag().equals(mStaffInfo.getProfile_img_url())) {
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
            });        }else{
            //【全体通知】的特别化
            if(mStaffInfo.getIcon_flg()==0){
                // No image path plus icon_flg 0 marks the send-to-everyone entry, which gets its
                // own icon.
                holder.iconIv.setImageResource(R.drawable.all_send_icon);
            }else{
                holder.iconIv.setImageResource(R.drawable.ic_user_thumnail);
            }
        }

        holder.nameTv.setText(mStaffInfo.getMember_name());
        holder.tagIv.setVisibility(View.VISIBLE);

        // Rows that are not selected get their drawable cleared, so a recycled view does not keep
        // a mark from another position.
        if(position==selectIndex) {
            holder.tagIv.setImageResource(R.drawable.radio_select_icon);
        } else {
            holder.tagIv.setImageDrawable(null);

        }
        return convertview;
    }
    class ViewHolder {
        ImageView tagIv;
        TextView nameTv;
        CircularImageView iconIv;
    }
}
