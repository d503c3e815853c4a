/*
 * Supplies shared navigation for OnClickHander: opening a user's profile, the send-thanks screen
 * and the like list. Each screen is started with its arguments as intent extras. The class is
 * abstract, so subclasses must supply the remaining callbacks.
 */
package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import me.jalvator.thanks.activity.LikeListActivity;
import me.jalvator.thanks.activity.OtherPersonalActivity;
import me.jalvator.thanks.activity.SendThanksActivity;

public abstract class DiaryListClickHander implements OnClickHander {

    @Override
    public void goPersonal(Activity activity, String MUserId, String userId, String userFlag) {
        Intent intent = new Intent(activity, OtherPersonalActivity.class);
        intent.putExtra("user_name", MUserId);
        intent.putExtra("user_id", userId);
        activity.startActivity(intent);
    }

    @Override
    public void sendDiaryMsg(Context act, String memberId, String memberName, String profile_img_url, int updateType, String diaryId) {
        Intent intent = new Intent(act, SendThanksActivity.class);
        intent.putExtra("member_id", memberId);
        intent.putExtra("member_name", memberName);
        intent.putExtra("profile_img_url", profile_img_url);
        intent.putExtra("type", updateType);
        intent.putExtra("diary_id", diaryId);
        // The context must be an Activity, or the cast throws. The caller's onActivityResult sees
        // request code 2 when SendThanksActivity returns.
        Activity mactivity = (Activity) act;
        mactivity.startActivityForResult(intent, 2);
    }

    @Override
    public void goLikeList(Activity mActivity, String MUserId, String diaryId, int colorFlg) {
        Intent intent = new Intent(mActivity, LikeListActivity.class);
        intent.putExtra("user_id", MUserId);
        intent.putExtra("diary_id", diaryId);
        intent.putExtra("color_flg", colorFlg);
        mActivity.startActivity(intent);
    }

}
