package com.jimi_wu.ptlrecyclerview.PullToRefresh;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Part of the stand-in for the ptlrecyclerview library (com.jimi_wu), which no registry this build
 * uses serves. Makes the view shown in the refresh header and follows the pull (the app's
 * DefaultHeaderAndFooterCreator implements it). A release with the header pulled to at least the
 * view's own height starts a refresh.
 */
public interface RefreshViewCreator {
    /** The view shown at the bottom of the refresh header. */
    View getRefreshView(Context context, RecyclerView recyclerView);

    /**
     * The header is pulled down to distance px; ready tells whether a release now would refresh.
     */
    void onPull(int distance, boolean ready);

    /** The refresh has started: the header stays shown until completeRefresh. */
    void onStartRefreshing();

    /** The refresh is over (or the pull was given up): the header is hidden. */
    void onStopRefresh();
}
