/*
 * Sets up the process: attachBaseContext loads the OAID native libraries before anything else, and
 * onCreate stores the singleton in every process. Only the main process goes on to create the game
 * directories, start the OAID lookup, build the Flutter engine, read the HumeSDK channel, register
 * the third-party delegates with SDKManager and install the router.
 */
package com.zalvidor.shentu;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;
import com.mobile.game.sdklib.baidu.BaiDuDelegate;
import com.mobile.game.sdklib.bugly.BuglyDelegate;
import com.mobile.game.sdklib.bytedance.ByteDanceDelegate;
import com.mobile.game.sdklib.dmp.DMPDelegate;
import com.mobile.game.sdklib.oaid.OaidHelper;
import com.mobile.game.sdklib.openinstall.OpenInstallDelegate;
import com.mobile.game.sdklib.third.SDKManager;
import com.mobile.game.sdklib.umeng.UmengDelegate;
import com.mobile.game.sdklib.yidun.YiDunDelegate;
import com.shentu.commonlib.base.BaseApplication;
import com.shentu.commonlib.serice.STRouterUtil;
import com.shentu.commonlib.utils.DeviceUtil;
import com.shentu.commonlib.utils.FileUtil;
import com.shentu.commonlib.utils.LogUtil;
import com.shentu.commonlib.utils.WechatUtil;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.main.activity.STRouterImpl;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.splash.STSplashActivity;

public class STMainApplication extends BaseApplication {
    private String humeSDKChannel;
    private static final String TAG = "STMainApplication";
    private static STMainApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loaded here because attachBaseContext runs before onCreate, which later calls
        // OaidHelper.callFromReflect.
        OaidHelper.loadJniLibs(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.print(TAG, "STMainApplication onCreate---->" + Thread.currentThread());
        // Assigned before the process check, so getInstance returns this object in every process
        // once onCreate has run.
        instance = this;
        if (isMainProcess()){
            LogUtil.print(TAG,"this is main process");
            initGameDirectory();
            // Passes DeviceUtil::setmOAID as the callback that receives the OAID value.
            OaidHelper.callFromReflect(this, DeviceUtil::setmOAID);

            FlutterUtil.buildFlutterEngine(getApplicationContext());
            // Read before registration because UmengDelegate below takes this channel.
            humeSDKChannel = HumeSDK.getChannel(getApplicationContext());

            LogUtil.print(TAG, "onCreate: humeSDKChannel---->" + humeSDKChannel.length()+"   " + humeSDKChannel);
            // register returns the manager, which allows the chain; Baidu and ByteDance parse
            // their parameter strings split on "-".
            SDKManager.getInstance()
                    .register("BaiDuDelegate", new BaiDuDelegate(this, BuildConfig.BAIDU_PARAMS).withKeySplit("-"))
                    .register("ByteDanceDelegate", new ByteDanceDelegate(this, BuildConfig.BYTEDANCE_PARAMS).withKeySplit("-"))
                    .register("DMPDelegate", new DMPDelegate(this, BuildConfig.DMP_PARAMS))
                    .register("OpenInstallDelegate", new OpenInstallDelegate(this, BuildConfig.OPEN_INSTALL_KEY))
                    .register("BuglyDelegate", new BuglyDelegate(this, "YOUR_BUGLY_APP_ID"))
                    .register("YiDunDelegate", new YiDunDelegate(this, new String[] {"YOUR_YIDUN_GAME_ID", "YOUR_YIDUN_APP_KEY"}))
                    .register("UmengDelegate", new UmengDelegate(this, getUmengKey(),humeSDKChannel));

            STRouterUtil.setRouter(new STRouterImpl());

            new STSplashActivity();
            new STMainActivity();
        }
    }

    /**
     * Creates temp and res under the app's internal files directory, creating res before its four
     * resource subfolders.
     */
    private void initGameDirectory() {
        String path = getApplicationContext().getFilesDir().getAbsolutePath();
        FileUtil.createDir(path+"/temp");
        FileUtil.createDir(path+"/res");
        FileUtil.createDir(path+"/res/resource");
        FileUtil.createDir(path+"/res/resource2");
        FileUtil.createDir(path+"/res/resource3");
        FileUtil.createDir(path+"/res/resource4");
    }

    public static STMainApplication getInstance(){
        return instance;
    }

    /**
     * A missing or empty UMENG_KEY meta-data entry falls back to "0", and getUmengChannel does the
     * same.
     */
    public String getUmengKey() {
        String umengKey = getAppMetaDataString("UMENG_KEY","");
        if (umengKey == null || umengKey.isEmpty()) {
            return "0";
        } else {
            return umengKey;
        }
    }

    public String getUmengChannel() {
        String umengChannel = getAppMetaDataString("UMENG_CHANNEL","");
        if (umengChannel == null || umengChannel.isEmpty()) {
            return "0";
        } else {
            return umengChannel;
        }
    }

    public String getWechatAppId() {
        return WechatUtil.appId;
    }
}
