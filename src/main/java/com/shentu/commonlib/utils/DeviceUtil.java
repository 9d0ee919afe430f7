package com.shentu.commonlib.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** Device model, network signal and device id. */
public class DeviceUtil {
    /** Number of signal bars the Wi-Fi level is scaled to (telephony levels use 0..4 too). */
    private static final int SIGNAL_LEVELS = 5;
    /**
     * volatile, so an OAID set on one thread is seen by getDeviceId on any other.
     */
    private static volatile String mOAID;

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * The current network's signal level: from the Wi-Fi connection's RSSI on Wi-Fi, else the
     * telephony signal strength's level; 0 when neither is known.
     */
    public static int getNetSignalLevel(Context context) {
        // Wi-Fi is checked first, so on Wi-Fi the telephony strength is never read.
        if (NetUtil.getNetType(context) == NetUtil.TYPE_WIFI) {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // With 5 levels the RSSI is scaled to 0..4, the same range as the telephony level.
            return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), SIGNAL_LEVELS);
        }
        // TelephonyManager.getSignalStrength exists only from API 28. Older devices always get 0
        // off Wi-Fi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SignalStrength strength = tm.getSignalStrength();
            if (strength != null) {
                return strength.getLevel();
            }
        }
        return 0;
    }

    /** Keeps the OAID that the OAID service reported. */
    public static void setmOAID(String oaid) {
        mOAID = oaid;
    }

    /** The OAID when known, else the device's ANDROID_ID. */
    public static String getDeviceId(Context context) {
        // Read once into a local, so the check and the return see the same value if setmOAID runs
        // in between.
        String oaid = mOAID;
        // Both null and "" fall back to ANDROID_ID.
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
