/*
 * Shows a dialog anchored to the bottom of the screen, as wide as the display, with a transparent
 * background and a custom layout. It offers two choices. The reporting choice closes the dialog
 * and opens WebFragmentActivity with a fixed form address and a localized title. The cancel choice
 * only closes the dialog.
 */
package me.jalvator.thanks.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import me.jalvator.thanks.R;
import me.jalvator.thanks.activity.WebFragmentActivity;

public class ReportingComplaintsDialog {

    public static void CreateReportingDialog(final Activity mContext) {

        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // The window content is replaced after show(), because AlertDialog installs its own
        // content when first shown.
        dialog.show();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_reportint_complaints_layout);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Using the display width makes the bottom sheet span the full screen.
        lp.width = display.getWidth();
        window.setAttributes(lp);

        TextView reportingTv = (TextView) window.findViewById(R.id.reporting_complaints_tv);
        TextView cancelTv = (TextView) window.findViewById(R.id.cancel_tv);


        reportingTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The activity passed in is both the Intent's context and the source of the title
                // string.
                Intent intent = new Intent(mContext, WebFragmentActivity.class);
                intent.putExtra("url", "https://tayori.com/form/YOUR_FORM_ID");
                intent.putExtra("title", mContext.getString(R.string.consultation));
                mContext.startActivity(intent);

            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }
}
