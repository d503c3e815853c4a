/*
 * Keeps one shared settings object for the whole process. It holds a private key-value store and
 * in-memory staff and team lists. getInstance builds it on the first call, opening a preferences
 * file named config_info and loading two localized error strings; later calls ignore their
 * Context. Values are read and written through typed get/put helpers that commit before returning,
 * and clearData empties both the store and the lists. An integer stored under "mode" selects
 * local-debug, map-debug or release behaviour, and getToken supplies an identifier for the device.
 */
package me.jalvator.thanks.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.entity.StaffInfo;
import me.jalvator.thanks.entity.TeamInfo;

/**
 * 应用基本信息
 */
public class ConfigInfo {
    /**
     * Keys for the values kept in the store through the get/put helpers below.
     */
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_MEMBER_ID = "key_member_id";
    public static final String KEY_SHOP_ID = "key_shop_id";
    public static final String KEY_MEMBER_NAME = "key_member_name";
    public static final String KEY_BIRTHDAY = "key_birthday";
    public static final String KET_SELF_INTRODUCTION = "key_self_introduction";
    public static final String KEY_SERVICE_DAYS = "key_service_days";
    public static final String KEY_SERVICE_START_DAY = "key_service_start_day";
    public static final String KEY_SEND_THANKS_CNT = "key_send_thanks_cnt";
    public static final String KEY_RECEIVE_THANKS_CNT = "key_receive_thanks_cnt";
    public static final String KEY_INTEREST = "key_interest";
    public static final String KEY_EMAIL = "key_email";
    public static final String KEY_PROFILE_IMG_URL = "key_profile_img_url";
    public static final String KEY_SSPOINT = "key_sspoint";
    public static final String KEY_POINT_SP_FLG = "key_point_sp_flg";
    public static final String KEY_LOGIN = "key_login";
    public static final String KEY_INSERT_TIME = "key_insert_time";
    public static final String KEY_UPDATE_TIME = "key_update_time";
    public static final String KEY_SETTINGS = "key_settings";//设置
    public static final String KEY_TUTORIAL = "key_tutorial";// 教程
    public static final String KEY_FINAL_LOGIN_TIME = "key_final_login_time";
    public static final String KEY_STATUS = "key_status";
    public static final String KEY_PUSH_FLAG = "key_push_flag";
    public static final String KEY_PUSH_BIRTHDAY_FLAG = "key_push_birthday_flag";
    public static final String KEY_PUSH_NOTICE_FLAG = "key_push_notice_flag";
    public static final String KEY_PUSH_DIARY_FLAG = "key_push_diary_flag";

    /**
     * Value of "mode" assumed when none is stored; it equals MODE_RELEASE, so a fresh install
     * reads as release.
     */
    private static final int MODE_DEFAULT = 1;
    public static final int MODE_RELEASE = 1;
    public static final int MODE_LOCAL_DEBUG = 0; // 本地测试
    public static final int MODE_GOOGLE_MAP = 2;

    private SharedPreferences mSharedPreferences;
    /**
     * Created lazily by getInstance, with no synchronization.
     */
    private static ConfigInfo sConfigInfo;
    public String request_error = "";
    public String request_failed = "";
    /**
     * Starts empty and is refilled in place by setAll_staffInfo.
     */
    public ArrayList<StaffInfo> all_staffInfo = new ArrayList<StaffInfo>();
    public ArrayList<TeamInfo> mTeamInfoList;

    /**
     * 只保存 icon_flg 不为 0 的员工信息
     * @param all_staffInfo 全部员工信息
     */
    public void setAll_staffInfo(ArrayList<StaffInfo> all_staffInfo) {
        // Refills the existing list instead of replacing it, so references already held see the
        // new contents; the argument must not be null. Example: icon_flg values 1, 0, 2 keep the
        // first and third entries.
        if(this.all_staffInfo == null) {
            this.all_staffInfo = new ArrayList<>();
        }else {
            this.all_staffInfo.clear();
        }
        for(StaffInfo staffInfo : all_staffInfo){
            if(staffInfo.getIcon_flg() != 0){
                this.all_staffInfo.add(staffInfo);
            }
        }
    }
    public void clearStaffInfo() {
        if(all_staffInfo != null) {
            all_staffInfo.clear();
        }
    }

