package com.shentu.commonlib.utils;

import android.content.Context;

/**
 * Screen size and unit helpers.
 */
public class ScreenUtil {
    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        // Width in the current orientation, so it changes on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp converted to pixels with the screen density, rounded. */
    public static int dp2px(Context context, float dp) {
        // At density 2.75, 10dp is 27.5, which rounds to 28px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
