package com.mobile.game.sdklib.dmp;

import android.content.Context;

import com.dmp.sdk.DMPAgent;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import java.util.HashMap;
import java.util.Map;

/**
 * DMP (ad audience data) delegate; the one param is the app key.
 */
public class DMPDelegate extends IThirdSDKDelegate {
    public static final String TAG = "DMPDelegate";
    private String appKey;

    public DMPDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void preInit(Context context, String... params) {
        if (params.length > 0) {
            appKey = params[0];
        }
    }

    @Override
    protected boolean isCanInit() {
        return isKeyValid(appKey);
    }

    @Override
    public void init(Context context) {
        if (!isCanInit() || isInitSuccess) {
            return;
        }
        DMPAgent.init(context, appKey);
        isInitSuccess = true;
        SDKLogPrinter.print(TAG + " init success, appKey---->" + appKey);
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (!isInitSuccess) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        switch (event) {
            case REGISTER:
                if (args.length <= 0) {
                    return;
                }
                params.put("userid", args[0]);
                DMPAgent.trackEvent("register", params);
                break;
            case LOGIN:
                // Five args are the protection SDK's role info, not an account login.
                if (args.length <= 0 || args.length >= 5) {
                    return;
                }
                params.put("userid", args[0]);
                DMPAgent.trackEvent("login", params);
                break;
            case CREATE_ROLE:
                if (args.length <= 0) {
                    return;
                }
                params.put("role", args[0]);
                DMPAgent.trackEvent("create_role", params);
                break;
            case PAY_FINISH:
                if (args.length <= 0) {
                    return;
                }
                params.put("source", args[0]);
                DMPAgent.trackEvent("purchase", params);
                break;
            case PAY_FINISH_BY_SERVER:
                // Same order as Umeng reads it: source, amount, user id, order id, item.
                if (args.length != 5) {
                    return;
                }
                params.put("source", args[0]);
                params.put("amount", args[1]);
                params.put("userid", args[2]);
                params.put("orderid", args[3]);
                params.put("item", args[4]);
                DMPAgent.trackEvent("purchase", params);
                break;
            default:
                return;
        }
        SDKLogPrinter.print(TAG + " onEvent " + event + " " + params);
    }
}
