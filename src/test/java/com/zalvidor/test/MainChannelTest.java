/*
 * Tests STMainActivity's native.to.flutter channel by calling it the way Dart would through
 * AppHost.call and reading each Reply. Calls the native side sends back to Dart are checked on the
 * last entry in AppHost.dart()'s sent calls. Installing packages through the shadow package
 * manager turns the installed checks for WeChat, QQ and other apps to true, and the intents
 * started in response are read from the application's started-activity queue.
 */
package com.zalvidor.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.shentu.fengqist1.wxapi.WXEntryActivity;

import io.flutter.embedding.engine.dart.DartExecutor.Reply;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** STMainActivity and its channel native.to.flutter. */
@RunWith(RobolectricTestRunner.class)
public class MainChannelTest {
    /**
     * The answer bitLibOneKeyLogin gives when one-key login cannot run, as the tests below show
     * before init and on an emulator.
     */
    private static final Map<String, Integer> NO_LOGIN = Map.of("resultCode", 9999999);

    private static Reply call(String method, Object args) {
        return AppHost.call(AppHost.NATIVE, method, args);
    }

    private static Object value(String method, Object args) {
        return call(method, args).getValue();
    }

    /**
     * A single signature is set so that code reading the package's signatures finds one.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[] {new Signature("01")};
        shadowOf(AppHost.app().getPackageManager()).installPackage(info);
    }

    /**
     * Only the last sent call is compared; earlier calls are ignored.
     */
    private static void assertSent(String method, Map<String, String> args) {
        var sent = AppHost.dart().getSentCalls();
        var last = sent.get(sent.size() - 1);
        assertEquals(method, last.call.method);
        assertEquals(args, last.call.arguments);
    }

