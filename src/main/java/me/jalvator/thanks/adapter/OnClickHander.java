package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.content.Context;

import me.jalvator.thanks.entity.DiaryInfo;

/**
 * Actions a diary item can trigger. The implementer decides how each one is carried out, so the
 * list code only reports which action and which diary or user is involved.
 */
public interface OnClickHander {

    /**
     * 发送留言
     */
    void sendDiaryMsg(Context _mActivity, String diary_id, String comment_target_id, String comment_msg, int comment_base, String subscribeNum);

    /**
     * 接受sp点数
     * @param thanksMessageInfo
     */
    void acceptSpPoint(DiaryInfo thanksMessageInfo);

    /**
     * 分享到其它地方
     */
    void shareOther(DiaryInfo diaryInfo);

    /**
     * 投诉此日记
     * @param diaryInfo
     */
    void complain(DiaryInfo diaryInfo);

    /**
     * 个人信息页
     * @param activity
     * @param userId
     * @param avatarUrl
     */
    void goPersonal(Activity activity, String userId, String userName, String avatarUrl);

    /**
     * 去点赞列表
     * @param activity
     * @param diaryId
     * @param likeCount
     */
    void goLikeList(Activity activity, String diaryId, String targetId, int likeCount);
}
