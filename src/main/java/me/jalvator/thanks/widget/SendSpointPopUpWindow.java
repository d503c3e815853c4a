/*
 * Drives an existing panel for choosing how many points to send. The balance is read from config
 * once, and the amount typed in the text field keeps spoint and the remaining-balance label in
 * step through a TextWatcher. Every path that changes the amount writes text to the field, so the
 * watcher's limit to the balance always applies. The add button raises the amount by 10 on each
 * release. Closing the panel swaps it for an external button and resets the amount to 10.
 * getSendSpoint reports 0 while the panel is hidden.
 */
package me.jalvator.thanks.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.jalvator.thanks.R;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.util.DigestUtils;

/**
 * Discription：Send points function popup window
 **/

public class SendSpointPopUpWindow {

    /**
     * Root of the panel. Each view below is looked up inside it, and its visibility decides what
     * getSendSpoint returns.
     */
    View vParent;
    Activity mActivity;
    /**
     * External button that setViewVisibilty shows exactly when the panel is hidden.
     */
    ImageButton IBtn_add_spointEx;
    ImageButton IBtn_add_spoint;
    TextView tv_spoint;
    TextView tv_show_spoint;
    TextView tv_thanks_send_title;
    EditText et_send_spoint;

    /**
     * Amount chosen to send, always written through the text field so the watcher keeps it at or
     * below the balance.
     */
    int spoint = 0;
    /**
     * Balance read from config once in initView. Later changes to the stored value are not picked
     * up.
     */
    int totalSpoint = 0;

    ImageView iv_close;

    RelativeLayout top_rLayout;
    View v_line;


    public SendSpointPopUpWindow(Activity activity, View parent, ImageButton IBtn_add_spointEx) {
        this.mActivity = activity;
        this.vParent = parent;
        this.IBtn_add_spointEx = IBtn_add_spointEx;
        initView();
    }


    void initView() {
        iv_close = (ImageView) vParent.findViewById(R.id.iv_close);
        tv_spoint = (TextView) vParent.findViewById(R.id.tv_spoint);
        et_send_spoint = (EditText) vParent.findViewById(R.id.et_send_spoint);
        tv_show_spoint = (TextView) vParent.findViewById(R.id.tv_show_spoint);
        IBtn_add_spoint = (ImageButton) vParent.findViewById(R.id.IBtn_add_spoint);
        tv_thanks_send_title = (TextView) vParent.findViewById(R.id.tv_thanks_send_title);
        top_rLayout = (RelativeLayout) vParent.findViewById(R.id.top_rLayout);
        v_line = vParent.findViewById(R.id.v_line);

        // The floating label stays hidden until the add button is first pressed.
        tv_show_spoint.setVisibility(View.INVISIBLE);
        iv_close.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);   // White Tint
        totalSpoint = ThanksApplication.getConfigInfo().getInt("key_sspoint");
        tv_spoint.setText(DigestUtils.formatString(totalSpoint));

        et_send_spoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text sets spoint to 0 and shows the full balance. A value above the
                // balance is rewritten to the balance, and that setText re-enters this callback.
                // Example: balance 25, typed 30 → text "25", remaining 0.
                if (s.length() != 0) {
                    spoint = Integer.valueOf(s.toString());
                    if (totalSpoint < spoint) {
                        et_send_spoint.setText(totalSpoint + "");
                        spoint = totalSpoint;
                    }
                    tv_spoint.setText(DigestUtils.formatString(totalSpoint - spoint));
                } else {
                    spoint = 0;
                    tv_spoint.setText(DigestUtils.formatString(totalSpoint));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The starting amount passes through the watcher. With a balance of 25 the label shows 15.
        // With a balance of 5 the field becomes "5" and the label shows 0.
        et_send_spoint.setText(10 + "");

        IBtn_add_spoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press the button shrinks to 80% and the floating label appears,
                        // shifted down 10 pixels. On release, or on any other action such as
                        // cancel, the button goes back to full size and the label moves up 10.
                        IBtn_add_spoint.setScaleX(0.8f);
                        IBtn_add_spoint.setScaleY(0.8f);

                        tv_show_spoint.setVisibility(View.VISIBLE);
                        tv_show_spoint.setTranslationY(10);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:
                        IBtn_add_spoint.setScaleX(1.0f);
                        IBtn_add_spoint.setScaleY(1.0f);
                        tv_show_spoint.setTranslationY(-10);
                        // For example, a release with spoint at 20 writes "30". If the balance is
                        // 25, the watcher rewrites the field to 25.
                        spoint = spoint + 10;
                        et_send_spoint.setText(spoint + "");
                        break;

                    default:
                        tv_show_spoint.setTranslationY(-10);
                        IBtn_add_spoint.setScaleX(1.0f);
                        IBtn_add_spoint.setScaleY(1.0f);
                        break;
                }

                // Returning false leaves the event unconsumed, so the button's normal handling
                // still runs.
                return false;
            }
        });


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewVisibilty(View.GONE);
                // With a balance of 5, writing "10" makes the watcher lower spoint to 5, so the
                // next line shows 5 - 5 = 0.
                spoint = 10;
                et_send_spoint.setText(spoint + "");
                tv_spoint.setText(DigestUtils.formatString(totalSpoint - spoint));
            }
        });

    }

    /**
     * The value goes through the text field, so the watcher may lower it to the balance.
     */
    public void setSpoint(int spoint) {
        this.spoint = spoint;
        et_send_spoint.setText(spoint + "");
    }

    public void setViewVisibilty(int isVisible) {
        // Only GONE hides the panel. Any other value, INVISIBLE included, shows it and hides the
        // external button.
        if (isVisible == View.GONE) {
            vParent.setVisibility(View.GONE);
            IBtn_add_spointEx.setVisibility(View.VISIBLE);
        } else {
            vParent.setVisibility(View.VISIBLE);
            IBtn_add_spointEx.setVisibility(View.GONE);
        }

    }


    /**
     * A hidden panel sends nothing, whatever amount was last chosen.
     */
    public int getSendSpoint() {
        if (vParent.getVisibility() == View.GONE) {
            return 0;
        } else {
            return spoint;
        }
    }


    public void setTheme(int color) {
        IBtn_add_spoint.setColorFilter(color, PorterDuff.Mode.SRC_IN);   // Team Theme Color
        tv_show_spoint.setTextColor(color);   // Team Theme Color
        tv_thanks_send_title.setTextColor(color);
        v_line.setBackgroundColor(color);
        IBtn_add_spointEx.setColorFilter(color, PorterDuff.Mode.SRC_IN);   // Team Theme Color
        // The header's background is cast to GradientDrawable and recolored in place, so that
        // layout must use a GradientDrawable background.
        GradientDrawable d = (GradientDrawable) top_rLayout.getBackground();
        d.setColor(color);
    }
}