    /**
     * Removes and returns the next started activity, or null when none was started.
     */
    private static Intent started() {
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void startInitLifecycleAndPermissionsReachTheDelegates() {
        List<String> seen = new ArrayList<>();
        // The probe is registered before startMain, so it sees init and the first resume.
        // Permission results are recorded as the request code followed by the first permission, so
        // code 5 and "p" give "5p".
        SDKManager.getInstance().register("probe", new IThirdSDKDelegate(AppHost.app()) {
            protected void preInit(Context c, String... p) {}
            protected boolean isCanInit() { return true; }
            public void init(Context c) { isInitSuccess = true; seen.add("init"); }
            public void onEvent(Context c, SDKEvent e, String... a) {}
            public void onRequestPermissionsResult(Activity a, int code, String[] p, int[] r) { seen.add(code + p[0]); }
            public void onActivityLifeCycleEvent(Context c, Lifecycle.Event e, Object... a) { seen.add(e.name()); }
        });
        try {
            STMainActivity main = AppHost.startMain();
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
            main.onRequestPermissionsResult(5, new String[] {"p"}, new int[] {0});
            AppHost.idle();
            assertEquals(List.of("init", "ON_RESUME", "ON_PAUSE", "ON_RESUME", "5p"), seen);
        } finally {
            // Registering null under the same name replaces the probe whether or not the
            // assertions pass.
            SDKManager.getInstance().register("probe", null);
        }
    }

    @Test // without init or WeChat the answers are false
    public void wechatLoginAnswerReachesDart() {
        AppHost.startMain();
        assertEquals(false, value("wechatHasInstalled", null));
        assertEquals(false, value("wechatLogin", null));
        // initWechat answers an empty string, and until a WeChat package is installed the
        // installed check stays false.
        assertEquals("", value("initWechat", "wx0001"));
        assertEquals(false, value("wechatHasInstalled", null));
        install("com.tencent.mm");
        assertEquals(true, value("wechatHasInstalled", null));
        // Login now starts WeChat's entry activity with a SendAuth request of scope
        // snsapi_userinfo, and the response's code goes back to Dart as authCode with code "0".
        assertEquals(true, value("wechatLogin", null));
        Intent req = started();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", req.getComponent().getClassName());
        assertEquals("snsapi_userinfo", new SendAuth.Req(req.getExtras()).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-1";
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
        AppHost.idle();
        assertSent("WechatLoginCallBack", Map.of("code", "0", "authCode", "auth-1"));
    }

    @Test // a missing file or argument
    public void filesAnswerFromTheFileSystem() throws Exception {
        STMainActivity main = AppHost.startMain();
        File file = new File(main.getFilesDir(), "shot.png");
        file.createNewFile();
        // A scan broadcast goes out carrying the file's path, and its action and path are checked
        // together. A missing file answers false, and a null argument is reported as a channel
        // error.
        assertEquals(true, value("notifyMediaToScanFiles", file.getPath()));
        var sent = shadowOf(AppHost.app()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE + file, scan.getAction() + scan.getData().getPath());
        assertEquals(false, value("notifyMediaToScanFiles", file + "x"));
        assertTrue(call("notifyMediaToScanFiles", null).isError());
        assertEquals(main.getExternalFilesDir(null).toString(), value("getExternalStorageDirectory", null));
    }

    @Test // missing files and packages
    public void packagesAnswerFromThePackageManager() throws Exception {
        STMainActivity main = AppHost.startMain();
        File apk = new File(main.getFilesDir(), "game.apk");
        apk.createNewFile();
        // The installer gets the file through the app's provider content URI with the APK MIME
        // type, not through a file path.
        assertEquals(true, value("installApp", apk.getPath()));
        Intent in = started();
        assertEquals("content://com.zalvidor.shentu.fengqist1.provider/files/game.apk application/vnd.android.package-archive",
                in.getDataString() + " " + in.getType());
        assertEquals(false, value("installApp", apk + "x"));
        String pkg = main.getPackageName();
        // The app's own package file matches its package name and answers true. The empty game.apk
        // answers false.
        assertEquals(true, value("isApkFileCanInstall", Map.of("packageName", pkg, "filePath", main.getPackageResourcePath())));
        assertEquals(false, value("isApkFileCanInstall", Map.of("packageName", pkg, "filePath", apk.getPath())));
        assertEquals(true, value("checkAppInstalled", pkg));
        assertEquals(false, value("checkAppInstalled", "no.such"));
        assertEquals(false, value("uninstallApp", "no.such"));
        install("com.other");
        assertEquals(true, value("uninstallApp", "com.other"));
        in = started();
        assertEquals(Intent.ACTION_DELETE + "package:com.other", in.getAction() + in.getData());
        // open3DGame starts STSplashActivity inside the named package and passes gameData on as
        // the accountInfo extra.
        call("open3DGame", Map.of("packageName", "com.other", "gameData", "{}"));
        in = started();
        assertEquals("com.other/com.zalvidor.splash.STSplashActivity{}", in.getComponent().flattenToString() + in.getStringExtra("accountInfo"));
    }

    @Test
    public void qqOpensOnlyWhenInstalled() {
        AppHost.startMain();
        // Both answers stay false until a package named com.tencent.mobileqq is installed.
        assertEquals(false, value("joinQQGroup", "k1"));
        assertEquals(false, value("openQQ", "mqqwpa://im"));
        install("com.tencent.mobileqq");
        assertEquals(true, value("joinQQGroup", "k1"));
        assertTrue(started().getDataString().endsWith("%26k%3Dk1"));
        assertEquals(true, value("openQQ", "mqqwpa://im"));
        assertEquals("mqqwpa://im", started().getDataString());
    }

    @Test
    public void dataAnswersFromTheApp() throws Exception {
        STMainActivity main = AppHost.startMain();
        // The invite icon comes back as encoded image bytes that decode to a bitmap 48 pixels
        // wide.
        byte[] png = (byte[]) value("getInviteIcon", null);
        assertEquals(48, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        // The private humeSDKChannel field on the application is set by reflection, and
        // getHumeChannel returns that value.
        Field hume = main.getApplication().getClass().getDeclaredField("humeSDKChannel");
        hume.setAccessible(true);
        hume.set(main.getApplication(), "hume-7");
        assertEquals("hume-7", value("getHumeChannel", null));
        assertTrue(((String) value("getSTJsonData", null)).contains("https://example.com/sdk.html"));
        assertEquals("", value("getOpenInstallChannel", null));
        // getUuidForDevice answers with the ANDROID_ID setting.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
        assertEquals("dev-9", value("getUuidForDevice", null));
        assertEquals(false, value("isEmulator", null));
    }

    @Test // the emulator check's MainEvent
    public void emulatorCheckAnswersAndSkipsOneKeyLogin() {
        // Set before startMain, this fingerprint makes isEmulator true. One-key login then answers
        // NO_LOGIN even after init.
        ShadowBuild.setFingerprint("generic/sdk/x");
        AppHost.startMain();
        assertEquals(true, value("isEmulator", null));
        call("initBitLibOneKey", "key");
        assertEquals(NO_LOGIN, value("bitLibOneKeyLogin", null));
    }

    @Test
    public void reportsReachTheDelegates() {
        AppHost.startMain();
        MobclickAgent.CALLS.clear();
        call("reportLogin", "u1");
        call("reportRegister", "u2");
        // reportLogin produces two MobclickAgent calls, the login event and a profile sign-in,
        // while reportRegister produces one.
        assertEquals(List.of("onEventObject __login {userid=u1}", "onProfileSignIn u1", "onEventObject __register {userid=u2}"), MobclickAgent.CALLS);
    }

    @Test // not initialised
    public void oneKeyLoginAndItsCallback() throws Exception {
        AppHost.startMain();
        // Before init it answers NO_LOGIN at once. After init the answer arrives later, so the
        // loop polls up to 100 times at 20 ms, about 2 seconds, and runs the looper each time.
        assertEquals(NO_LOGIN, value("bitLibOneKeyLogin", null));
        call("initBitLibOneKey", "key");
        Reply reply = call("bitLibOneKeyLogin", null);
        for (int i = 0; i < 100 && reply.getCount() == 0; i++) {
            Thread.sleep(20);
            AppHost.idle();
        }
        assertEquals(1, ((Map<?, ?>) reply.getValue()).get("resultCode"));
        // The broadcast calls the Dart method named in callbackFunctionName, passing the token and
        // the app key under the lowercase key appkey.
        AppHost.app().sendBroadcast(new Intent("umengLoginCallBack").putExtra("gameType", "2D").putExtra("token", "t")
                .putExtra("appKey", "k").putExtra("callbackFunctionName", "onLogin"));
        AppHost.idle();
        assertSent("onLogin", Map.of("token", "t", "appkey", "k"));
    }

    @Test
    public void exitDestroysTheEngineAndExits() {
        AppHost.startMain();
        List<Integer> exits = new ArrayList<>();
        SecurityManager old = System.getSecurityManager();
        // The manager records the exit code and throws, so System.exit does not stop the test JVM.
        // The empty checkPermission lets the old manager be restored in finally.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int code) { exits.add(code); throw new SecurityException(); }
        });
        try {
            // The reply count stays 0: the exit call sends no answer back to Dart.
            assertEquals(0, call("exit", null).getCount());
        } finally {
            System.setSecurityManager(old);
        }
        assertEquals(List.of(0), exits);
        assertFalse(FlutterUtil.hasCachedEngine());
    }
}
