package me.jalvator.thanks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jimi_wu.ptlrecyclerview.AutoLoad.AutoLoadViewCreator;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.RefreshViewCreator;

/**
 * The refresh header and the auto-load footer of the app's AutoLoadRecyclerView lists: a spinner
 * and a line of text that follow the pull and the load.
 */
public class DefaultHeaderAndFooterCreator {

    /**
     * "引っ張って更新" while pulling, "離して更新" once a release would refresh, a spinner with
     * "更新中…" while refreshing.
     */
    public static class DefaultRefreshHeaderCreator implements RefreshViewCreator {

        private ProgressBar mProgressBar;
        private TextView mTextTv;

        @Override
        public View getRefreshView(Context context, RecyclerView recyclerView) {
            View view = LayoutInflater.from(context).inflate(R.layout.refresh_header_layout, recyclerView, false);
            mProgressBar = (ProgressBar) view.findViewById(R.id.refresh_pb);
            mTextTv = (TextView) view.findViewById(R.id.refresh_tv);
            onStopRefresh();
            return view;
        }

        @Override
        public void onPull(int distance, boolean ready) {
            mProgressBar.setVisibility(View.GONE);
            mTextTv.setText(ready ? R.string.refresh_release : R.string.refresh_pull);
        }

        @Override
        public void onStartRefreshing() {
            mProgressBar.setVisibility(View.VISIBLE);
            mTextTv.setText(R.string.refreshing);
        }

        @Override
        public void onStopRefresh() {
            mProgressBar.setVisibility(View.GONE);
            mTextTv.setText(R.string.refresh_pull);
        }
    }

    /**
     * A spinner with "読み込み中…" while a page loads, "これ以上ありません" at the end of the list,
     * empty in between.
     */
    public static class DefaultAutoLoadFooterCreator implements AutoLoadViewCreator {

        private ProgressBar mProgressBar;
        private TextView mTextTv;

        @Override
        public View getLoadView(Context context, RecyclerView recyclerView) {
            View view = LayoutInflater.from(context).inflate(R.layout.auto_load_footer_layout, recyclerView, false);
            mProgressBar = (ProgressBar) view.findViewById(R.id.load_pb);
            mTextTv = (TextView) view.findViewById(R.id.load_tv);
            onStopLoad();
            return view;
        }

        @Override
        public void onStartLoad() {
            mProgressBar.setVisibility(View.VISIBLE);
            mTextTv.setText(R.string.loading);
        }

        @Override
        public void onStopLoad() {
            mProgressBar.setVisibility(View.GONE);
            mTextTv.setText("");
        }

        @Override
        public void onNoMore() {
            mProgressBar.setVisibility(View.GONE);
            mTextTv.setText(R.string.no_more);
        }
    }
}
