// Stand-in for NetEase Yidun's game protection SDK (not served). Records each call in CALLS.
// Heartbeat: every ioctl(interval, code) and every setRoleInfo makes one heartbeat packet for
// the registered listener: heart "<gameId>:<seq>" and data the UTF-8 JSON
// {"seq", "roleId", "interval", "code"} of the current state. isEmulator() checks the
// android.os.Build values (fingerprint, model, hardware, product, maker, brand/device).
package com.netease.htprotect;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTProtect {
    public static final List<String> CALLS = new ArrayList<>();
    private static String gameId;
    private static HTPDataListener listener;
    private static String roleId = "";
    private static int interval;
    private static int code;
    private static int seq;

    /** Receives the heartbeat packets the game sends to the protection server. */
    public interface HTPDataListener {
        void onReceive(String heart, byte[] data);
    }

    public static synchronized void init(Context context, String gameId, String appKey) {
        CALLS.add("init " + gameId + " " + appKey);
        HTProtect.gameId = gameId;
    }

    public static synchronized void registerDataListener(HTPDataListener dataListener) {
        listener = dataListener;
    }

    public static synchronized void setRoleInfo(String roleId, String roleName, String account, String server, String gameJson) {
        CALLS.add("setRoleInfo " + roleId + " " + roleName + " " + account + " " + server + " " + gameJson);
        HTProtect.roleId = roleId;
        beat();
    }

    public static synchronized void ioctl(int interval, int code) {
        CALLS.add("ioctl " + interval + " " + code);
        HTProtect.interval = interval;
        HTProtect.code = code;
        beat();
    }

    public static synchronized void clearRoleInfo() {
        CALLS.add("clearRoleInfo");
        roleId = "";
    }

    public static synchronized void logGameEvent(String type, String... args) {
        CALLS.add("logGameEvent " + type + " " + Arrays.toString(args));
    }

    public static boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT;
        String model = Build.MODEL;
        String hardware = Build.HARDWARE;
        String product = Build.PRODUCT;
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || hardware.equals("goldfish") || hardware.equals("ranchu") || hardware.contains("vbox86")
                || product.contains("sdk") || product.contains("emulator") || product.contains("vbox86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    private static void beat() {
        if (listener == null) {
            return;
        }
        seq++;
        Map<String, Object> state = new HashMap<>();
        state.put("seq", seq);
        state.put("roleId", roleId);
        state.put("interval", interval);
        state.put("code", code);
        byte[] data = new JSONObject(state).toString().getBytes(StandardCharsets.UTF_8);
        listener.onReceive(gameId + ":" + seq, data);
    }
}
