package me.jalvator.thanks.recycleview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.jalvator.thanks.log.KLog;

/**
 * A vertical LinearLayoutManager for the lists whose data is replaced while a refresh or an
 * auto-load is running. RecyclerView then may find its cached positions out of step with the
 * adapter and throw IndexOutOfBoundsException ("Inconsistency detected") from the layout pass;
 * that layout pass is skipped and the next one lays out the new data.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            KLog.e("WrapContentLinearLayoutManager onLayoutChildren " + e.getMessage());
        }
    }
}
