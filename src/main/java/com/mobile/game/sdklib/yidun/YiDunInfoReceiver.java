package com.mobile.game.sdklib.yidun;

import android.util.Base64;

import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.netease.htprotect.HTProtect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the protection SDK's latest heartbeat data until YidunService.getData takes it: a JSON
 * {"heart": heart string, "json": base64 of the data bytes}. Guard access with lockObj.
 */
public class YiDunInfoReceiver implements HTProtect.HTPDataListener {
    public static final Object lockObj = new Object();
    /**
     * Null until the first heartbeat. Each heartbeat replaces the previous data.
     */
    public static String receiverInfo;

    @Override
    public void onReceive(String heart, byte[] data) {
        try {
            JSONObject info = new JSONObject();
            info.put("heart", heart);
            // NO_WRAP keeps the base64 on one line, with no newline characters inside the JSON
            // string.
            info.put("json", Base64.encodeToString(data, Base64.NO_WRAP));
            synchronized (lockObj) {
                receiverInfo = info.toString();
            }
        } catch (JSONException e) {
            SDKLogPrinter.print("YiDunInfoReceiver " + e);
        }
    }
}
