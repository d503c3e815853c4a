package com.jimi_wu.ptlrecyclerview.PullToRefresh;

/**
 * Stand-in for OnRefreshListener of the ptlrecyclerview library (com.jimi_wu), which no registry
 * this build uses serves. Told when the user released a pull far enough to refresh. The list keeps
 * its refresh header shown until completeRefresh is called.
 */
public interface OnRefreshListener {
    void onStartRefreshing();
}
