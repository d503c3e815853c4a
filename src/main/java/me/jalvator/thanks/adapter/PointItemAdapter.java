/*
 * Lists exchangeable point items in a RecyclerView, each row with a picture, a name and a point
 * price. onBindViewHolder stores the item's image path as the ImageView tag and starts a Volley
 * load. Its callbacks write to the view only if the tag still matches, so late results for a row
 * the holder no longer shows are dropped. Items with no image path, failed loads and loads still
 * pending show the placeholder drawable.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.PointItem;
import me.jalvator.thanks.util.DigestUtils;
import me.jalvator.thanks.volley.VolleyRequest;

/**
 * 积分兑换商品列表Adapter
 */
public class PointItemAdapter extends RecyclerView.Adapter<PointItemAdapter.HoldView> {

    private Activity mActivity;
    private ArrayList<PointItem> mPointItemList;
    // 实例化
    private LayoutInflater mInflater;
    private VolleyRequest mVolleyRequest;

    public PointItemAdapter(Activity _context,ArrayList<PointItem> _mPointItemList){
        this.mPointItemList = _mPointItemList;
        this.mActivity = _context;
        mInflater = mActivity.getLayoutInflater();
        // The Volley helper is fetched once from the application, so every bind shares its image
        // loader.
        mVolleyRequest = ThanksApplication.getVolleyRequest();
    }

    public void setmPointItemList(ArrayList<PointItem> mPointItemList) {
        this.mPointItemList = mPointItemList;
    }
    public Object getItem(int position) {
        if(mPointItemList!=null){
            return mPointItemList.get(position);
        }
        return null;
    }
    @Override
    public HoldView onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new HoldView(mInflater.inflate(R.layout.item_point_item_layout, parent, false));
    }
    @Override
    public void onBindViewHolder(final HoldView holder, int position) {
        final PointItem mPointItem = (PointItem)getItem(position);
        ImageLoader imageLoader = mVolleyRequest.getImageLoader();
//                    委托设置tag防止出现多图像闪过的状况
        holder.pointUrlIv.setTag(mPointItem.getImage_url());

        // The tag is set before this check. For an item without an image it becomes null or empty,
        // so any pending callback from an earlier item sees a mismatch and is ignored.
        if(mPointItem.getImage_url()!=null&&!mPointItem.getImage_url().equals("")){

            imageLoader.get("https://api.service.example/api/v3.8.0/"+mPointItem.getImage_url() , new ImageLoader.ImageListener() {
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    // A null bitmap comes from Volley's immediate callback on a cache miss. The
                    // placeholder is shown until the real bitmap arrives in a second call.
                    if (response.getBitmap() != null) {
                        // 确认时候为现在想要显示的图像
                        if (mPointItem.getImage_url().equals(holder.pointUrlIv.getTag())) {
                            holder.pointUrlIv.setImageBitmap(response.getBitmap());
                        }
                    } else if (mPointItem.getImage_url().equals(holder.pointUrlIv.getTag())) {
                        holder.pointUrlIv.setImageResource(R.drawable.ic_user_thumnail);
                    }

                }

                // Errors also fall back to the placeholder, but only while the holder still shows
                // this item.
                public void onErrorResponse(VolleyError arg0) {
                    if (mPointItem.getImage_url().equals(holder.pointUrlIv.getTag())) {
                        holder.pointUrlIv.setImageResource(R.drawable.ic_user_thumnail);
                    }

                }
            } );
        }else{
            holder.pointUrlIv.setImageResource(R.drawable.ic_user_thumnail);
        }
        holder.pointNameTv.setText(mPointItem.getItem_name());
        // The price text is the point value turned into a string, passed through
        // DigestUtils.getString and followed by p.
        holder.pointNumTv.setText(DigestUtils.getString(""+mPointItem.getItem_point())+"p");

    }
    @Override
    public long getItemId(int position) {
        // Ids equal positions; without a list the id is 0.
        if(mPointItemList!=null){
            return position;
        }else{
            return 0;
        }

    }
    @Override
    public int getItemCount() {
        if(mPointItemList!=null){
            return mPointItemList.size();
        }else{
            return 0;
        }

    }
    class HoldView extends RecyclerView.ViewHolder {
        ImageView pointUrlIv;
        TextView pointNameTv,pointNumTv;
        public HoldView(View view) {
            super(view);
            pointUrlIv = (ImageView)view.findViewById(R.id.iv_point_url);
            pointNameTv = (TextView)view.findViewById(R.id.tv_point_item_name);
            pointNumTv = (TextView)view.findViewById(R.id.tv_point_num);
        }
    }

}
