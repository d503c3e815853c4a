package me.jalvator.thanks.entity;

import java.util.ArrayList;

/**
 * Result of thanks/get_ranking_list; list holds the ranking rows (a JSON array).
 */
public class RankingResult extends ListResult<ArrayList<RankingInfo>> {
}
