/*
 * Groups one diary entry with the thanks it received and the point totals shown alongside them.
 * Fields are read and set through plain accessors with no checks, so the object fields stay null
 * and the int fields stay 0 until set.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class DiaryThanksList {
    /**
     * A single DiaryInfo, unlike DiaryInfoList, which holds many; no code here links the thanks in
     * diary_thanks_list to it.
     */
    private DiaryInfo diary_info;
    private ArrayList<DiaryThanksInfo> diary_thanks_list;
    /**
     * Stored as given, not computed from the point values in diary_thanks_list.
     */
    private int receive_point_sum;
    private int receive_point_sum_show_flg;//receive_point_sumの表示フラグ
    private int holding_sp_points;// SP日記保有ポイント
    private int point_sp_flg;// SP日記利用権

    public int getPoint_sp_flg() {
        return point_sp_flg;
    }

    public void setPoint_sp_flg(int point_sp_flg) {
        this.point_sp_flg = point_sp_flg;
    }

    public int getHolding_sp_points() {
        return holding_sp_points;
    }

    public void setHolding_sp_points(int holding_sp_points) {
        this.holding_sp_points = holding_sp_points;
    }

    public int getReceive_point_sum_show_flg() {
        return receive_point_sum_show_flg;
    }

    public void setReceive_point_sum_show_flg(int receive_point_sum_show_flg) {
        this.receive_point_sum_show_flg = receive_point_sum_show_flg;
    }

    public int getReceive_point_sum() {
        return receive_point_sum;
    }

    public void setReceive_point_sum(int receive_point_sum) {
        this.receive_point_sum = receive_point_sum;
    }

    public ArrayList<DiaryThanksInfo> getDiary_thanks_list() {
        return diary_thanks_list;
    }

    public void setDiary_thanks_list(ArrayList<DiaryThanksInfo> diary_thanks_list) {
        this.diary_thanks_list = diary_thanks_list;
    }

    public DiaryInfo getDiary_info() {
        return diary_info;
    }

    public void setDiary_info(DiaryInfo diary_info) {
        this.diary_info = diary_info;
    }
}
