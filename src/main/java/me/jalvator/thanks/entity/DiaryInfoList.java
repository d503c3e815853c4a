/*
 * Carries one page of diary entries together with paging and point values for the same view. Each
 * field has its own getter and setter that store input unchanged with no checks, so the int fields
 * stay 0 and the list stays null until a setter runs. The list is stored and returned by
 * reference, so changes made through getDiary_list show up in this object.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class DiaryInfoList {
    /**
     * Null until setDiary_list is called, so code that iterates it has to handle that case.
     */
    private ArrayList<DiaryInfo> diary_list;
    /**
     * total_page and more_flg are stored as given; nothing here compares them with the list size
     * or with each other.
     */
    private int total_page;
    private int more_flg;
    private int point_status;
    private int point_exchange_status;
    private int holding_points;
    private int video_flg;
    private int add_note_flg;
    private int draft_cnt;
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

    public int getAdd_note_flg() {
        return add_note_flg;
    }

    public void setAdd_note_flg(int add_note_flg) {
        this.add_note_flg = add_note_flg;
    }

    public int getVideo_flg() {
        return video_flg;
    }

    public void setVideo_flg(int video_flg) {
        this.video_flg = video_flg;
    }

    public int getPoint_status() {
        return point_status;
    }

    public void setPoint_status(int point_status) {
        this.point_status = point_status;
    }

    public int getPoint_exchange_status() {
        return point_exchange_status;
    }

    public void setPoint_exchange_status(int point_exchange_status) {
        this.point_exchange_status = point_exchange_status;
    }

    public int getHolding_points() {
        return holding_points;
    }

    public void setHolding_points(int holding_points) {
        this.holding_points = holding_points;
    }

    public int getMore_flg() {
        return more_flg;
    }

    public void setMore_flg(int more_flg) {
        this.more_flg = more_flg;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public ArrayList<DiaryInfo> getDiary_list() {
        return diary_list;
    }

    public void setDiary_list(ArrayList<DiaryInfo> diary_list) {
        this.diary_list = diary_list;
    }

    public int getDraft_cnt() {
        return draft_cnt;
    }

    public void setDraft_cnt(int draft_cnt) {
        this.draft_cnt = draft_cnt;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of the fields. diary_list is printed through ArrayList.toString,
        // which prints each DiaryInfo through its own toString, or prints "null" when unset.
        // holding_sp_points and point_sp_flg do not appear in this text.
        return "DiaryInfoList{" +
                "diary_list=" + diary_list +
                ", total_page=" + total_page +
                ", more_flg=" + more_flg +
                ", point_status=" + point_status +
                ", point_exchange_status=" + point_exchange_status +
                ", holding_points=" + holding_points +
                ", video_flg=" + video_flg +
                ", add_note_flg=" + add_note_flg +
                ", draft_cnt=" + draft_cnt +
                '}';
    }
}
