/*
 * Holds a member's point balance, lifetime received points, exchange status and exchange limit,
 * plus a flag and a message for when exchanging is blocked. It is Serializable, and all of its
 * accessors store and return values unchanged.
 */
package me.jalvator.thanks.entity;

import java.io.Serializable;

public class PointInfo implements Serializable {
    private int holding_points;
    private int total_receive_points;
    private int point_exchange_status;
    /**
     * Nothing in this class compares holding_points with point_exchange_limit.
     */
    private int point_exchange_limit;

    private int reached_exchange_limit;//ポイントが交換不可能なユーザのとき1にかわる
    /**
     * Carries the text that goes with reached_exchange_limit; the two are set separately, so the
     * message can be null while the flag is 1.
     */
    private String reached_exchange_limit_msg;

    public int getHolding_points() {
        return holding_points;
    }

    public void setHolding_points(int holding_points) {
        this.holding_points = holding_points;
    }

    public int getTotal_receive_points() {
        return total_receive_points;
    }

    public void setTotal_receive_points(int total_receive_points) {
        this.total_receive_points = total_receive_points;
    }

    public int getPoint_exchange_status() {
        return point_exchange_status;
    }

    public void setPoint_exchange_status(int point_exchange_status) {
        this.point_exchange_status = point_exchange_status;
    }

    public int getPoint_exchange_limit() {
        return point_exchange_limit;
    }

    public void setPoint_exchange_limit(int point_exchange_limit) {
        this.point_exchange_limit = point_exchange_limit;
    }

    public int getReached_exchange_limit() {
        return reached_exchange_limit;
    }

    public void setReached_exchange_limit(int reached_exchange_limit) {
        this.reached_exchange_limit = reached_exchange_limit;
    }

    public String getReached_exchange_limit_msg() {
        return reached_exchange_limit_msg;
    }

    public void setReached_exchange_limit_msg(String reached_exchange_limit_msg) {
        this.reached_exchange_limit_msg = reached_exchange_limit_msg;
    }
}
