/*
 * Prints rather than asserts. The only failures come from exceptions, such as a missing dialog
 * view, or an intent or component that is absent when a step reads it.
 */
package com.zalvidor.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.splash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: mvn -q test -Dtest=LaunchApp. Runs the app as Android would (the application from
 * the manifest, then the launcher activity), prints the consent dialog, presses confirm and prints
 * which activity is then running.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Application app = AppHost.app();
        say("application " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        // The launch intent comes from the package manager, as a launcher would get it, so the
        // splash activity built below is the one the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(activity(launch), launch).setup().get();
        say("running " + splash.getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_permission_content);
        say("dialog: " + content.getText());
        Spanned text = (Spanned) content.getText();
        // Clicking each clickable span in the consent text starts an activity.
        // getNextStartedActivity removes that intent from the queue, so the intent read after the
        // confirm click below is the confirm click's own.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
            say("  link " + text.subSequence(text.getSpanStart(link), text.getSpanEnd(link))
                    + " -> " + shadowOf(splash).getNextStartedActivity().getData());
        }
        TextView cancel = dialog.findViewById(R.id.btn_permission_cancel);
        TextView confirm = dialog.findViewById(R.id.btn_permission_confirm);
        say("buttons: [" + cancel.getText() + "] [" + confirm.getText() + "]");
        say("press [" + confirm.getText() + "]");
        confirm.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next activity is built from the component class in the intent that confirm started.
        Activity main = Robolectric.buildActivity(activity(next), next).setup().get();
        say("splash finished: " + splash.isFinishing());
        // The answer comes through the cached Flutter engine, so that engine must exist by the
        // time the main activity has been set up.
        say("running " + main.getClass().getName() + ", channel com.zalvidor.shentu/native.to.flutter answers getSTJsonData: "
                + FlutterUtil.getCachedEngine().getDartExecutor()
                        .dartCall("com.zalvidor.shentu/native.to.flutter", "getSTJsonData", null).getValue());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activity(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, and an intent with no explicit component throws here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }
}
