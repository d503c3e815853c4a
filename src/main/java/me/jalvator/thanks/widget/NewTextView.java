/*
 * A TextView that cannot be edited, hides the soft keyboard whenever a touch is released, fires
 * ClickableSpan links itself and delays each single tap by the double-tap timeout so it can tell
 * single taps from double taps. onTouchEvent first passes the event to handleLinkMovementMethod,
 * which records link presses in mLastActionDownTime and isLink. It then counts releases in
 * clickCount. A delayed runnable on the main-looper handler reads clickCount and isLink, calls the
 * registered listener's oneClick for a single tap on plain text, and resets the shared state.
 * Because link handling runs before the count, isLink is already set when the runnable checks it.
 */
package me.jalvator.thanks.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import me.jalvator.thanks.log.KLog;

/*
* Discription：自定义TextView,主要功能是处理单击和双击事件
* 单击的响应时间是双击超过敏感时间后判定为单击，这里的处理结果是延迟了双击敏感时间。
*/
public class NewTextView extends TextView {

    /**
     * Time of the last ACTION_DOWN that landed on a link. It stays -1 until one does, and each
     * link ACTION_UP compares against it to tell a tap from a long press.
     */
    private long mLastActionDownTime = -1;
    OnClickListener cMOnClickListener;
    /**
     * Number of ACTION_UPs seen since the last delayed check ran. The delayed runnable sets it
     * back to 0.
     */
    int clickCount = 0;
    /**
     * Main-looper handler that carries the delayed tap check and, on API 24 and above, every
     * post() call.
     */
    Handler handler;
    Context mcotext;
    /**
     * Copy of the last value passed to setEnabled. It is false until setEnabled is called, which
     * makes onAttachedToWindow skip its toggle.
     */
    boolean mEnabled;
    /**
     * Set when an ACTION_UP fired a link, so the pending single-tap check does not also call
     * oneClick. The runnable clears it.
     */
    boolean isLink = false;

    public NewTextView(Context context) {
        super(context);
        setCloseMethod(context);
    }

    public NewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCloseMethod(context);
    }

    public NewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCloseMethod(context);
    }

    /**
     * Called from every constructor. It creates the handler before any touch can post to it and
     * installs a touch listener that closes the keyboard on release. Clearing the key listener
     * stops key input from changing the text.
     */
    void setCloseMethod(Context context) {
        handler = new Handler(Looper.getMainLooper());
        mcotext = context;
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager inputMethodManager = (InputMethodManager) mcotext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                // The listener calls this view's own onTouchEvent and returns its result, so link
                // handling and tap counting still run.
                return NewTextView.this.onTouchEvent(event);
            }
        });
        setKeyListener(null);
    }

    /**
     * After this is called, a long press switches on text selection. Returning false leaves the
     * long click unconsumed, so the default long-press handling still runs.
     */
    public void setWebText() {

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                KLog.e("textview setOnLongClickListener");
                NewTextView.this.setTextIsSelectable(true);
                return false;
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Links are handled before super.onTouchEvent and before the tap count, so isLink is
        // already set when the delayed check reads it.
        if (getText() instanceof Spannable) {
            handleLinkMovementMethod(this, (Spannable) getText(), event);
        }
        boolean result = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            clickCount++;
            //这里单击事件不是立刻响应的，有一定的延迟时间
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickCount == 1) {
                        KLog.e("OneTap");
                        if (cMOnClickListener != null && !isLink) {
                            cMOnClickListener.oneClick();
                        }
                    } else if (clickCount == 2) {
                        //如果想处理双击事件, 代码可以放到这个位置
                        KLog.e("DoubleTap");
                    }
                    // This drops every pending callback on the handler, including runnables queued
                    // through post() on API 24 and above.
                    handler.removeCallbacksAndMessages(null);
                    clickCount = 0;
                    isLink = false;
                }
            }, ViewConfiguration.getDoubleTapTimeout());
        }

        return result;
    }


    /**
     * Maps the touch point to a character offset in the layout and looks for a ClickableSpan
     * there. On press it selects the span and stores the time. On a release within the long-press
     * timeout it fires the first span and sets isLink. Every path returns false, and onTouchEvent
     * ignores the result.
     */
    private boolean handleLinkMovementMethod(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Total padding is subtracted so the coordinates are relative to the text layout and
            // not to the view.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Any spans that cover the offset are found, but only links[0] is used when several
            // overlap.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {

                    long actionUpTime = System.currentTimeMillis();
                    KLog.e("actionUpTime=" + actionUpTime + " mLastActionDownTime=" + mLastActionDownTime + " ViewConfiguration.getLongPressTimeout()=" + ViewConfiguration.getLongPressTimeout());
                    //用MotionEvent ACTION_UP和ACTION_DOWN时间差值判断是否是长按事件
                    if (actionUpTime - mLastActionDownTime > ViewConfiguration.getLongPressTimeout()) {
                        KLog.e("return false;");
                        return false; //返回false，表示长按事件可以继续响应下去。
                    } else {
                        KLog.e("return true");
                        links[0].onClick(widget);
                        isLink = true;
                        Selection.removeSelection(buffer);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // The link's whole range is highlighted while the finger is down. The
                    // selection is removed when the link fires.
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));

                    mLastActionDownTime = System.currentTimeMillis();
                }
            }

            //返回false,方便不影响长按事件响应
            return false;
        }
        return false;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // When mEnabled is true, the view is turned off and back on through super after it is
            // attached. When mEnabled is false, nothing is done.
            if (!mEnabled) {
                return;
            }
            super.setEnabled(false);
            super.setEnabled(mEnabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setEnabled(boolean isEnable) {
        // The value is stored before super is called, so onAttachedToWindow sees the latest state.
        mEnabled = isEnable;
        super.setEnabled(isEnable);
    }

    public interface OnClickListener {

        /**
         * Called only by the delayed tap check, and only when one release occurred in the window
         * and it was not on a link.
         */
        void oneClick();

        void doubleClick();
    }

    public void setcMOnClickListener(OnClickListener cMOnClickListener) {
        this.cMOnClickListener = cMOnClickListener;
    }

    @Override
    public boolean post(Runnable action) {

        // On API 24 and above, the runnable goes to the main-looper handler instead of View.post,
        // and the result is always true.
        if (Build.VERSION.SDK_INT >= 24) {
            handler.post(action);
            return true;
        } else {
            return super.post(action);
        }
    }

    @Override
    public boolean performLongClick() {
        boolean result = super.performLongClick();
        KLog.e("performLongClick 11 result=" + result);
        return result;
    }

    @Override
    protected boolean getDefaultEditable() {
        // Makes the text not editable by default.
        return false;
    }
}
