/*
 * Robolectric tests that start the app from its launcher intent and follow the splash's consent
 * dialog. The confirm test checks the dialog's links, then presses confirm: the splash must finish
 * and start STMainActivity, which is then built from that intent. The cancel test checks that the
 * splash finishes and starts nothing.
 */
package com.zalvidor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.splash.R;
import com.zalvidor.splash.STSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Launch, the consent dialog, confirm opens the main screen, cancel closes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Reading the launcher intent from the package manager fails the test if the manifest's
     * launcher is not the splash; setup() drives the activity to resumed and visible.
     */
    private STSplashActivity launch() {
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        assertEquals(STSplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(STSplashActivity.class, launch).setup().get();
    }

    @Test
    public void confirmOpensTheMainScreenOnTheCachedEngine() {
        STSplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_permission_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly three links are expected, and index 1, the second, must span the privacy title
        // and open the privacy page.
        assertEquals(3, links.length);
        links[1].onClick(content);
        assertEquals("《隐私协议》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        assertEquals("https://example.com/privacy.html", AppHost.nextStarted(splash).getDataString());

        dialog.findViewById(R.id.btn_permission_confirm).performClick();
        Intent next = AppHost.nextStarted(splash);
        assertEquals(STMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The main screen is built from the exact intent the splash started; if that intent names
        // an engine absent from FlutterEngineCache, onCreate throws.
        Robolectric.buildActivity(STMainActivity.class, next).setup();
        assertEquals("", AppHost.call(AppHost.NATIVE, "getGameLoginPwd", null).getValue());
    }

    @Test
    public void cancelClosesWithoutOpeningAnything() {
        STSplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_permission_cancel).performClick();
        assertTrue(splash.isFinishing());
        // Null here means no activity was started at all.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
