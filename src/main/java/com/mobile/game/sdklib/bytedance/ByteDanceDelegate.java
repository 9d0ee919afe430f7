package com.mobile.game.sdklib.bytedance;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import java.util.HashMap;
import java.util.Map;

/**
 * ByteDance (Ocean Engine) ad conversion delegate; params are the app id and the channel (built
 * from one "id-channel" string with withKeySplit("-")).
 */
public class ByteDanceDelegate extends IThirdSDKDelegate {
    public static final String TAG = "ByteDanceDelegate";
    private String appId;
    private String channel;

    public ByteDanceDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void preInit(Context context, String... params) {
        // Before the split the single "id-channel" string is not a key pair yet.
        if (params.length < 2) {
            return;
        }
        appId = params[0];
        channel = params[1];
    }

    @Override
    protected boolean isCanInit() {
        return isKeyValid(appId) && isKeyValid(channel);
    }

    @Override
    public void init(Context context) {
        if (!isCanInit() || isInitSuccess) {
            return;
        }
        AppLog.init(context, appId, channel);
        isInitSuccess = true;
        SDKLogPrinter.print(TAG + " init success, appId---->" + appId + " channel---->" + channel);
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
                AppLog.onEventV3("register", params);
                break;
            case LOGIN:
                // Five args are the protection SDK's role info, not an account login.
                if (args.length <= 0 || args.length >= 5) {
                    return;
                }
                params.put("userid", args[0]);
                AppLog.onEventV3("log_in", params);
                break;
            case CREATE_ROLE:
                if (args.length <= 0) {
                    return;
                }
                params.put("role", args[0]);
                AppLog.onEventV3("create_gamerole", params);
                break;
            case PAY_FINISH:
                if (args.length <= 0) {
                    return;
                }
                params.put("source", args[0]);
                AppLog.onEventV3("purchase", params);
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
                AppLog.onEventV3("purchase", params);
                break;
            default:
                return;
        }
        SDKLogPrinter.print(TAG + " onEvent " + event + " " + params);
    }
}
