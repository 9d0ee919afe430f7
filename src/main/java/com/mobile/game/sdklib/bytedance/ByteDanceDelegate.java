package com.mobile.game.sdklib.bytedance;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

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
        // Init runs at most once. Without both values, onEvent drops every event.
        if (!isCanInit() || isInitSuccess) {
            return;
        }
        AppLog.init(context, appId, channel);
        isInitSuccess = true;
        SDKLogPrinter.print(TAG + " init success, appId---->" + appId + " channel---->" + channel);
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        // The params are null for every event but REGISTER, LOGIN, CREATE_ROLE and the two pay
        // finishes.
        Map<String, String> params = conversionParams(event, args);
        if (!isInitSuccess || params == null) {
            return;
        }
        String name;
        switch (event) {
            case REGISTER:
                name = "register";
                break;
            case LOGIN:
                name = "log_in";
                break;
            case CREATE_ROLE:
                name = "create_gamerole";
                break;
            // Only PAY_FINISH and PAY_FINISH_BY_SERVER reach here, because conversionParams is
            // null for everything else.
            default:
                name = "purchase";
                break;
        }
        AppLog.onEventV3(name, params);
        SDKLogPrinter.print(TAG + " onEvent " + event + " " + params);
    }
}
