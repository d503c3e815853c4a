package me.jalvator.thanks.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import me.jalvator.thanks.R;
import me.jalvator.thanks.entity.TeamInfo;

/**
 * Team rows of the team dropdown and of the share-to-team dialog: the team name, in bold for the
 * active team, and the number of unread items of that team. The list may be null, which shows no
 * rows.
 */
public class TeamAdpater extends BaseAdapter {
    ArrayList<TeamInfo> mTeamInfoList;
    private LayoutInflater mInflater;

    public TeamAdpater(ArrayList<TeamInfo> mTeamInfoList, Activity activity) {
        this.mTeamInfoList = mTeamInfoList;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Redraws the rows right away.
     */
    public void setmTeamInfoList(ArrayList<TeamInfo> mTeamInfoList) {
        this.mTeamInfoList = mTeamInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mTeamInfoList != null) {
            return mTeamInfoList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mTeamInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_team_spinner_layout, parent, false);
            holder = new ViewHolder();
            holder.teamNameTv = (TextView) convertView.findViewById(R.id.tv_team_name);
            holder.unReadNumTv = (TextView) convertView.findViewById(R.id.tv_team_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeamInfo mTeamInfo = (TeamInfo) getItem(position);
        holder.teamNameTv.setText(mTeamInfo.getTeam_name());
        // Set in both branches, because a recycled row keeps the previous row's style.
        if ("1".equals(mTeamInfo.getActive_flg())) {
            holder.teamNameTv.setTypeface(null, Typeface.BOLD);
        } else {
            holder.teamNameTv.setTypeface(null, Typeface.NORMAL);
        }
        // An unread count of 0 hides the badge.
        if (mTeamInfo.getUnread_count() == 0) {
            holder.unReadNumTv.setVisibility(View.GONE);
        } else {
            holder.unReadNumTv.setVisibility(View.VISIBLE);
            holder.unReadNumTv.setText("" + mTeamInfo.getUnread_count());
        }
        return convertView;
    }

    class ViewHolder {
        TextView teamNameTv;
        TextView unReadNumTv;
    }
}
