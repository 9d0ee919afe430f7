/*
 * Tests Dart's calls on the shentu_flutter_util plugin by calling AppHost.call with PLUGIN and
 * reading each reply's value. Device answers come from shadowed settings, network and vibrator
 * services, and actions are checked through the intents the application starts. upgradeApp is run
 * against a real HTTP server on the loopback address and waits for the downloader thread by its
 * name. WeChat share requests are rebuilt from the extras of the intent sent to WeChat.
 */
package com.zalvidor.test;

import static com.zalvidor.test.AppHost.PLUGIN;
import static com.zalvidor.test.AppHost.app;
import static com.zalvidor.test.AppHost.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.vibrator.StepSegment;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.zalvidor.game.activity.STGameActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** Dart's calls on shentu_flutter_util, the plugin GeneratedPluginRegistrant attaches. */
@RunWith(RobolectricTestRunner.class)
public class PluginChannelTest {
    /**
     * The application id, which appears in the provider authority, the game action and the
     * expected URIs.
     */
    private static final String PKG = "com.zalvidor.shentu.fengqist1";

    private static void androidId(String id) {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static Object value(String method, Object args) {
        return call(PLUGIN, method, args).getValue();
    }

    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Builds a map from alternating key and value arguments. Keys must be strings, an odd count
     * throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /**
     * Writes three bytes under the given name. The tests also use it for shot.png, since only the
     * file's existence and path matter.
     */
    private static File apk(String name) throws Exception {
        File file = new File(app().getFilesDir(), name);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    @Test
    public void answersFromAssetsAndDevice() throws Exception {
        AppHost.startMain();
        androidId("a1b2c3");
        assertEquals("Android " + Build.VERSION.RELEASE, value("getPlatformVersion", null));
        assertTrue(((String) value("readConfigXml", null)).contains("<versionCode>151</versionCode>"));
        assertEquals(false, new JSONObject((String) value("readAppStoreConfig", null)).get("appStore"));
        assertEquals("a1b2c3", value("getUuidForDevice", null));
        assertEquals("wifi", value("checkNetworkStatus", null));
        assertEquals("02:00:00:00:00:12", value("getMacAddress", null));
        assertEquals(false, value("isEmulator", null));
        assertEquals("0::0", value("getLocation", null));
        // Unknown methods answer not-implemented rather than an error.
        assertTrue(call(PLUGIN, "noSuchMethod", null).isNotImplemented());
        // With this id set, getUuidForDevice answers an empty string.
        androidId("9774d56d682e549c");
        assertEquals("", value("getUuidForDevice", null));
    }

    @Test
    public void jumpToGameStartsTheGameScreen() throws Exception {
        AppHost.startMain();
        androidId("dev-9");
        String game = AppHost.gameJson();
        Map<String, Object> map = args("soPath", "/g.so", "wxAppId", "wx0001", "agentId", "7", "userInfo", "{}", "stPoint", "3");
        // jumpToGame answers an empty string and starts an implicit intent whose action resolves
        // to STGameActivity. Its wxAppId lands in the jsonData extra, and the device id comes from
        // ANDROID_ID.
        assertEquals("", value("jumpToGame", map));
        Intent intent = started();
        assertEquals(PKG + ".subprocess.STGameActivity", intent.getAction());
        assertEquals(STGameActivity.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertEquals("wx0001", new JSONObject(intent.getStringExtra("jsonData")).getString("wxAppId"));
        assertFalse(intent.getBooleanExtra("isEmulator", true));
        assertEquals("dev-9", intent.getStringExtra("deviceId"));

        // xmbJumpToGame passes the given JSON through unchanged as jsonData.
        assertEquals("", value("xmbJumpToGame", game));
        assertEquals(game, started().getStringExtra("jsonData"));
    }

    @Test
    public void installAppOpensTheInstallerOnTheProviderUri() throws Exception {
        AppHost.startMain();
        File file = apk("game.apk");
        assertEquals(true, value("installApp", file.getPath()));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://" + PKG + ".provider/files/game.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The read-grant flag lets the installer open the provider URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(file.getPath(), value("convertUriToAbsolutePath", "file://" + file.getPath()));
    }

    @Test
    public void installAppAndConvertPathRefuseWhatTheyCannotUse() throws Exception {
        AppHost.startMain();
        assertEquals(false, value("installApp", "/no/such.apk"));
        assertNull(started());
        // A plain path is returned unchanged, and an https URL gives null.
        assertEquals("/sdcard/a.apk", value("convertUriToAbsolutePath", "/sdcard/a.apk"));
        assertNull(value("convertUriToAbsolutePath", "https://example.com/a.apk"));
    }

    @Test
    public void umengRegReachesTheRegisterEvent() throws Exception {
        AppHost.startMain();
        MobclickAgent.CALLS.clear();
        assertEquals("", value("umengReg", "u-77"));
        assertEquals(Arrays.asList("onEventObject __register {userid=u-77}"), MobclickAgent.CALLS);
    }

    @Test
    public void vibrateReachesTheVibratorInEachForm() throws Exception {
        AppHost.startMain();
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) app().getSystemService("vibrator"));
        assertEquals(true, value("hasVibrator", null));
        // With an empty pattern the duration is used as a one-shot, so the vibrator reports 120
        // ms.
        Map<String, Object> one = args("duration", 120, "pattern", Arrays.asList(), "repeat", -1,
                "intensities", Arrays.asList(), "amplitude", 200);
        call(PLUGIN, "vibrate", one);
        assertEquals(120, vibrator.getMilliseconds());
        // A pattern without intensities becomes a waveform with exactly those timings.
        one.put("pattern", Arrays.asList(0, 50, 30, 70));
        call(PLUGIN, "vibrate", one);
        assertArrayEquals(new long[] {0, 50, 30, 70}, vibrator.getPattern());
        // With intensities and repeat 1, the intensity 255 for the second step becomes amplitude
        // 1.0 in segment 1.
        one.put("pattern", Arrays.asList(10, 40));
        one.put("intensities", Arrays.asList(0, 255));
        one.put("repeat", 1);
        assertTrue(call(PLUGIN, "vibrate", one).isSuccess());
        assertArrayEquals(new long[] {10, 40}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        assertEquals(1f, ((StepSegment) Segments.at(1)).getAmplitude(), 0f);
    }

    /**
     * The subclass exists only to reach the vibrator shadow's static segment list.
     */
    static class Segments extends ShadowVibrator {
        static Object at(int i) {
            return vibrationEffectSegments.get(i);
        }
    }

    private static HttpServer serve(byte[] body) throws Exception {
        // Port 0 takes a free port on the loopback address. Each request to /app.apk answers 200
        // with the exact body length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    private static void upgrade(String url) throws Exception {
        value("upgradeApp", args("url", url, "version", 152, "promoterId", 7));
        // Waits up to 5 seconds for each live thread named AppUpdateManager to finish. It then
        // runs the looper, so work posted back to the main thread has run before the assertions.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("AppUpdateManager")) t.join(5000);
        AppHost.idle();
    }

    @Test
    public void upgradeAppDownloadsAndInstalls() throws Exception {
        AppHost.startMain();
        HttpServer server = serve(new byte[] {9, 8, 7});
        try {
            upgrade("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        } finally {
            server.stop(0);
        }
        // The download is saved as update_<version>_<promoterId>.apk, here update_152_7.apk, and
        // then opened through the provider URI.
        File apk = new File(app().getFilesDir(), "update_152_7.apk");
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(apk.toPath()));
        assertEquals("content://" + PKG + ".provider/files/update_152_7.apk", started().getDataString());
    }

    @Test
    public void upgradeAppFailingDownloadInstallsNothing() throws Exception {
        AppHost.startMain();
        HttpServer server = serve(new byte[0]);
        int port = server.getAddress().getPort();
        // The server is stopped before the download, so the connection fails. After that no file
        // may be left and no installer started.
        server.stop(0);
        upgrade("http://127.0.0.1:" + port + "/app.apk");
        assertFalse(new File(app().getFilesDir(), "update_152_7.apk").exists());
        assertNull(started());
    }

    private static SendMessageToWX.Req share(String json) {
        // wxShare answers an empty string whether or not anything was sent, so the request is read
        // from the intent started toward WeChat's entry activity.
        assertEquals("", value("wxShare", json));
        Intent intent = started();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", intent.getComponent().getClassName());
        return new SendMessageToWX.Req(intent.getExtras());
    }

    @Test
    public void wxShareSendsWebpageTextAndImage() throws Exception {
        AppHost.startMain();
        // This WeChat package carries application info and a signature; the share path below needs
        // WeChat to count as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature("01")};
        shadowOf(app().getPackageManager()).installPackage(wechat);
        // sceneType becomes the request's scene, and type selects the media object: 0 for a
        // webpage, 1 for text, 2 for an image at path.
        String base = "{\"wxAppId\":\"wx0001\",\"sceneType\":1,";
        SendMessageToWX.Req req = share(base + "\"type\":0,\"url\":\"https://e.com/p\",\"title\":\"T\",\"desc\":\"D\"}");
        assertEquals(1, req.scene);
        assertEquals("T", req.message.title);
        assertEquals("https://e.com/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        req = share(base + "\"type\":1,\"text\":\"hello\"}");
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        File png = apk("shot.png");
        req = share(base + "\"type\":2,\"path\":\"" + png.getPath() + "\"}");
        assertEquals(png.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
    }

    @Test
    public void wxShareWithoutWechatSendsNothing() throws Exception {
        AppHost.startMain();
        // Without WeChat installed the call still answers an empty string but starts nothing.
        assertEquals("", value("wxShare", "{\"wxAppId\":\"wx0001\",\"sceneType\":0,\"type\":1,\"text\":\"x\"}"));
        assertNull(started());
    }
}
