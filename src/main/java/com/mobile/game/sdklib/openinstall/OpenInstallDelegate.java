package com.mobile.game.sdklib.openinstall;

import android.content.Context;

import com.fm.openinstall.OpenInstall;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

/**
 * Install attribution delegate; the one param is the OpenInstall app key.
 */
public class OpenInstallDelegate extends IThirdSDKDelegate {
    public static final String TAG = "OpenInstallDelegate";
    private String appKey;

    /** Receives the install channel. */
    public interface InstallCallback {
        void onInstall(String channel);
    }

    public OpenInstallDelegate(Context context, String... params) {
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
        // Init runs at most once, and only with a valid key.
        OpenInstall.init(context, appKey);
        isInitSuccess = true;
        SDKLogPrinter.print(TAG + " init success");
    }

    /** Answers the channel the install was attributed to, "" when the SDK is not initialised. */
    public void getInstall(InstallCallback callback) {
        // Callers always get an answer, and "" means attribution was never asked for.
        if (!isInitSuccess) {
            callback.onInstall("");
            return;
        }
        OpenInstall.getInstall(channel -> {
            SDKLogPrinter.print(TAG + " getInstall channel---->" + channel);
            callback.onInstall(channel);
        });
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (!isInitSuccess) {
            return;
        }
        // Only REGISTER is reported. It needs no params, so conversionParams is not used and any
        // args are ignored.
        if (event == SDKEvent.REGISTER) {
            OpenInstall.reportRegister();
            SDKLogPrinter.print(TAG + " onEvent " + event);
        }
    }
}
