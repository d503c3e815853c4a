/*
 * Shows a user's point exchange records in a RecyclerView, one row per record with time, item
 * name, status text, points spent and an optional detail line. onBindViewHolder picks the status
 * label from exchange_status and decides whether exchange_result_detail appears in the card number
 * view or in the error message view. The list can be swapped with setmPointExchangeList, after
 * which the caller must notify the adapter. A null list counts as empty.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.entity.PointExchange;
import me.jalvator.thanks.util.DigestUtils;
import me.jalvator.thanks.widget.NewTextView;

/**
 * 积分兑换信息Adapter
 */
public class PointExchangeAdapter extends RecyclerView.Adapter<PointExchangeAdapter.HoldView> {

    Activity mActivity;
    ArrayList<PointExchange> mPointExchangeList;
    private LayoutInflater mInflater;

    public PointExchangeAdapter(Activity _context,ArrayList<PointExchange> _mPointExchangeList){
        this.mPointExchangeList = _mPointExchangeList;
        this.mActivity = _context;
        mInflater = mActivity.getLayoutInflater();
    }

    public void setmPointExchangeList(ArrayList<PointExchange> mPointExchangeList) {
        this.mPointExchangeList = mPointExchangeList;
    }
    /**
     * Returns null only when no list is set; an out-of-range position still throws from
     * ArrayList.get.
     */
    public Object getItem(int position) {
        if(mPointExchangeList!=null){
            return mPointExchangeList.get(position);
        }
        return null;
    }
    @Override
    public PointExchangeAdapter.HoldView onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new PointExchangeAdapter.HoldView(mInflater.inflate(R.layout.item_point_exchange_layout, parent, false));
    }
    @Override
    public void onBindViewHolder(final PointExchangeAdapter.HoldView hv, int position) {
        PointExchange mPointExchange = (PointExchange)getItem(position);

        hv.exchangeTimeTv.setText(mPointExchange.getExchange_time());
        hv.exchangeNameTv.setText(mPointExchange.getExchange_item_name());
        // The label stays empty when the status is none of 1, 2 or 3. In that case neither detail
        // view is touched, so each keeps the visibility left by whatever record the recycled
        // holder showed before.
        String exchangeStatusStr = "";
        // Statuses 1 and 2 show a non-empty detail in the card number view. For example, status 1
        // with a detail string shows that string there and hides the error view.
        if(mPointExchange.getExchange_status() == 1){
            exchangeStatusStr = mActivity.getResources().getString(R.string.exchange_status1);
            if (mPointExchange.getExchange_result_detail() != null && !mPointExchange.getExchange_result_detail().equals("")){
                hv.cardNumberTv.setText(mPointExchange.getExchange_result_detail());
                hv.cardNumberTv.setVisibility(View.VISIBLE);
            }else{
                // Visibility is set in both branches because holders are recycled, and an earlier
                // row may have left this view visible.
                hv.cardNumberTv.setVisibility(View.GONE);
            }
            hv.errorMsgTv.setVisibility(View.GONE);
        }else if(mPointExchange.getExchange_status() == 2){
            exchangeStatusStr = mActivity.getResources().getString(R.string.exchange_status2);
            if (mPointExchange.getExchange_result_detail() != null && !mPointExchange.getExchange_result_detail().equals("")){
                hv.cardNumberTv.setText(mPointExchange.getExchange_result_detail());
                hv.cardNumberTv.setVisibility(View.VISIBLE);
            }else{
                hv.cardNumberTv.setVisibility(View.GONE);
            }
            hv.errorMsgTv.setVisibility(View.GONE);
        }else if(mPointExchange.getExchange_status() == 3){
            exchangeStatusStr = mActivity.getResources().getString(R.string.exchange_status3);
            if (mPointExchange.getExchange_result_detail() != null && !mPointExchange.getExchange_result_detail().equals("")){
                hv.errorMsgTv.setText(mPointExchange.getExchange_result_detail());
                hv.errorMsgTv.setVisibility(View.VISIBLE);
            }else{
                hv.errorMsgTv.setVisibility(View.GONE);
            }
            hv.cardNumberTv.setVisibility(View.GONE);
        }
        hv.exchangeStatusTv.setText(exchangeStatusStr);
        hv.exchangeNameTv.setText(mPointExchange.getExchange_item_name());
        // The point total is formatted by DigestUtils.formatString and followed by the localized
        // point unit string.
        hv.consumePointTv.setText(DigestUtils.formatString(mPointExchange.getExchange_point())+ mActivity.getResources().getString(R.string.point));
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a record if the list is reordered; 0 is
        // returned when no list is set.
        if(mPointExchangeList!=null){
            return position;
        }else{
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        if(mPointExchangeList!=null){
            return mPointExchangeList.size();
        }else{
            return 0;
        }

    }
    class HoldView extends RecyclerView.ViewHolder {
        TextView exchangeTimeTv,exchangeNameTv,exchangeStatusTv,consumePointTv,errorMsgTv;
        NewTextView cardNumberTv;
        public HoldView(View view) {
            super(view);
            exchangeTimeTv = view.findViewById(R.id.tv_exchange_time);
            exchangeNameTv = view.findViewById(R.id.tv_exchange_name);
            exchangeStatusTv = view.findViewById(R.id.tv_exchange_status);
            cardNumberTv = view.findViewById(R.id.tv_card_number);
            consumePointTv = view.findViewById(R.id.tv_consume_point);
            errorMsgTv = view.findViewById(R.id.tv_error_msg);
        }
    }
}
