package com.zalvidor.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.shentu.commonlib.serice.STRouterUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.game.activity.STGameActivity;
import com.zalvidor.game.services.YidunService;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.flutter.FlutterUtil;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part for the tests: starts the screens as the app and Android do. */
final class AppHost {
    /**
     * Method channel name; it must match the one the app and Dart use.
     */
    static final String NATIVE = "com.zalvidor.shentu/native.to.flutter";
    static final String PLUGIN = "shentu_flutter_util";
    /**
     * Static, so games started in one test stay until stopGames destroys them.
     */
    private static final List<ActivityController<STGameActivity>> games = new ArrayList<>();

    static {
        // The served Bugly reports to its own server: point it at this machine instead.
        CrashReport.setServerUrl("http://127.0.0.1:1/");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen as the splash's confirm opens it, through the router. */
    static STMainActivity startMain() {
        // Uses the same router as the splash's confirm, with the Application as context.
        STRouterUtil.getRouter().openMainActivity(app());
        // Robolectric records started activities instead of launching them. The recorded intent
        // carries the cached-engine choice.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        STMainActivity main = Robolectric.buildActivity(STMainActivity.class, intent).setup().get();
        // Runs work posted during startup, such as SDK starts, before tests look.
        idle();
        // Cleared after main starts, so the next FileProvider lookup resolves roots in this test's
        // files folder.
        clearFileProviderRoots();
        return main;
    }

    /** FileProvider caches its roots statically, and each test has a new files folder. */
    static void clearFileProviderRoots() {
        try {
            // Reaches the library's private field by name. If that name changes, every caller
            // fails with AssertionError.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Dart's side of the cached engine that STMainActivity runs on. */
    static DartExecutor dart() {
        return FlutterUtil.getCachedEngine().getDartExecutor();
    }

    static DartExecutor.Reply call(String channel, String method, Object args) {
        DartExecutor.Reply reply = dart().dartCall(channel, method, args);
        // Idles so replies posted to the main looper arrive before the Reply is read.
        idle();
        return reply;
    }

    static String gameJson() throws Exception {
        // With no game.so property the value is null, and JSONObject.put with null drops the
        // "soPath" key. userInfo is JSON text nested as a string.
        return new JSONObject().put("soPath", System.getProperty("game.so")).put("wxAppId", "wx0001")
                .put("agentId", "7").put("userInfo", "{\"uid\":42}").put("stPoint", "300").toString();
    }

    /** STGameActivity as jumpToGame starts it; Android binds YidunService, so the host wires it here. */
    static STGameActivity startGame(Intent intent) {
        Intent bind = new Intent(app(), YidunService.class);
        // Robolectric does not bind services itself. Registering the binder for this component
        // makes the activity's bindService connect to it.
        IBinder binder = Robolectric.buildService(YidunService.class, bind).create().get().onBind(bind);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), YidunService.class), binder);
        intent.setComponent(new ComponentName(app(), STGameActivity.class));
        // setup runs create, start, resume and visible, as a real launch does.
        ActivityController<STGameActivity> game = Robolectric.buildActivity(STGameActivity.class, intent).setup();
        games.add(game);
        idle();
        return game.get();
    }

    /** Closes the game screens that this test started, as leaving the game does. */
    static void stopGames() {
        // Destroyed in start order, then forgotten so the next test starts empty.
        games.forEach(ActivityController::destroy);
        games.clear();
    }

    static STGameActivity startGame() throws Exception {
        // The extras that jumpToGame puts on its intent.
        return startGame(new Intent().putExtra("jsonData", gameJson()).putExtra("isEmulator", false)
                .putExtra("deviceId", "device-1"));
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        // Runs every main-looper task due now, including ones those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Static helpers only.
     */
    private AppHost() {
    }
}
