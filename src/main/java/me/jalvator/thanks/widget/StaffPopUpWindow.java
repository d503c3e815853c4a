/*
 * Shows a staff list in a popup that drops down below an anchor view, with a toggle on each row
 * and a header label that selects or clears every row. The caller should pass the list to
 * setAllStaffInfo and set the optional dismiss listener and refresh callback before calling
 * spinnerWindow, because spinnerWindow reads them when it builds the popup. Each change writes
 * isSelected straight onto the StaffInfo objects in the list the caller passed. It then hands that
 * list back to the adapter and calls refresh(), so the caller reads the selection from its own
 * list.
 */
package me.jalvator.thanks.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.PopStaffAdapter;
import me.jalvator.thanks.entity.StaffInfo;
import me.jalvator.thanks.theme.ThemeTool;

/**
 * 下拉列表的popwindow
 */
public class StaffPopUpWindow {
    PopupWindow popupWindow;
    Activity mActivity;

    PopStaffAdapter mPopStaffAdapter;
    ArrayList<StaffInfo> allStaffInfo;

    SelectRefresh mSelectRefresh;
    ListView mListView;

    TextView allSelectTv;

    /**
     * Drives the header label and what a header tap writes to every row; only a header tap changes
     * it. It is a field, so it outlasts each rebuilt popup and is reapplied to the new label.
     */
    boolean isAllSelect = false;

    PopupWindow.OnDismissListener mOnDismissListener;

    public StaffPopUpWindow(Activity activity) {
        mActivity = activity;
    }

    public void setAllStaffInfo(ArrayList<StaffInfo> allStaffInfo) {
        this.allStaffInfo = allStaffInfo;
    }

    public void setmOnDismissListener(PopupWindow.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    public void setmSelectRefresh(SelectRefresh mSelectRefresh) {
        this.mSelectRefresh = mSelectRefresh;
    }

    public void spinnerWindow(View v) {
        // A popup that is null or no longer showing is rebuilt from scratch with a new layout,
        // adapter and listeners; a popup that is still showing only gets its list pushed back to
        // the adapter.
        if(popupWindow == null || !popupWindow.isShowing()){
            LinearLayout linearLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(
                    R.layout.pop_staff_layout, null);

            popupWindow = new PopupWindow(linearLayout,
                    WindowManager.LayoutParams.MATCH_PARENT, mActivity.getResources().getDimensionPixelSize(R.dimen.pirture_height));

            popupWindow.setFocusable(true);
            // A non-null background lets the focusable popup close on touches outside it and on
            // the back key.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAsDropDown(v);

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

    /**
     * Must run after the popup is inflated; it creates the adapter over allStaffInfo and sets
     * allSelectTv, which themeText and setAllSelectTv depend on.
     */
    void setButtonListeners(LinearLayout v) {
        allSelectTv = (TextView) v.findViewById(R.id.select_tv);

        mListView = (ListView) v.findViewById(R.id.listView);

        setAllSelectTv();
        allSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap sets every row to the new flag, overwriting any single-row choices
                // made before it.
                isAllSelect = !isAllSelect;
                setAllSelectTv();
                for (StaffInfo info : allStaffInfo) {
                    if (isAllSelect) {
                        info.isSelected = true;
                    } else {
                        info.isSelected = false;
                    }
                }
                mPopStaffAdapter.setmStaffInfo(allStaffInfo);
                if (mSelectRefresh != null) {
                    mSelectRefresh.refresh();
                }
            }
        });

        mPopStaffAdapter = new PopStaffAdapter(mActivity, allStaffInfo);
        mListView.setAdapter(mPopStaffAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips only the tapped row; isAllSelect and the header label stay as they were.
                allStaffInfo.get(position).isSelected = !allStaffInfo.get(position).isSelected;
                mPopStaffAdapter.setmStaffInfo(allStaffInfo);
                if (mSelectRefresh != null) {
                    mSelectRefresh.refresh();
                }
            }
        });
    }

    void setAllSelectTv() {
        if (isAllSelect) {
            allSelectTv.setText(R.string.cancel_select);
        } else {
            allSelectTv.setText(R.string.all_select);
        }
        allSelectTv.setSelected(isAllSelect);
    }

    /**
     * Needs allSelectTv, so call it after spinnerWindow has shown the popup. A non-empty theme
     * color code is passed to Color.parseColor, which throws on a string it cannot parse; a null
     * or empty code, or a missing theme, falls back to green_btn_color.
     */
    public void themeText() {
        ThemeTool mThemeTool = ThanksApplication.getThemeTool();
        if (mThemeTool != null && mThemeTool.getThemeInfo() != null) {
            if (mThemeTool.getThemeInfo().getTheme_color_code() != null && !mThemeTool.getThemeInfo().getTheme_color_code().equals("")) {
                allSelectTv.setTextColor(Color.parseColor(mThemeTool.getThemeInfo().getTheme_color_code()));
            } else {
                allSelectTv.setTextColor(mActivity.getResources().getColor(R.color.green_btn_color));
            }
        } else {
            allSelectTv.setTextColor(mActivity.getResources().getColor(R.color.green_btn_color));
        }
    }

    /**
     * Called with no arguments after any selection change; the listener reads isSelected from the
     * shared list.
     */
    public interface SelectRefresh {
        public void refresh();
    }
}
