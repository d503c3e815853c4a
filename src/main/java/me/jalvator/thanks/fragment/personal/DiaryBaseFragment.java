/*
 * Runs the action menu for one diary entry and the server calls behind it: edit, delete with
 * confirmation, claiming its points, and posting it to another shop. Each request is built with
 * UrlBuilder and queued on the shared Volley queue under a fixed tag, and any pending request with
 * that tag is cancelled first. After a success the code calls hook methods (acceptSpPointAfter,
 * deleteAfter, initDiaryData) that are empty here, so a subclass can refresh its own list. The
 * team list kept in the global config decides whether the "add to team" entry appears, and
 * initTeamData fills that list in the background. setPathList must run before addImageUrl, because
 * addImageUrl only reads the pathList field that setPathList fills.
 */
package me.jalvator.thanks.fragment.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.activity.UpdateDiaryActivity;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.DiaryThanksResponse;
import me.jalvator.thanks.entity.RegMailResponse;
import me.jalvator.thanks.entity.TeamInfoResponse;
import me.jalvator.thanks.fragment.BaseFragment;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.volley.CustomRequest;
import me.jalvator.thanks.volley.UrlBuilder;
import me.jalvator.thanks.widget.AddDiaryTeamDialog;
import me.jalvator.thanks.widget.ExchangeResultDialog;
import me.jalvator.thanks.widget.LoadingDialog;

import org.json.JSONObject;

public class DiaryBaseFragment extends BaseFragment implements AddDiaryTeamDialog.AddDiaryTeamHandler {
    /**
     * Set by setPathList from the diary. They are sent only when a video diary (media type 2) is
     * posted to another shop, and either may be null if the diary has none.
     */
    String video_url = "";
    String thumb_url = "";
    /**
     * Holds the non-empty image URLs of the last diary passed to setPathList, in slot order. It
     * stays null until the first call, and while it is null addImageUrl adds nothing.
     */
    ArrayList<String> pathList;

    /**
     * Shows a bottom-anchored dialog as wide as the screen. With hasData false the edit/delete row
     * is hidden and only the team entry and cancel stay. With hasData true the team entry appears
     * only if the config holds at least two teams and the diary has no to_member_id.
     */
    public void CreateDiaryDialog(DiaryInfo mDiaryInfo, boolean hasData) {
        AlertDialog mAlertDialog;
        mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        // The dialog is shown before its window gets the custom layout, so this layout replaces
        // the content the dialog installs when it first shows.
        mAlertDialog.show();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        window.setContentView(R.layout.dialog_diary_layout);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);
        TextView editTv = (TextView) window.findViewById(R.id.edit_tv);
        TextView deleteTv = (TextView) window.findViewById(R.id.delete_tv);
        TextView cancelTv = (TextView) window.findViewById(R.id.cancel_tv);
        TextView add_diary_team_tv = (TextView) window.findViewById(R.id.add_diary_team_tv);
        View add_diary_team_line = window.findViewById(R.id.add_diary_team_line);
        if (hasData) {
            // With a null or empty team list, a fetch starts and the entry stays hidden for this
            // opening. A later opening may show it once the list has arrived. One team hides the
            // entry, and three teams show it.
            if (ThanksApplication.getConfigInfo().mTeamInfoList == null || ThanksApplication.getConfigInfo().mTeamInfoList.size() == 0) {
                initTeamData();
                add_diary_team_tv.setVisibility(View.GONE);
                add_diary_team_line.setVisibility(View.GONE);
            } else if (ThanksApplication.getConfigInfo().mTeamInfoList.size() >= 2) {
                add_diary_team_tv.setVisibility(View.VISIBLE);
                add_diary_team_line.setVisibility(View.VISIBLE);
            } else {
                add_diary_team_tv.setVisibility(View.GONE);
                add_diary_team_line.setVisibility(View.GONE);
            }
            // A diary addressed to a member never offers the team entry, whatever the team count
            // above decided.
            if (mDiaryInfo.getTo_member_id() != null && !mDiaryInfo.getTo_member_id().equals("")) {
                add_diary_team_tv.setVisibility(View.GONE);
                add_diary_team_line.setVisibility(View.GONE);
            }
        } else {
            add_diary_team_tv.setVisibility(View.VISIBLE);
            // Without existing diary data there is nothing to edit or delete, so that whole row is
            // removed.
            View deleteEditLayout = window.findViewById(R.id.delete_edit_layout);
            deleteEditLayout.setVisibility(View.GONE);
        }

