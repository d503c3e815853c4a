package me.jalvator.thanks.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import me.jalvator.thanks.R;

/**
 * The small "loading" box shown while a request or a file job runs. The content view is set at
 * construction, so setMsg works before and after show(). Touching outside closes it unless the
 * caller turns that off.
 */
public class LoadingDialog extends Dialog {

    private TextView mMsgTv;

    public LoadingDialog(Context context) {
        this(context, R.layout.dialog_loading_layout);
    }

    /**
     * A loading box of another layout; its message view is loading_msg_tv too.
     */
    protected LoadingDialog(Context context, int layoutId) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(layoutId);
        mMsgTv = (TextView) findViewById(R.id.loading_msg_tv);
    }

    /**
     * Replaces the default "読み込み中…" text.
     */
    public void setMsg(String msg) {
        mMsgTv.setText(msg);
    }
}
