/*
 * Shows a single-choice staff list in a popup placed directly above an anchor view. The caller
 * sets the list, the optional dismiss listener and the callback, then calls spinnerWindow. Tapping
 * a row passes its position to the radio adapter, which keeps the selected index. When the adapter
 * reports a selection, the chosen StaffInfo goes to the callback and the popup closes; when it
 * reports none, the callback gets null and the popup stays open.
 */
package me.jalvator.thanks.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.adapter.PopStaffRadioAdapter;
import me.jalvator.thanks.entity.StaffInfo;

/**
 * 下拉列表的popwindow，单选
 */
public class StaffPopUpWindow1 {
    PopupWindow popupWindow;
    Activity mActivity;

    PopStaffRadioAdapter mPopStaffAdapter;
    ArrayList<StaffInfo> allStaffInfo;

    SelectRefresh mSelectRefresh;
    ListView mListView;


    PopupWindow.OnDismissListener mOnDismissListener;

    public StaffPopUpWindow1(Activity activity) {
        mActivity = activity;
    }

    public void setAllStaffInfo(ArrayList<StaffInfo> allStaffInfo) {
        this.allStaffInfo = allStaffInfo;
    }

    /**
     * Uses mPopStaffAdapter, so it must follow a spinnerWindow call that built the adapter.
     * indexOf matches with equals and gives -1 when the entry is absent, and that -1 is passed to
     * the adapter unchanged.
     */
    public void setSelectStaffInfo(StaffInfo selectStaffInfo) {
        if (allStaffInfo != null && allStaffInfo.size() > 0) {
            int index = allStaffInfo.indexOf(selectStaffInfo);
            mPopStaffAdapter.setSelectIndex(index);
        }
    }

    public void setmOnDismissListener(PopupWindow.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    public void setmSelectRefresh(SelectRefresh mSelectRefresh) {
        this.mSelectRefresh = mSelectRefresh;
    }

    public void spinnerWindow(View v) {
        // As in the multi-select popup, a hidden or never-built popup is rebuilt fully, while a
        // popup that is showing only gets its list refreshed.
        if(popupWindow == null || !popupWindow.isShowing()){
            LinearLayout linearLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(
                    me.jalvator.thanks.R.layout.pop_staff1_layout, null);

            popupWindow = new PopupWindow(linearLayout,
                    WindowManager.LayoutParams.MATCH_PARENT, mActivity.getResources().getDimensionPixelSize(R.dimen.pirture_height));

            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            int[] location = new int[2];
            v.getLocationOnScreen(location);

            // Places the popup's top at the anchor's screen top minus the popup height, so its
            // bottom edge meets the anchor's top edge. For example, with the anchor at y=1200 and
            // a height of 400, the popup spans y=800 to 1200, starting at the left edge.
            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, 0, location[1] - mActivity.getResources().getDimensionPixelSize(R.dimen.pirture_height));

            setButtonListeners(linearLayout);

            if(mOnDismissListener != null){
                popupWindow.setOnDismissListener(mOnDismissListener);
            }
        }else{
            if (allStaffInfo != null && mPopStaffAdapter != null) {
                mPopStaffAdapter.setmStaffInfo(allStaffInfo);
            }
        }
    }

    void setButtonListeners(LinearLayout v) {

        mListView = (ListView) v.findViewById(R.id.listView);

        // A new radio adapter is made on each rebuild, so any earlier selection index is not
        // carried over unless setSelectStaffInfo is called again.
        mPopStaffAdapter = new PopStaffRadioAdapter(mActivity, allStaffInfo);
        mListView.setAdapter(mPopStaffAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopStaffAdapter.setSelectIndex(position);
                if (mSelectRefresh != null) {
                    // The adapter's index is read back after setSelectIndex rather than assuming
                    // it equals position; -1 means it holds no selection.
                    if (mPopStaffAdapter.getSelectIndex() == -1) {
                        mSelectRefresh.refresh(null);
                    } else {
                        mSelectRefresh.refresh(allStaffInfo.get(position));
                        popupWindow.dismiss();
                    }

                }
            }
        });
    }

    /**
     * Receives the chosen entry, or null when the adapter holds no selection.
     */
    public interface SelectRefresh {
        public void refresh(StaffInfo selectInfo);
    }
}
