/*
 * Orders ReceiveThanksInfo records newest first by comparing the values Utils.getTime derives from
 * each send_time.
 */
package me.jalvator.thanks.adapter;

import java.util.Comparator;

import me.jalvator.thanks.entity.ReceiveThanksInfo;
import me.jalvator.thanks.util.Utils;

public class SortComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments must be ReceiveThanksInfo, or the cast throws ClassCastException.
        ReceiveThanksInfo r1 = (ReceiveThanksInfo) lhs ;
        ReceiveThanksInfo r2 = (ReceiveThanksInfo) rhs;
        String time1 = r1.getSend_time();
        String time2 = r2.getSend_time();
        //时差对比，时间倒序
        return Utils.getTime(time2).compareTo(Utils.getTime(time1));
    }
}
