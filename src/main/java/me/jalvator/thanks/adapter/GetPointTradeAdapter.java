/*
 * Shows point-trade summary rows in a RecyclerView, one per PointTrade, with the summary date and
 * five point totals formatted through DigestUtils.formatString. The list is held by reference and
 * can be replaced with setmPointTradeList; a null list yields zero rows, and getItemId falls back
 * to 0.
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
import me.jalvator.thanks.entity.PointTrade;
import me.jalvator.thanks.util.DigestUtils;

public class GetPointTradeAdapter extends RecyclerView.Adapter<GetPointTradeAdapter.HoldView> {
    private LayoutInflater mInflater;
    ArrayList<PointTrade> mPointTradeList;
    Activity mActivity;

    public GetPointTradeAdapter(Activity activity, ArrayList<PointTrade> pointTradeList) {
        this.mActivity = activity;
        this.mPointTradeList = pointTradeList;
        this.mInflater = activity.getLayoutInflater();
    }

    /**
     * Only swaps the reference; the RecyclerView sees the new list after a notify call on the
     * adapter.
     */
    public void setmPointTradeList(ArrayList<PointTrade> pointTradeList) {
        this.mPointTradeList = pointTradeList;
    }

    /**
     * Returns null when no list is set; otherwise ArrayList.get, which throws on an out-of-range
     * position.
     */
    public Object getItem(int position) {
        if (mPointTradeList != null) {
            return mPointTradeList.get(position);
        }
        return null;
    }

    @Override
    public HoldView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_point_trade_layout, parent, false);
        return new HoldView(v);
    }

    @Override
    public void onBindViewHolder(HoldView holdView, int position) {
        PointTrade pointTrade = (PointTrade) getItem(position);
        // Prefixing "" makes the argument a String, so setText shows the value as text.
        holdView.dateTv.setText("" + pointTrade.getSummary_date());
        holdView.totalReceivePointsTv.setText("" + DigestUtils.formatString(pointTrade.getTotal_receive_points()));
        holdView.totalPointsByReceiveTv.setText("" + DigestUtils.formatString(pointTrade.getTotal_points_by_receive()));
        // The send and diary totals are converted with Integer.valueOf(...).intValue() before
        // formatting, unlike the other totals, which are passed to formatString as returned.
        holdView.totalPointsBySendTv.setText("" + DigestUtils.formatString(Integer.valueOf(pointTrade.getTotal_points_by_send()).intValue()));
        // No "" prefix here; the formatted result goes to setText directly.
        holdView.totalPointsByDiaryTv.setText(DigestUtils.formatString(Integer.valueOf(pointTrade.getTotal_points_by_diary()).intValue()));
        holdView.tv_spoint_by_diary.setText("" + DigestUtils.formatString(pointTrade.getTotal_points_by_sp()));

    }

    @Override
    public long getItemId(int position) {
        if (mPointTradeList != null) {
            return position;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (mPointTradeList != null) {
            return mPointTradeList.size();
        }
        return 0;
    }

    /**
     * Looks up the six text views once per inflated row, so binding only sets their text.
     */
    class HoldView extends RecyclerView.ViewHolder {

        TextView dateTv;
        TextView totalPointsByReceiveTv;
        TextView totalReceivePointsTv;
        TextView totalPointsBySendTv;
        TextView totalPointsByDiaryTv;
        TextView tv_spoint_by_diary;

        public HoldView(View itemView) {
            super(itemView);
            dateTv = (TextView) itemView.findViewById(R.id.tv_summary_date);
            totalPointsByReceiveTv = (TextView) itemView.findViewById(R.id.tv_point_by_receive);
            totalReceivePointsTv = (TextView) itemView.findViewById(R.id.tv_receive_points);
            totalPointsBySendTv = (TextView) itemView.findViewById(R.id.tv_point_by_send);
            totalPointsByDiaryTv = (TextView) itemView.findViewById(R.id.tv_point_by_diary);
            tv_spoint_by_diary = (TextView) itemView.findViewById(R.id.tv_spoint_by_diary);
        }
    }
}
