package me.jalvator.thanks.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to px, rounded: 5 dp at density 3.0 gives 15 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