    public void setTeamInfoList(ArrayList<TeamInfo> teamInfoList) {
        // Copies into the existing list in place, as with the staff list; the argument must not be
        // null.
        if(mTeamInfoList == null) {
            mTeamInfoList = new ArrayList<>();
        }else {
            mTeamInfoList.clear();
        }
        mTeamInfoList.addAll(teamInfoList);
    }

    /**
     * 获取单例
     */
    public static ConfigInfo getInstance(Context context) {
        // The first Context passed is used, and later ones are ignored.
        if (sConfigInfo == null) {
            sConfigInfo = new ConfigInfo(context);
        }
        return sConfigInfo;
    }

    private ConfigInfo(Context context) {
        // Goes through the reflective helper below, so the file is placed under the app's files
        // directory.
        mSharedPreferences = getSharedPreferences(context, "config_info", Context.MODE_PRIVATE);
        mTeamInfoList =  new ArrayList<>();
        request_error = context.getString(R.string.request_error);
        request_failed = context.getString(R.string.request_failed);
    }

    public void clearData() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        // commit writes to storage before returning, so the cleared store is saved before the
        // lists are emptied.
        editor.commit();
        if (mTeamInfoList != null) {
            mTeamInfoList.clear();
        }
        clearStaffInfo();
    }
    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * With no stored mode the default of 1 applies, so both debug checks return false.
     */
    public boolean isLocalDebug() {
        return mSharedPreferences.getInt("mode", MODE_DEFAULT) == MODE_LOCAL_DEBUG;
    }
    public boolean isMapDebug() {
        return mSharedPreferences.getInt("mode", MODE_DEFAULT) == MODE_GOOGLE_MAP;
    }

    /**
     * Turning local debug off writes MODE_RELEASE, which also replaces a stored map-debug mode.
     */
    public void setLocalDebug(boolean isLocalDebug) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (isLocalDebug) {
            editor.putInt("mode", MODE_LOCAL_DEBUG);
        } else {
            editor.putInt("mode", MODE_RELEASE);
        }
        editor.commit();
    }

    /**
     * SharedPreferences储存
     */
    public boolean getBoolean(String key){
        // A missing key reads as true.
        return mSharedPreferences.getBoolean(key,true);
    }
    public void putBoolean(String key,boolean value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }
    /**
     * A missing key yields null here and 0 from getInt.
     */
    public String getString(String key){
        return mSharedPreferences.getString(key,null);
    }
    public int getInt(String key){ return mSharedPreferences.getInt(key,0); }
    public void putInt(String key,int value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }
    public void putString(String key,String value){
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Uses reflection to reach ContextWrapper's mBase and set mPreferencesDir on that base object
     * to getFilesDir(). If the context isn't a ContextWrapper, or a field is missing or
     * inaccessible, the exception is printed and the plain getSharedPreferences call is used
     * instead.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        try {
            Class<?> superClass = ContextWrapper.class;
            Field field = superClass.getDeclaredField("mBase");
            field.setAccessible(true);
            Object base = field.get(context);
            Field contextField = base.getClass().getDeclaredField("mPreferencesDir");
            contextField.setAccessible(true);
            // This must happen before getSharedPreferences, so the file path is resolved against
            // the changed directory.
            contextField.set(base, context.getFilesDir());
            return context.getSharedPreferences(name, mode);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return context.getSharedPreferences(name, mode);
    }
    public String getToken(Context context) {
        // Uses the Firebase instance token and falls back to Installation.id when the token is
        // null or empty.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            token = Installation.id(context);
        }
        return token;
    }
}
