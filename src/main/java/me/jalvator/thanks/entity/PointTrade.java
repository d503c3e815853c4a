/*
 * Holds point totals for one summary_date, split by source. Each total is stored as given, so
 * total_receive_points is not computed from the per-source values.
 */
package me.jalvator.thanks.entity;

public class PointTrade {
    /**
     * The date is kept as unparsed text.
     */
    private String summary_date;
    private int total_receive_points;
    /**
     * total_points_by_diary and total_points_by_send are Strings while the other totals are ints,
     * so summing them needs parsing first.
     */
    private String total_points_by_diary;
    private int total_points_by_sp;   // 日記SPポイント
    private String total_points_by_send;
    /**
     * Defaults to 0, like the other int totals, until its setter runs.
     */
    private int total_points_by_receive;

    public int getTotal_points_by_sp() {
        return total_points_by_sp;
    }

    public void setTotal_points_by_sp(int total_points_by_sp) {
        this.total_points_by_sp = total_points_by_sp;
    }

    public String getSummary_date() {
        return summary_date;
    }

    public void setSummary_date(String summary_date) {
        this.summary_date = summary_date;
    }

    public int getTotal_receive_points() {
        return total_receive_points;
    }

    public void setTotal_receive_points(int total_receive_points) {
        this.total_receive_points = total_receive_points;
    }

    public int getTotal_points_by_receive() {
        return total_points_by_receive;
    }

    public void setTotal_points_by_receive(int total_points_by_receive) {
        this.total_points_by_receive = total_points_by_receive;
    }

    public String getTotal_points_by_send() {
        return total_points_by_send;
    }

    public void setTotal_points_by_send(String total_points_by_send) {
        this.total_points_by_send = total_points_by_send;
    }

    public String getTotal_points_by_diary() {
        return total_points_by_diary;
    }

    public void setTotal_points_by_diary(String total_points_by_diary) {
        this.total_points_by_diary = total_points_by_diary;
    }
}
