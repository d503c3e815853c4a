/*
 * Holds one page of thanks history entries, as ReceiveThanksInfo items, and the total page count.
 */
package me.jalvator.thanks.entity;

import java.util.ArrayList;

public class HistoryThanksList {
    /**
     * Null until set; total_page is stored separately and is not derived from this list.
     */
    private ArrayList<ReceiveThanksInfo> history_thanks_list;
    private int total_page;

    public ArrayList<ReceiveThanksInfo> getHistory_thanks_list() {
        return history_thanks_list;
    }

    public void setHistory_thanks_list(ArrayList<ReceiveThanksInfo> history_thanks_list) {
        this.history_thanks_list = history_thanks_list;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }
}
