/*
 * Specializes the diary editor for writing a diary. The save text is shown, and a nonzero
 * send_sp_point on the loaded diary reopens the spoint popup. The spoint and staff actions choose
 * between that popup and the staff list, loading staff data when none is cached. Back is
 * intercepted: empty input closes the screen directly, otherwise a dialog offers save, delete or
 * continue. The fields and handlers used here come from UpdateDiaryActivity.
 */
package me.jalvator.thanks.activity;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;

public class SaveDiaryActivity extends UpdateDiaryActivity {

    @Override
    void saveTvShow() {
        saveTv.setVisibility(View.VISIBLE);
    }

    @Override
    void setDraftBtnShow(int flag) {
        // A flag of 0 hides the save text; any other value shows it.
        if (flag == 0)
            saveTv.setVisibility(View.GONE);
        else
            saveTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void initView() {
        // Skips null, empty and "0"; otherwise the value must be a decimal integer string for
        // Integer.valueOf, e.g. "5" sets the popup to 5 and shows it.
        if (mDiaryInfo.getSend_sp_point() != null && !mDiaryInfo.getSend_sp_point().equals("") && !mDiaryInfo.getSend_sp_point().equals("0")) {
            mSendSpointPopUpWindow.setSpoint(Integer.valueOf(mDiaryInfo.getSend_sp_point()));
            mSendSpointPopUpWindow.setViewVisibilty(View.VISIBLE);
        }
    }

    @Override
    void sendSpointHandler() {
        if (mStaffInfo != null) {
            mSendSpointPopUpWindow.setViewVisibilty(View.VISIBLE);
            isSendSpoint = false;
        } else {
            toHandler();
            // Set after toHandler because toHandler resets isSendSpoint to false; this order
            // leaves it true while the staff list is chosen.
            isSendSpoint = true;
        }
    }

    @Override
    void toHandler() {
        isSendSpoint = false;
        // Staff data is loaded when the list is missing or empty; otherwise the popup opens with
        // the cached list.
        if (allStaffInfo == null || allStaffInfo.size() == 0)
            initAllStaffData();
        else
            showPopwindow();
    }

    @Override
    public void leftHandle() {
        // Closes without asking only when text, mResults, pathList, mediaPath, thumb_url and
        // video_url are all empty; thumb_url and video_url must be non-null for these checks.
        if (diaryContentTv.getText().toString().equals("") && mResults.size() == 0 && pathList.size() == 0 && (mediaPath == null || mediaPath.equals("")) && thumb_url.equals("") && video_url.equals(""))
            AppManager.getAppManager().finishActivity();
        else {
            final Dialog mDialog = new Dialog(this, R.style.DialogStyle);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_post_back_layout, null);
            mDialog.setContentView(contentView);
            //使得点击对话框外部不消失对话框
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            Button btnSave = (Button) contentView.findViewById(R.id.btn_save);
            Button btnDelete = (Button) contentView.findViewById(R.id.btn_delete);
            Button btnContinue = (Button) contentView.findViewById(R.id.btn_continue);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button dismisses the dialog before running its handler.
                    mDialog.dismiss();
                    saveDialogHandler();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    deleteDialogHandler();
                }
            });
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    continueDialogHandler();
                }
            });
        }
    }
}