        View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.edit_tv:
                        // Points count as already sent when send_sp_point is neither null, "0" nor
                        // "". For example "5" blocks the edit with a toast, while "0" or null
                        // opens the editor.
                        if (mDiaryInfo.getSend_sp_point() != null && !mDiaryInfo.getSend_sp_point().equals("0") && !mDiaryInfo.getSend_sp_point().equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.thanks_sended_tip), Toast.LENGTH_SHORT).show();
                        } else {
                            editDiaryHandler(mDiaryInfo);
                        }

                        break;
                    case R.id.delete_tv:
                        if (mDiaryInfo.getSend_sp_point() != null && !mDiaryInfo.getSend_sp_point().equals("0") && !mDiaryInfo.getSend_sp_point().equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.thanks_sended_tip), Toast.LENGTH_SHORT).show();
                        } else {
                            deleteDiaryDialog(mDiaryInfo);
                        }
                        break;
                    case R.id.cancel_tv:
                        break;
                    case R.id.add_diary_team_tv:
                        addDiaryTeam(mDiaryInfo);
                        break;
                }
                // Every button closes the menu, including when edit or delete was refused with a
                // toast.
                mAlertDialog.dismiss();
            }

        };

        editTv.setOnClickListener(mOnClickListener);
        cancelTv.setOnClickListener(mOnClickListener);
        deleteTv.setOnClickListener(mOnClickListener);
        add_diary_team_tv.setOnClickListener(mOnClickListener);
    }

    public void acceptSpPointAfter() {
    }

    /**
     * Claims the points of a diary (origin_flg 1). When the server's error code is "0", it calls
     * the acceptSpPointAfter hook and then shows the received-points dialog. Otherwise it shows
     * the server message. An exception from a missing result ends in the catch and gives the
     * generic error toast.
     */
    public void initAcceptSpPoint(final DiaryInfo mDiaryInfo) {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "accept_sp_point");
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        builder.put("origin_id", mDiaryInfo.getDiary_id());
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("origin_flg", "1");
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest request = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null, new Response.Listener<RegMailResponse>() {
            @Override
            public void onResponse(RegMailResponse response) {
                try {
                    KLog.e("response.getResult()=" + response.getResult().toString());
                    if ("0".equals(response.getResult().getError())) {
                        acceptSpPointAfter();
                        ExchangeResultDialog.showRecevieSPointDialog(getActivity(), mDiaryInfo);
                    } else {
                        toast(response.getResult().getMsg());
                        KLog.e("deleteDiaryHandler=" + response.getResult().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.request_error);
                    KLog.e("deleteDiaryHandler catch=" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });
        request.setTag("accept_sp_point");
        // Cancelling by tag before adding leaves only the newest claim request pending, so a
        // repeated tap drops the earlier one's callbacks.
        mVolleyRequest.getRequestQueue().cancelAll("accept_sp_point");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * Fetches the member's team list for the current shop and stores it in the global config only
     * when the error code is "0". Failures and exceptions are only logged, so the stored list
     * stays as it was.
     */
    void initTeamData() {
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "team");
        builder.put("a", "get_team_list");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest request = new GsonRequest<TeamInfoResponse>(url, TeamInfoResponse.class, null, new Response.Listener<TeamInfoResponse>() {
            @Override
            public void onResponse(TeamInfoResponse response) {
                try {
                    if ("0".equals(response.getResult().getError())) {
                        ThanksApplication.getConfigInfo().setTeamInfoList(response.getResult().getList().getTeam_list());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
            }
        });
        request.setTag("get_team_list");
        mVolleyRequest.getRequestQueue().cancelAll("get_team_list");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * The dialog calls back onAddDiaryTeamHandler on this fragment with the diary and the shop the
     * user picked.
     */
    void addDiaryTeam(DiaryInfo mDiaryInfo) {
        AddDiaryTeamDialog dialog = new AddDiaryTeamDialog(getActivity(), mDiaryInfo);
        dialog.setAddDiaryTeamHandler(this);
        dialog.show();
    }

    /**
     * Asks for confirmation, and only the positive button goes on to the server delete.
     */
    void deleteDiaryDialog(final DiaryInfo mDiaryInfo) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setMessage(getString(R.string.delete_diary_dialog_msg));

        mBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteDiaryHandler(mDiaryInfo);
            }
        });
        mBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.show();
    }

    /**
     * Deletes the diary on the server behind a loading dialog. Both listeners dismiss that dialog
     * first, so it closes whether the call succeeds, fails or throws. On error code "0" it calls
     * deleteAfter, and any other code shows the server message.
     */
    void deleteDiaryHandler(final DiaryInfo mDiaryInfo) {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show();
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "delete_diary");
        builder.put("diary_id", mDiaryInfo.getDiary_id());
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        String url = builder.build();
        KLog.i("url:" + url);
        GsonRequest request = new GsonRequest<RegMailResponse>(url, RegMailResponse.class, null, new Response.Listener<RegMailResponse>() {
            @Override
            public void onResponse(RegMailResponse response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    KLog.e("response.getResult()=" + response.getResult().toString());
                    if ("0".equals(response.getResult().getError())) {
                        deleteAfter(mDiaryInfo);
                    } else {
                        toast(response.getResult().getMsg());
                        KLog.e("deleteDiaryHandler=" + response.getResult().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.request_error);
                    KLog.e("deleteDiaryHandler catch=" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KLog.i("onErrorResponse, error:" + error.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toast(ThanksApplication.getConfigInfo().request_failed);
            }
        });

        request.setTag("delete_diary");
        // This logs the timeout that applies before the retry policy below replaces it. That
        // policy gives the first try 25000 ms and allows one retry, and with the 1.0 multiplier
        // the retry's timeout grows to 25000 + 25000 × 1.0 = 50000 ms.
        KLog.i("delete onErrorResponse, error:" + request.getTimeoutMs());
        // set request timeout time.
        request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        mVolleyRequest.getRequestQueue().cancelAll("delete_diary");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * By default a successful delete only calls initDiaryData, which does nothing unless
     * overridden.
     */
    public void deleteAfter(DiaryInfo mDiaryInfo) {
        initDiaryData();
    }

    public void initData() {
    }

    public void initDiaryData() {
    }

    /**
     * Opens the editor with the whole DiaryInfo in the "data" extra. This path is reached only
     * when no points have been sent for the diary.
     */
    public void editDiaryHandler(DiaryInfo mDiaryInfo) {
        Intent intent = new Intent(getActivity(), UpdateDiaryActivity.class);
        intent.putExtra("data", mDiaryInfo);
        startActivity(intent);
    }

    /**
     * Reuses the existing list by clearing it, then adds the ten image slots in order, skipping
     * null or empty ones. The video and thumbnail URLs are copied as they are, nulls included.
     */
    void setPathList(DiaryInfo data) {
        if (pathList == null) {
            pathList = new ArrayList<>();
        } else {
            pathList.clear();
        }
        addPathList(data.getImg_url());
        addPathList(data.getImg_url_1());
        addPathList(data.getImg_url_2());
        addPathList(data.getImg_url_3());
        addPathList(data.getImg_url_4());
        addPathList(data.getImg_url_5());
        addPathList(data.getImg_url_6());
        addPathList(data.getImg_url_7());
        addPathList(data.getImg_url_8());
        addPathList(data.getImg_url_9());
        video_url = data.getVideo_url();
        thumb_url = data.getThumb_url();
    }

    void addPathList(String path) {
        if (path != null && !path.equals("")) {
            pathList.add(path);
        }
    }

    /**
     * Keys follow the position in pathList, not the diary's original slot, so gaps close up. For
     * example, if img_url_1 was empty, the list is ["a", "c"] and the keys become img_url=a and
     * img_url_1=c.
     */
    void addImageUrl(UrlBuilder builder) {
        if (builder != null && pathList != null) {
            for (int i = 0; i < pathList.size(); i++) {
                builder.put(i == 0 ? "img_url" : "img_url_" + i, pathList.get(i));
            }
        }
    }

    @Override
    public void onAddDiaryTeamHandler(DiaryInfo data, String shopId) {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.setCancelable(false);
        dialog.show();
        UrlBuilder builder = new UrlBuilder();
        builder.put("c", "diary");
        builder.put("a", "new_diary_multiple_shop");
        builder.put("member_id", ThanksApplication.getConfigInfo().getString("key_member_id"));
        builder.put("stamp_id", data.getStamp_id());
        builder.put("diary_contents", data.getDiary_contents());
        setPathList(data);
        addImageUrl(builder);
        // Media type 2 switches the action to the video variant and adds the thumbnail and video
        // URLs. Any other type keeps the plain diary action set above.
        if (data.getMedia_type() == 2) {
            builder.put("thumb_url", thumb_url);
            builder.put("video_url", video_url);
            builder.put("a", "new_video_diary_multiple_shop");
        } else {
            builder.put("a", "new_diary_multiple_shop");
        }
        builder.put("shop_id", shopId);
        // The sign is computed once every other parameter is in the builder, including the final
        // action and shop_id.
        builder.put("sign", builder.getSign());

        // Unlike the GET requests above, this one sends the builder's map as POST parameters and
        // gets raw JSON back. Gson then turns that JSON into a DiaryThanksResponse.
        CustomRequest request = new CustomRequest(Request.Method.POST, "https://api.example/api/v3.8.0/index.php", builder.mMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                DiaryThanksResponse response = new Gson().fromJson(jsonObject.toString(), DiaryThanksResponse.class);
                try {
                    KLog.i("error:" + response.getResult().getError() + " response=" + response.toString());
                    if ("0".equals(response.getResult().getError())) {
                        // The received-points popup is scheduled only on success and only when the
                        // result carries a list.
                        if (response.getResult().getList() != null) {
                            showReceive(response.getResult().getList().getReceive_point_sum_show_flg(), response.getResult().getList().getReceive_point_sum());
                        }
                    }
                    // The server message is shown for success and for error codes alike.
                    toast(response.getResult().getMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.request_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                KLog.i("onErrorResponse, error:" + volleyError.getMessage());
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                toast(R.string.request_failed);
            }
        });
        request.setTag("new_diary_multiple_shop");
        mVolleyRequest.getRequestQueue().cancelAll("new_diary_multiple_shop");
        mVolleyRequest.addToRequestQueue(request);
    }

    /**
     * Only a show_flg of 0 schedules the popup. It is posted to the main looper and runs 3500 ms
     * later, on whichever activity is current at that moment, so it still appears if the user has
     * moved to another screen.
     */
    void showReceive(final int show_flg, final int receive_point_sum) {
        if (show_flg == 0) {
            Handler mHandler = new Handler(ThanksApplication.mThanksApplication.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ExchangeResultDialog.showReceviePointSum(AppManager.getAppManager().currentActivity(), receive_point_sum);
                }
            }, 3500L);
        }
    }
}
