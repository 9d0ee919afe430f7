package com.mobile.game.sdklib.dmp;

import android.content.Context;

import com.dmp.sdk.DMPAgent;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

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
        // With no params, appKey stays null, so isCanInit is false and init does nothing. Extra
        // params are ignored.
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
        // The params are null for events without conversion data, so those are never tracked.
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
                name = "login";
                break;
            case CREATE_ROLE:
                name = "create_role";
                break;
            // Only the two pay finishes get here, because conversionParams is null for all other
            // events.
            default:
                name = "purchase";
                break;
        }
        DMPAgent.trackEvent(name, params);
        SDKLogPrinter.print(TAG + " onEvent " + event + " " + params);
    }
}
