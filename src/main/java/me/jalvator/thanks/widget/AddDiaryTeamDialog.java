/*
 * A dialog that lists the user's teams other than the current one. Tapping a team closes the
 * dialog and passes the constructor's diary, with that team's shop id, to the handler. Cancel or a
 * touch outside only closes it. The list is filtered once, from the cached config, when the dialog
 * is built. setAddDiaryTeamHandler must be called before the user can tap a team.
 */
package me.jalvator.thanks.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.adapter.TeamAdpater;
import me.jalvator.thanks.entity.DiaryInfo;
import me.jalvator.thanks.entity.TeamInfo;

/**
 * Lets the user pick one of their other teams to post a diary to as well. The pick is handed to
 * the AddDiaryTeamHandler with the diary and the chosen team's shop id, which sends the post.
 */
public class AddDiaryTeamDialog extends Dialog {

    public interface AddDiaryTeamHandler {
        void onAddDiaryTeamHandler(DiaryInfo data, String shopId);
    }

    DiaryInfo mDiaryInfo;
    AddDiaryTeamHandler mAddDiaryTeamHandler;

    public void setAddDiaryTeamHandler(AddDiaryTeamHandler addDiaryTeamHandler) {
        this.mAddDiaryTeamHandler = addDiaryTeamHandler;
    }

    public AddDiaryTeamDialog(Activity activity, DiaryInfo diaryInfo) {
        super(activity, R.style.DialogStyle);
        mDiaryInfo = diaryInfo;

        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_add_diary_team_layout, null);
        setContentView(v);
        setCanceledOnTouchOutside(true);

        // Every team of the cached team list except the current one (key_shop_id).
        final ArrayList<TeamInfo> otherTeams = new ArrayList<>();
        ArrayList<TeamInfo> teamInfoList = ThanksApplication.getConfigInfo().mTeamInfoList;
        // With no cached team list, the dialog shows an empty list.
        if (teamInfoList != null) {
            String shopId = ThanksApplication.getConfigInfo().getString("key_shop_id");
            for (TeamInfo teamInfo : teamInfoList) {
                // When key_shop_id is null, equals is false for every team, so all teams are
                // listed.
                if (!teamInfo.getShop_id().equals(shopId)) {
                    otherTeams.add(teamInfo);
                }
            }
        }

        ListView listView = (ListView) v.findViewById(R.id.lv_add_diary_team);
        listView.setAdapter(new TeamAdpater(otherTeams, activity));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // otherTeams is both the adapter's data and this lookup, so a row position always
                // maps to the team shown in that row.
                TeamInfo teamInfo = otherTeams.get(position);
                // The dialog is closed before the handler starts the post.
                dismiss();
                mAddDiaryTeamHandler.onAddDiaryTeamHandler(mDiaryInfo, teamInfo.getShop_id());
            }
        });

        Button cancelBtn = (Button) v.findViewById(R.id.btn_add_diary_team_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
