/*
 * Records one past point exchange: when it happened, its status, the points used, the item and a
 * result description. The constructor fills all five fields at once, and the setters can replace
 * each of them afterwards.
 */
package me.jalvator.thanks.entity;

public class PointExchange {
    private String exchange_time;// 交換日時
    /**
     * An int status with no meaning assigned in this class; 0 is stored like any other value.
     */
    private int exchange_status;
    private int exchange_point;//交換ポイント
    private String exchange_item_name;// 交換商品
    private String exchange_result_detail;// 交換結果説明

    public String getExchange_time() {
        return exchange_time;
    }

    public void setExchange_time(String exchange_time) {
        this.exchange_time = exchange_time;
    }

    public int getExchange_status() {
        return exchange_status;
    }

    public void setExchange_status(int exchange_status) {
        this.exchange_status = exchange_status;
    }

    public int getExchange_point() {
        return exchange_point;
    }

    public void setExchange_point(int exchange_point) {
        this.exchange_point = exchange_point;
    }

    public String getExchange_item_name() {
        return exchange_item_name;
    }

    public void setExchange_item_name(String exchange_item_name) {
        this.exchange_item_name = exchange_item_name;
    }

    public String getExchange_result_detail() {
        return exchange_result_detail;
    }

    public void setExchange_result_detail(String exchange_result_detail) {
        this.exchange_result_detail = exchange_result_detail;
    }

    /**
     * Because this is the only constructor, Java supplies no implicit no-argument constructor, so
     * every instance needs all five values; the arguments are stored without checks, null strings
     * included.
     */
    public PointExchange(String exchange_time, int exchange_status, int exchange_point, String exchange_item_name, String exchange_result_detail) {
        this.exchange_time = exchange_time;
        this.exchange_status = exchange_status;
        this.exchange_point = exchange_point;
        this.exchange_item_name = exchange_item_name;
        this.exchange_result_detail = exchange_result_detail;
    }
}
