package com.mobile.game.sdklib.ali;

import android.app.Activity;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

/**
 * Alipay through the iPayNow plugin; init keeps the activity that the pay pages start from.
 */
public class AliPayActivity {
    /**
     * Static, so every pay uses the activity from the latest init.
     */
    private static Activity activity;

    /**
     * Must run before pay, which starts the payment from the activity kept here. A later call
     * replaces it.
     */
    public static void init(Activity act) {
        activity = act;
    }

    /** Starts the payment of the signed order; NowPayAliResultReceiver gets the answer. */
    public static void pay(String order) {
        SDKLogPrinter.print("AliPayActivity pay order---->" + order);
        IpaynowPlugin.pay(activity, order, new NowPayAliResultReceiver());
    }
}
