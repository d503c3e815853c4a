package com.jimi_wu.ptlrecyclerview.AutoLoad;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.IdentityHashMap;

/**
 * Stand-in for AutoLoadAdapter of the ptlrecyclerview library (com.jimi_wu), which no registry
 * this build uses serves. Wraps the adapter given to AutoLoadRecyclerView.setAdapter as: the
 * refresh header (row 0), the wrapped rows, the list's footer views, the load footer (last row).
 * The app reports its changes to this wrapper (list.getAdapter().notify…); the wrapped adapter
 * is never notified, so nothing listens to it.
 */
public class AutoLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REFRESH = Integer.MIN_VALUE;
    private static final int TYPE_LOAD = Integer.MIN_VALUE + 1;
    private static final int TYPE_FOOTER_FIRST = Integer.MIN_VALUE + 2;

    private final AutoLoadRecyclerView mRecyclerView;
    private final RecyclerView.Adapter mAdapter;
    /** Each footer view keeps one view type, so a recycled holder never shows another view. */
    private final IdentityHashMap<View, Integer> mFooterTypes = new IdentityHashMap<>();

    AutoLoadAdapter(AutoLoadRecyclerView recyclerView, RecyclerView.Adapter adapter) {
        mRecyclerView = recyclerView;
        mAdapter = adapter;
    }

    /** Rows before the wrapped adapter's first row: the refresh header. */
    public int getHeadersCount() {
        return 1;
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + mAdapter.getItemCount() + mRecyclerView.mFooterViews.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_REFRESH;
        }
        int inner = position - getHeadersCount();
        if (inner < mAdapter.getItemCount()) {
            return mAdapter.getItemViewType(inner);
        }
        int footer = inner - mAdapter.getItemCount();
        if (footer < mRecyclerView.mFooterViews.size()) {
            View view = mRecyclerView.mFooterViews.get(footer);
            Integer type = mFooterTypes.get(view);
            if (type == null) {
                type = TYPE_FOOTER_FIRST + mFooterTypes.size();
                mFooterTypes.put(view, type);
            }
            return type;
        }
        return TYPE_LOAD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REFRESH) {
            return new FixedHolder(mRecyclerView.mRefreshContainer);
        }
        if (viewType == TYPE_LOAD) {
            return new FixedHolder(mRecyclerView.mLoadContainer);
        }
        for (View view : mFooterTypes.keySet()) {
            if (mFooterTypes.get(view) == viewType) {
                return new FixedHolder(view);
            }
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_LOAD) {
            // The footer shows only under rows that more can be loaded for.
            mRecyclerView.mLoadContainer.setVisibility(mRecyclerView.mOnLoadListener != null
                    && mAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            mRecyclerView.postCheckLoad();
            return;
        }
        if (holder instanceof FixedHolder) {
            return;
        }
        final int inner = position - getHeadersCount();
        mAdapter.onBindViewHolder(holder, inner);
        if (mRecyclerView.mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecyclerView.mOnItemClickListener.OnItemClick(inner);
                }
            });
        }
    }

    /** Holds one of the list's own views: the refresh header, a footer view or the load footer. */
    static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }
}
