package me.jalvator.thanks.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.util.DigestUtils;

/**
 * Result dialogs of the point jobs: the SP points just accepted from a diary or a thanks, and the
 * points earned by a post or a thanks (receive_point_sum). OK or a touch outside closes them.
 */
public class ExchangeResultDialog {

    /**
     * SP points accepted from a diary: its writer and its send_sp_point.
     */
    public static void showRecevieSPointDialog(Context context, DiaryInfo diaryInfo) {
        showRecevieSPointDialog(context, diaryInfo.getProfile_img_url(), diaryInfo.getMember_name(),
                diaryInfo.getSend_sp_point());
    }

    /**
     * SP points accepted from a member: avatar (profile_img_url, relative), name and points.
     */
    public static void showRecevieSPointDialog(Context context, String profileImgUrl, String memberName, String spPoint) {
        View v = showOkDialog(context, R.layout.dialog_receive_sp_point_layout, R.id.sp_ok_btn);
        ImageView iconIv = (ImageView) v.findViewById(R.id.sp_icon_iv);
        TextView nameTv = (TextView) v.findViewById(R.id.sp_name_tv);
        TextView pointTv = (TextView) v.findViewById(R.id.sp_point_tv);

        nameTv.setText(context.getString(R.string.sp_point_from, memberName));
        pointTv.setText(context.getString(R.string.sp_point_value,
                DigestUtils.getString(spPoint)));
        iconIv.setImageResource(R.drawable.ic_user_thumnail);
        if (profileImgUrl != null && !profileImgUrl.equals("")) {
            ThanksApplication.getVolleyRequest().getImageLoader().get("https://images.example/" + profileImgUrl,
                    ImageLoader.getImageListener(iconIv, R.drawable.ic_user_thumnail, R.drawable.ic_user_thumnail));
        }
    }

    /**
     * The points earned by the last post or thanks.
     */
    public static void showReceviePointSum(Context context, int pointSum) {
        View v = showOkDialog(context, R.layout.dialog_receive_point_sum_layout, R.id.point_sum_ok_btn);
        TextView pointTv = (TextView) v.findViewById(R.id.point_sum_tv);
        pointTv.setText(context.getString(R.string.point_sum_value, DigestUtils.formatString(pointSum)));
    }

    /**
     * Shows layoutId in a dialog that its OK button (okBtnId) closes, and returns the content view.
     */
    private static View showOkDialog(Context context, int layoutId, int okBtnId) {
        final CustomDialog dialog = new CustomDialog(context, R.style.DialogStyle);
        View v = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        v.findViewById(okBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return v;
    }
}
