/*
 * Holds the list of TeamInfo entries; the getter returns the stored list itself, so changes made
 * through it affect this object.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class TeamInfoList {

	private ArrayList<TeamInfo> team_list;


	public ArrayList<TeamInfo> getTeam_list() {
		return team_list;
	}

	public void setTeam_list(ArrayList<TeamInfo> team_list) {
		this.team_list = team_list;
	}

}
