package me.jalvator.thanks.entity;

/**
 * Result of team/get_team_list; list holds the member's teams.
 */
public class TeamInfoResult extends ListResult<TeamInfoList> {
}
