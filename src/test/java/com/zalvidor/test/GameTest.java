/*
 * Robolectric tests that drive the game activity through the static PlatformSDK calls and check
 * what reaches the SDK classes, the started intents and the native log. Every test begins with
 * start, which may start the main activity first, clears the call lists of HTProtect,
 * MobclickAgent and IpaynowPlugin, resets the shared static flags and then starts a game into the
 * game field. Results sent back to the game are read with lines, which first drains the main
 * looper and the GL thread. WeChat replies go in through WXEntryActivity.onResp, and permission
 * answers through the activity-result dispatch.
 */
package com.zalvidor.test;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static com.zalvidor.shentu.PlatformSDK.*;
import static com.zalvidor.test.AppHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.net.*;
import android.os.*;
import android.provider.MediaStore;
import android.util.Base64;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.mobile.game.sdklib.yidun.YiDunInfoReceiver;
import com.netease.htprotect.HTProtect;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.analytics.MobclickAgent;
import com.zalvidor.game.activity.STGameActivity;
import com.zalvidor.shentu.fengqist1.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The game activity that start creates; the helpers below read and drive it.
     */
    private STGameActivity game;

    /**
     * Runs after every test, so a game started by one test does not stay alive into the next.
     */
    @After
    public void stop() {
        stopGames();
    }

    /**
     * The lists are cleared before startGame, so anything recorded while the game starts still
     * appears in the assertions. The useServerBillIn flag and receiverInfo are static, so they are
     * reset here to keep one test's values out of the next.
     */
    private void start(boolean main) throws Exception {
        if (main) startMain();
        HTProtect.CALLS.clear();
        MobclickAgent.CALLS.clear();
        IpaynowPlugin.ORDERS.clear();
        useServerBillIn = false;
        YiDunInfoReceiver.receiverInfo = null;
        game = startGame();
    }

    /**
     * idle runs pending main-looper work, and the latch runs on the GL thread after any events
     * queued before it, so once it counts down those events have run. The test fails if this takes
     * more than 5 seconds. The result is every GameNative log message, not just the new ones.
     */
    private List<String> lines() throws Exception {
        idle();
        var gl = new CountDownLatch(1);
        game.getGLSurfaceView().queueEvent(gl::countDown);
        assertTrue(gl.await(5, TimeUnit.SECONDS));
        return ShadowLog.getLogsForTag("GameNative").stream().map(i -> i.msg).collect(Collectors.toList());
    }

    /**
     * Registers a package named com.tencent.mm, so checks for an installed WeChat succeed.
     */
    private void installWechat() {
        var p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(p);
    }

    /**
     * Takes the intent the game last started, checks that it targets WeChat, delivers answer
     * through WXEntryActivity, and then rebuilds the request from the intent's extras so the test
     * can inspect what was shared.
     */
    private WXMediaMessage.IMediaObject share(BaseResp answer) {
        var sent = nextStarted(game);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(answer);
        return new SendMessageToWX.Req(sent.getExtras()).message.mediaObject;
    }

    /**
     * Loads the nested BangleTimerTask class by reflection and calls its first declared
     * constructor with the game passed twice. One run stands for one timer tick.
     */
    private void tick() throws Exception {
        var c = Class.forName(game.getClass().getName() + "$BangleTimerTask").getDeclaredConstructors()[0];
        c.setAccessible(true);
        ((Runnable) c.newInstance(game, game)).run();
    }

    /**
     * Writes a 4x4 ARGB PNG to the same shot.png on every call, so each call overwrites the last
     * one.
     */
    private File png() throws Exception {
        File f = new File(app().getFilesDir(), "shot.png");
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Feeds a permission result back as Activity does, through the requestPermissions who-string
     * with request code 1 and result -1. A null asked sends null data, which the dialog path
     * treats as an answer with no permissions in it.
     */
    private void answer(String asked, int result) {
        Intent data = asked == null ? null : new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {asked})
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        shadowOf(game).internalCallDispatchActivityResult("@android:requestPermissions:", 1, -1, data);
    }

    @Test
    public void startAndStartWithoutJsonData() throws Exception {
        // The first game gets only the isEmulator and deviceId extras, so account info and points
        // are empty while the UUID and emulator flag come from those extras.
        game = startGame(new Intent().putExtra("isEmulator", true).putExtra("deviceId", "d-2"));
        assertEquals("", getAccountInfo() + getStPoint());
        assertEquals("d-2", getUUID());
        assertTrue(isEmulator());
        // A level of 45 on a scale of 50 gives 45 * 100 / 50 = 90 percent, and status 2 is
        // BatteryManager's charging value.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50).putExtra("status", 2));
        // The second start uses startGame's default launch, which carries JSON data, so the
        // account, points and UUID now come from that data.
        start(false);
        assertEquals("{\"uid\":42}", getAccountInfo());
        assertEquals("300", getStPoint());
        assertEquals("device-1", getUUID());
        assertFalse(isEmulator());
        assertEquals(90, getBatteryLevel());
        assertTrue(batteryIsCharging());
        assertNotNull(game.iYiDunService);
        // Cutout mode 1 is short-edges. 4102 is 4096 + 4 + 2, the immersive-sticky, fullscreen and
        // hide-navigation flags; the mask checks that all three are set, whatever other bits are
        // set.
        assertEquals(1, game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(4102, game.getWindow().getDecorView().getSystemUiVisibility() & 4102);
    }

    @Test
    public void ipaynowPay() throws Exception {
        start(true);
        // answerNextPay queues the reply for the next IpaynowPlugin payment. The ORDERS list shows
        // that types 1 and 4 reach IpaynowPlugin while 3 and 9 do not, and no activity is started
        // for any of them.
        IpaynowPlugin.answerNextPay("00", "", "ok");
        pay(1, "a1");
        pay(1, "a2");
        pay(4, "w1");
        IpaynowPlugin.answerNextPay("00", "", "ok");
        pay(4, "w2");
        pay(3, "m1");
        pay(9, "x1");
        assertEquals(asList("a1", "a2", "w1", "w2"), IpaynowPlugin.ORDERS);
        assertNull(nextStarted(game));
        // With server billing switched on, a3 still goes through IpaynowPlugin and reports
        // success, and HTProtect records PAY_FINISH [21] and [30].
        setUseServerBillIn(true);
        IpaynowPlugin.answerNextPay("00", "", "ok");
        pay(1, "a3");
        assertEquals(asList("onPayResult 1 alipay success", "onPayResult 0 not paid: no payment service", "onPayResult 1 ok",
                "onPayResult 1 alipay success"), lines());
        assertEquals(asList("logGameEvent PAY_FINISH [21]", "logGameEvent PAY_FINISH [30]"), HTProtect.CALLS);
    }

    @Test
    public void wechatPay() throws Exception {
        start(true);
        // Platform 2 counts as available only once a WeChat package is installed, while 1, 3 and 4
        // are available without it.
        assertFalse(hasPayPlatform(2));
        assertTrue(hasPayPlatform(1) && hasPayPlatform(3) && hasPayPlatform(4));
        assertEquals("1.2", getPaySDKList());
        installWechat();
        assertTrue(hasPayPlatform(2));
        // Each pay(2, ...) opens a page whose order extra is the order id. The loop returns that
        // id as the page's resultCode, and only the success answer records PAY_FINISH [30].
        for (String answer : new String[] {"fail", "success"}) {
            pay(2, answer);
            var page = nextStarted(game);
            assertEquals(answer, page.getStringExtra("order"));
            shadowOf(game).receiveResult(page, -1, new Intent().putExtra("resultCode", answer));
        }
        assertEquals(asList("logGameEvent PAY_FINISH [30]"), HTProtect.CALLS);
        // A WeChat PayResp sent through WXEntryActivity reports onPayResult 0 with its extData and
        // adds a second HTProtect call.
        var resp = new PayResp();
        resp.extData = "r-1";
        Robolectric.buildActivity(WXEntryActivity.class).get().onResp(resp);
        assertEquals(asList("onPayResult 0 r-1"), lines());
        assertEquals(2, HTProtect.CALLS.size());
    }

    @Test
    public void wechatSignInAndShares() throws Exception {
        start(false);
        installWechat();
        // Sign-in and each share start a WeChat request, which share() answers. The auth code
        // comes back as onWechatAuthResult 0 c-1.
        wxSignIn();
        var auth = new SendAuth.Resp();
        auth.code = "c-1";
        share(auth);
        wxShareText(0, "hi");
        var shared = new SendMessageToWX.Resp();
        assertEquals("hi", ((WXTextObject) share(shared)).text);
        wxShareWebpage(1, "https://e.com/p", "T", "D");
        // From here on the shares are answered with user-cancel. The expected lines show one
        // onWeChatShare line, for the first share only, which was answered with errCode 0.
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertEquals("https://e.com/p", ((WXWebpageObject) share(shared)).webpageUrl);
        String path = png().getPath();
        wxShareCapture(0, path);
        assertEquals(path, ((WXImageObject) share(shared)).imagePath);
        assertEquals(asList("onWechatAuthResult 0 c-1", "onWeChatShare true"), lines());
    }

    @Test
    public void deviceClipboardMediaQQ() throws Exception {
        start(false);
        // The active network is given Wi-Fi capabilities, which turns isWifiConnected true. The
        // Wi-Fi signal is then set to half strength, and the test expects level 2 for it.
        var cm = game.getSystemService(ConnectivityManager.class);
        assertFalse(isWifiConnected());
        var wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        assertTrue(isWifiConnected());
        assertEquals(2, getNetSignalLevel());
        assertEquals(Build.MODEL, getDeviceType());
        assertEquals(151, getAppVersion());
        var data = new JSONObject(getDeviceData());
        // The sdk field is read as a string and joined to the model, so the test expects
        // Build.MODEL followed by 35.
        assertEquals(Build.MODEL + 35, data.getString("model") + data.getString("sdk"));
        assertEquals("com.zalvidor.shentu.fengqist1", getAppPackageName());
        setPasteboardText("copied");
        assertEquals("copied", getClipboardText());
        File png = png();
        var gallery = new ByteArrayOutputStream();
        // Bytes written to the first inserted external image row land in gallery, so the assertion
        // below checks that the saved image is a byte-for-byte copy of the file.
        shadowOf(game.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        assertTrue(saveImageToSystemMedia(png.getPath()));
        assertArrayEquals(Files.readAllBytes(png.toPath()), gallery.toByteArray());
        assertFalse(saveImageToSystemMedia(png.getPath() + ".none"));
        assertTrue(joinQQGroup("k1"));
        // The data URI ends with the URL-encoded form of &k=k1, the group key.
        assertTrue(nextStarted(game).getDataString().endsWith("%26k%3Dk1"));
        // Once activity checking is on, starting an intent that no activity resolves fails, so the
        // same join now returns false.
        shadowOf(app()).checkActivities(true);
        assertFalse(joinQQGroup("k1"));
    }

    @Test
    public void forwardedToDelegates() throws Exception {
        // Each PlatformSDK call is forwarded in order. HTProtect records the umeng pay and role
        // calls, the role info, ioctl and logout, while the umengReg and umengLogin user ids
        // appear among the MobclickAgent calls.
        start(true);
        umengCreateRole("r1");
        umengStartPay("m1", "p1", "6", "ch");
        umengClientFinishPay(21);
        umengServerFinishPay("m1", "p1", "6", "ch", 1);
        setYidunRoleInfo("r", "n", "a", "s", "{}");
        setHTPImpIoctl(30, 7);
        logout();
        umengReg("u-1");
        umengLogin("u-1");
        // receiverInfo is cleared again after setHTPImpIoctl, which the heartbeat test shows fills
        // it.
        YiDunInfoReceiver.receiverInfo = null;
        assertEquals(asList("logGameEvent CREATE_ROLE [r1]", "logGameEvent PAY [ch, p1, m1, 6]", "logGameEvent PAY_FINISH [21]",
                "logGameEvent PAY_FINISH_BY_SERVER [1, ch, m1, p1, 6]", "setRoleInfo r n a s {}", "ioctl 30 7", "clearRoleInfo"), HTProtect.CALLS);
        assertEquals(asList("onEventObject __register {userid=u-1}", "onEventObject __login {userid=u-1}"), MobclickAgent.CALLS.subList(5, 7));
    }

    @Test
    public void heartbeat() throws Exception {
        start(true);
        setHTPImpIoctl(30, 7);
        // setHTPImpIoctl leaves a JSON heartbeat in receiverInfo. The first tick leaves it
        // unchanged, and after two more ticks it is consumed and set to null.
        var info = new JSONObject(YiDunInfoReceiver.receiverInfo);
        tick();
        assertEquals(info.toString(), YiDunInfoReceiver.receiverInfo);
        tick();
        tick();
        assertNull(YiDunInfoReceiver.receiverInfo);
        String heart = info.getString("heart");
        // The json field is Base64 with the default flags. The expected log line is each string
        // preceded by its length: the heart, then the decoded JSON.
        String json = new String(Base64.decode(info.getString("json"), 0));
        assertEquals(asList("onHTPHeartBeat " + heart.length() + " " + heart + " " + json.length() + " " + json), lines());
    }

    @Test
    public void permissions() throws Exception {
        start(false);
        var shadow = shadowOf(game);
        // Expected told: the storage request is denied, its dialog's negative button asks again,
        // and the grant gives true. Audio with no explanation denied gives false. Audio with an
        // explanation denied, dialog, asked again and denied gives false with no third dialog.
        // Storage already granted gives true at once. The last audio request is answered with null
        // data and gives false.
        requestPermission(0);
        assertEquals(RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
        answer(RECORD_AUDIO, PERMISSION_DENIED);
        List<Boolean> told = new ArrayList<>();
        game.requestPermission(WRITE_EXTERNAL_STORAGE, told::add, true, "need storage");
        var asked = shadow.getLastRequestedPermission();
        answer(WRITE_EXTERNAL_STORAGE, PERMISSION_DENIED);
        var dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("need storage", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotSame(asked, shadow.getLastRequestedPermission());
        answer(WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED);
        game.requestPermission(RECORD_AUDIO, told::add, false, "");
        answer(RECORD_AUDIO, PERMISSION_DENIED);
        game.requestPermission(RECORD_AUDIO, told::add, true, "need audio");
        answer(RECORD_AUDIO, PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        answer(RECORD_AUDIO, PERMISSION_DENIED);
        // Only the two explained denials have shown a dialog; plain denials and repeat denials
        // show none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        game.requestPermission(WRITE_EXTERNAL_STORAGE, told::add, false, "");
        game.requestPermission(RECORD_AUDIO, told::add, false, "");
        answer(null, 0);
        assertEquals(asList(true, false, false, true, false), told);
    }
}
