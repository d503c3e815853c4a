package me.jalvator.thanks.entity;

import java.util.ArrayList;

/**
 * Result of members/status_chk and common/version_chk; list holds the member's status
 * (status_chk only; a JSON array).
 */
public class ChkStatusResult extends ListResult<ArrayList<ChkStatus>> {
}
