package com.jimi_wu.ptlrecyclerview.AutoLoad;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Part of the stand-in for the ptlrecyclerview library (com.jimi_wu), which no registry this build
 * uses serves. Makes the view shown in the load footer, below the last row, and shows the footer's
 * state (the app's DefaultHeaderAndFooterCreator implements it).
 */
public interface AutoLoadViewCreator {
    /** The view shown in the load footer. */
    View getLoadView(Context context, RecyclerView recyclerView);

    /** A load has started. */
    void onStartLoad();

    /** The load is over and more may follow. */
    void onStopLoad();

    /** There is nothing more to load. */
    void onNoMore();
}
