/*
 * A focusable popup list sized to its content with a transparent background. Item clicks go to the
 * listener passed at construction, and the rows come from an adapter supplied later through
 * setmAdapter.
 */
package me.jalvator.thanks.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import me.jalvator.thanks.R;

public class SpinerPopWindow extends PopupWindow {

	private LayoutInflater inflater;
	private ListView mListView;
	private BaseAdapter mAdapter;

	public SpinerPopWindow(Context context, AdapterView.OnItemClickListener clickListener) {
		super(context);
		inflater = LayoutInflater.from(context);
		init(clickListener);
	}

	private void init(AdapterView.OnItemClickListener clickListener) {
		View view = inflater.inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 0x000000 has zero alpha, so the popup's background is fully transparent.
		ColorDrawable dw = new ColorDrawable(0x000000);
		setBackgroundDrawable(dw);

		mListView = (ListView) view.findViewById(R.id.listview);
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		mListView.setOnItemClickListener(clickListener);

	}

	/**
	 * Call only after construction, since it uses the list view created in init. It applies the
	 * adapter at once and replaces any earlier one.
	 */
	public void setmAdapter(BaseAdapter mAdapter) {
		this.mAdapter = mAdapter;
		mListView.setAdapter(mAdapter);
	}
}
