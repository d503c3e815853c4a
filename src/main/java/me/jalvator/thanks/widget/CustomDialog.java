package me.jalvator.thanks.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog for the app's own dialog layouts: the caller sets the content view, the theme
 * (R.style.DialogStyle) gives the window its look.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
