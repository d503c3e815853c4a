/*
 * Click handler that keeps the inherited navigation and makes acceptSpPoint, complain and
 * shareOther do nothing.
 */
package me.jalvator.thanks.adapter;

import me.jalvator.thanks.entity.DiaryInfo;

public class DiaryListClickHanderNoEdit extends DiaryListClickHander {


    @Override
    public void acceptSpPoint(DiaryInfo info) {
    }

    @Override
    public void complain(DiaryInfo info) {
    }

    @Override
    public void shareOther(DiaryInfo info) {
    }
}
