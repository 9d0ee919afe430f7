package com.shentu.commonlib.utils;

import android.app.Activity;
import android.view.View;

/** Keeps an activity full screen: hides the status and navigation bars in immersive sticky mode. */
public class NavigationBar {
    private final Activity activity;

    public NavigationBar(Activity activity) {
        this.activity = activity;
    }

    /** Hides the system bars again whenever the window gains focus. */
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus leaves the flags as they are.
        if (!hasFocus) {
            return;
        }
        // Applied again on every focus gain, since the system can clear them while focus is away.
        // The LAYOUT_ flags keep content laid out behind the bars, so it does not jump when a
        // swipe shows them.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
