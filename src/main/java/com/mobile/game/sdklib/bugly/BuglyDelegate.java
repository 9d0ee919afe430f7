/*
 * Wraps CrashReport as a third-party delegate. The first constructor parameter becomes the app id,
 * and init starts crash reporting once that id is present. A channel event sets the reporting
 * channel, and activity resume and pause turn reporting on and off.
 */
package com.mobile.game.sdklib.bugly;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyDelegate extends IThirdSDKDelegate {
    private String appId;

    public BuglyDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void preInit(Context context, String... params) {
        // Parameters past the first are ignored; with none, appId stays null and isCanInit blocks
        // init.
        if (params.length > 0) {
            appId = params[0];
        }
    }

    @Override
    protected boolean isCanInit() {
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public void init(Context context) {
        // Once isInitSuccess is set, repeated init calls do nothing.
        if (!isCanInit() || isInitSuccess) {
            return;
        }
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppPackageName(context.getPackageName());
        CrashReport.initCrashReport(context, appId, false, strategy);
        isInitSuccess = true;
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (!isInitSuccess) {
            return;
        }
        // Other events are ignored; this one takes the channel from the first argument.
        if (event == SDKEvent.BUGLY_SET_CHANNEL) {
            CrashReport.setAppChannel(context, args[0]);
        }
    }

    @Override
    public void onActivityLifeCycleEvent(Context context,Lifecycle.Event event,Object... args) {
        // This method does not check isInitSuccess itself; SDKManager forwards lifecycle events
        // only to initialised delegates.
        super.onActivityLifeCycleEvent(context, event, args);
        switch (event){
            case ON_RESUME:
                CrashReport.startCrashReport();
                break;
            case ON_PAUSE:
                CrashReport.closeCrashReport();
                break;
            default:break;
        }
    }
}
