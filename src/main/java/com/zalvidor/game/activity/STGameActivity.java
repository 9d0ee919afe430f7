/*
 * Hosts the Cocos2d-x game. It reads launch values from the starting Intent, loads native
 * libraries, and hands account, device and WeChat settings to PlatformSDK before it sets up
 * receivers, the bound Yidun service and a periodic timer. WeChat auth, share and pay results
 * arrive as broadcasts, are decoded by WechatDelegate and forwarded to PlatformSDK. Pay results
 * posted on EventBus take a similar path. Every 30 seconds a daemon Timer polls the bound service
 * and queues the data onto the GL thread for PlatformSDK. A permission request keeps one pending
 * callback, plus its dialog settings, in fields until the system answers.
 */
package com.zalvidor.game.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mobile.game.sdklib.event.PayEvent;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.mobile.game.sdklib.wechat.WechatDelegate;
import com.shentu.commonlib.utils.LogUtil;
import com.shentu.commonlib.utils.NavigationBar;
import com.shentu.commonlib.utils.WechatUtil;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.zalvidor.game.IYidunAidlInterface;
import com.zalvidor.game.broadcastReceiver.BatteryReceiver;
import com.zalvidor.game.services.YidunService;
import com.zalvidor.shentu.PlatformSDK;

import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.fmod.FMOD;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class STGameActivity extends Cocos2dxActivity {
    private static final String TAG = "STGameActivity";
    private WechatReceiver wxReceiver;
    private WechatDelegate wechatDelegate;
    private BatteryReceiver batteryReceiver;

    /**
     * Pending callback set only by the four-argument requestPermission and cleared in
     * onRequestPermissionsResult once a grant or a final denial has been reported.
     */
    private PermissionInterface permissionInterface;
    /**
     * When true, the first denial shows an explanatory dialog instead of reporting failure. It is
     * reset before the dialog appears, so a second denial reports false.
     */
    private boolean showPermissionDialog = false;
    private String permissionString;
    private String permissionTip;

    private NavigationBar navigationBar;

    public static final boolean LOAD_LOCAL_SO = false;

    /**
     * Set in onServiceConnected and cleared on disconnect. The timer task reads it on the Timer's
     * background thread and does nothing while it is null.
     */
    public IYidunAidlInterface iYiDunService;
    private Timer bangleTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each value stays an empty string if the JSON step fails before reaching it. deviceId is
        // read first, so it can still be set when a later key is missing.
        String userInfo = "", agentId = "", deviceId = "", stPoint = "", wxAppId = "";

        LogUtil.print(TAG, "STGameActivity onCreate------2D");
        try {
            deviceId = getIntent().getStringExtra("deviceId");
            String jsonData = getIntent().getStringExtra("jsonData");
            LogUtil.print(TAG, jsonData);
            // A null or malformed jsonData throws here, and getString throws on a missing key.
            // Either way the rest of the block, including every library load, is skipped, and the
            // catch only logs.
            JSONObject obj = new JSONObject(jsonData);
            String soPath = obj.getString("soPath");
            wxAppId = obj.getString("wxAppId");
            agentId = obj.getString("agentId");
            userInfo = obj.getString("userInfo");
            stPoint = obj.getString("stPoint");

            // These loads happen before super.onCreate runs the engine's own setup.
            System.loadLibrary("fmod");
            System.loadLibrary("fmodstudio");
            System.loadLibrary("amr-codec");

            //load network so
            LogUtil.print(TAG, "load network so");
            LogUtil.print(TAG, "load so path = " + soPath);
            // System.load needs an absolute file path, unlike loadLibrary, which takes a bare
            // library name.
            System.load(soPath);

        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }

        //add flags "FLAG_KEEP_SCREEN_ON" to keep the screen on when the activity is running
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        LogUtil.print(TAG, "STGameActivity pid = " + Process.myPid());
        navigationBar = new NavigationBar(this);
        // agentId goes in as the channel for SDKEvent.BUGLY_SET_CHANNEL. It is an empty string if
        // parsing failed.
        SDKManager.getInstance().onEvent(this, SDKEvent.BUGLY_SET_CHANNEL, agentId);

        //register battery broadcast
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, batteryFilter);

        //register wechat broadcast
        IntentFilter wechatFilter = new IntentFilter();
        wechatFilter.addAction("com.zalvidor.shentu.wechat.auth");
        wechatFilter.addAction("com.zalvidor.shentu.wechat.share");
        wechatFilter.addAction("com.zalvidor.shentu.wechat.pay");
        wxReceiver = new WechatReceiver();
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it. Older versions lack that flag parameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxReceiver, wechatFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, wechatFilter);
        }

        // The delegate must be initialised before PlatformSDK.init, which takes it as an argument.
        wechatDelegate = new WechatDelegate();
        wechatDelegate.init(this, wxAppId);
        WechatUtil.appId = wxAppId;

        FMOD.init(this);

        PlatformSDK.init(this, wechatDelegate);//初始化SDK
        PlatformSDK.accountInfo = userInfo;//用户信息
        PlatformSDK.stPoint = stPoint;
        PlatformSDK.deviceId = deviceId;
        //start & bind yidun service
        Intent intent = new Intent(this, YidunService.class);
        intent.setAction(IYidunAidlInterface.class.getName());
        // Binding is asynchronous, so iYiDunService stays null until onServiceConnected runs.
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, yiDunConnection, Context.BIND_AUTO_CREATE);

        BangleTimerTask task = new BangleTimerTask(this);
        bangleTimer = new Timer(true);
        // The delay is 0 and the period is 30 * 1000 = 30000 ms. The first run is immediate and
        // usually finds no service yet, so real polling starts at the next 30-second tick.
        bangleTimer.schedule(task, 0, 30 * 1000);

        // Registration lets handlePayResult receive PayEvent posts. onDestroy undoes it only if it
        // is still registered.
        EventBus.getDefault().register(this);
        // The flag defaults to false when the launcher sent no isEmulator extra.
        PlatformSDK.emulator = getIntent().getBooleanExtra("isEmulator", false);
        LogUtil.print(TAG, "emulator:" + PlatformSDK.emulator);

        initNotchScreen();
    }

    private void initNotchScreen() {
        //set window feature
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                LogUtil.print(TAG, "Is this screen notch? " + notchScreenInfo.hasNotch);
                if (notchScreenInfo.hasNotch) {
                    for (Rect rect : notchScreenInfo.notchRects) {
                        LogUtil.print(TAG, "notch screen Rect =  " + rect.toShortString());
                        // Each rect overwrites notchHeight with its right edge, so the last rect
                        // wins. For example, rects with right edges 80 and then 100 leave 100.
                        PlatformSDK.notchHeight = rect.right;
                    }
                }
            }
        });
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayResult(PayEvent event) {
        LogUtil.print(TAG, event.toString());
        //umeng client data report
        if (event.getPayChannel() == 1) {
            if (event.isPayResult() && !PlatformSDK.useServerBillIn) {
                PlatformSDK.umengClientFinishPay(21);
                LogUtil.print(TAG, "ali pay success and report to umeng finish pay");
            }
        } else if (event.getPayChannel() == 2) {
            if (event.isPayResult() && !PlatformSDK.useServerBillIn) {
                PlatformSDK.umengClientFinishPay(30);
                LogUtil.print(TAG, "wechat pay success and report to umeng finish pay");
            }
        }
        //pay result
        PlatformSDK.onPayResult(event.isPayResult() ? 1 : 0, event.getPayMessage());
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further runs, though a run already in progress finishes.
        // Receivers, EventBus and the service binding are released after super.onDestroy.
        FMOD.close();
        bangleTimer.cancel();
        super.onDestroy();
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(wxReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unbindService(yiDunConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume the navigation bar is told the window has focus, so it reapplies its state
        // even before a real focus change.
        navigationBar.onWindowFocusChanged(true);
        SDKManager.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onActivityPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        navigationBar.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A non-static inner class, so it can call the activity's WeChat handlers directly. Broadcasts
     * without extras are ignored.
     */
    class WechatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) return;

            String action = intent.getAction();
            LogUtil.print(TAG, "WechatReceiver  action = " + action);
            if ("com.zalvidor.shentu.wechat.pay".equals(action)) {
                wechatPayResponse(extras);
            } else if ("com.zalvidor.shentu.wechat.auth".equals(action)) {
                LogUtil.print(TAG, "WechatDelegate wechat_auth");
                wechatAuthLogin(extras);
            } else if ("com.zalvidor.shentu.wechat.share".equals(action)) {
                LogUtil.print(TAG, "wechat share :" + extras.getBoolean("wechat_share"));
                // Only a true share result is forwarded. A false one is just logged.
                if (extras.getBoolean("wechat_share")) {
                    PlatformSDK.onWeChatShare(true);
                }
            }
        }
    }

    public void wechatAuthLogin(Bundle extras) {
        Map<String, String> result = wechatDelegate.onAuthResponse(extras);

        // A missing "code" makes requireNonNull throw, and a non-numeric one makes parseInt throw.
        // Nothing here catches either, so the exception leaves onReceive.
        int code = Integer.parseInt(Objects.requireNonNull(result.get("code")));
        String extraInfo = result.get("auth");

        PlatformSDK.onWechatAuthResult(code, extraInfo);
    }

    public void wechatPayResponse(Bundle extras) {
        Map<String, String> result = wechatDelegate.onPayResponse(extras);

        // Same parsing rule as the auth path. The "receipt" entry becomes the message passed to
        // onPayResult.
        int errCode = Integer.parseInt(Objects.requireNonNull(result.get("code")));
        String errMsg = result.get("receipt");
        String isCPReceivePay = result.get("success");
        // A "success" value of "1" reports finish-pay code 30 unless useServerBillIn is set.
        // onPayResult is called either way.
        if (isCPReceivePay.equals("1") && !PlatformSDK.useServerBillIn) {
            PlatformSDK.umengClientFinishPay(30);
        }

        PlatformSDK.onPayResult(errCode, errMsg);
    }

    /**
     * Only a "resultCode" extra equal to "success", in any letter case, counts as paid. When data
     * is null the method returns before super.onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.print(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if (data == null) {
            return;
        }

        //接收被调起支付的接口的返回结果
        Bundle extras = data.getExtras();
        String result = extras != null ? extras.getString("resultCode") : null;
        if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
            LogUtil.print(TAG, "wechat pay success");

            if (!PlatformSDK.useServerBillIn) {
                PlatformSDK.umengClientFinishPay(30);
            }
        } else {
            LogUtil.print(TAG, "wechat not pay");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionInterface == null) {
            return;
        }

        // The arrays must match in length and be non-empty. Otherwise failure is reported but the
        // callback stays pending. One permission is requested at a time, so the loop normally runs
        // once.
        if (permissions.length == grantResults.length && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // On a first denial with the dialog enabled, the callback stays pending so the
                    // dialog's retry can answer it.
                    if (showPermissionDialog) {
                        showPermissionDialog = false;
                        showPermissionDialog("请开启权限", 0);
                    } else {
                        permissionInterface.requestPermissionResult(false);
                        permissionInterface = null;
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog = false;
                    permissionString = "";
                    permissionTip = "";
                    //allow authorization
                    permissionInterface.requestPermissionResult(true);
                    permissionInterface = null;
                }
            }
        } else {
            permissionInterface.requestPermissionResult(false);
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so there is nothing to check.
     */
    private boolean checkPermission(String permissionString) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        return checkSelfPermission(permissionString) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers true at once when the permission is already held. Otherwise it stores the callback,
     * dialog flag, permission and tip, and requests with code 1. The answer arrives in
     * onRequestPermissionsResult.
     */
    public void requestPermission(String permissionString, PermissionInterface iPermissionInterface, boolean showPermissionDialog, String tip) {
        if (Build.VERSION.SDK_INT < 23) {
            iPermissionInterface.requestPermissionResult(true);
            return;
        }

        if (checkPermission(permissionString)) {
            iPermissionInterface.requestPermissionResult(true);
            return;
        }

        permissionInterface = iPermissionInterface;
        this.showPermissionDialog = showPermissionDialog;
        this.permissionString = permissionString;
        this.permissionTip = tip;
        requestPermissions(new String[]{permissionString}, 1);
    }

    /**
     * Stores no state, so its result is delivered to whatever callback is still pending. The
     * dialog relies on this to retry. By then showPermissionDialog is false, so another denial
     * reports false.
     */
    public void requestPermission(String permissionString) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        if (checkPermission(permissionString)) {
            return;
        }

        requestPermissions(new String[]{permissionString}, 1);
    }

    /**
     * The message shown is the stored permissionTip, and the button re-requests the stored
     * permission. Neither parameter affects the dialog.
     */
    private void showPermissionDialog(String permissionDesc, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限申请");
        builder.setMessage(permissionTip);

        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                STGameActivity.this.requestPermission(STGameActivity.this.permissionString);
            }
        });

        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * An inner class, so it reads the enclosing iYiDunService. The activity reference is used to
     * reach the GL surface view.
     */
    private class BangleTimerTask extends TimerTask {
        private STGameActivity activity;

        BangleTimerTask(STGameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (iYiDunService != null) {
                try {
                    // Setting dropHTPData skips exactly one poll, because the flag is cleared
                    // before returning.
                    if (PlatformSDK.dropHTPData) {
                        PlatformSDK.dropHTPData = false;
                        return;
                    }
                    //start get data
                    String data = iYiDunService.getData();
                    if (data != null && !data.isEmpty()) {
                        LogUtil.print(TAG, "iYiDunService get data:" + data);
                        JSONObject curJson = new JSONObject(data);
                        String heart = curJson.getString("heart");
                        // The "json" field is Base64-decoded. "heart" is passed as raw bytes in
                        // the platform default charset.
                        byte[] jsonBytes = Base64.decode(curJson.getString("json"), Base64.DEFAULT);
                        // queueEvent runs the runnable on the GL thread, so PlatformSDK gets the
                        // data in step with the game loop and not on the Timer thread.
                        activity.getGLSurfaceView().queueEvent(new BangleHeartBeatRunnable(2, 0, heart.getBytes(), jsonBytes));
                    }
                } catch (Exception e) {
                    // An uncaught exception in a TimerTask ends the Timer's thread. Catching here
                    // skips only this poll and keeps the 30-second schedule running.
                    e.printStackTrace();
                }
            }
        }
    }

    private final ServiceConnection yiDunConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //Service binder success
            LogUtil.print(TAG, "onServiceConnected( ) iYiDunService");
            iYiDunService = IYidunAidlInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Service unbinding
            iYiDunService = null;
        }
    };

    /**
     * Only sdkType 2 does any work: it passes each array with its length. Type 1 and any other
     * value do nothing.
     */
    private static class BangleHeartBeatRunnable implements Runnable {
        private int sdkType;
        private int extData;
        private byte[] msg;
        private byte[] json;

        BangleHeartBeatRunnable(int sdkType, int extData, byte[] msg, byte[] json) {
            this.sdkType = sdkType;
            this.extData = extData;
            this.msg = msg;
            this.json = json;
        }

        @Override
        public void run() {
            switch (sdkType) {
                case 1:
                    break;
                case 2:
                    PlatformSDK.onHTPHeartBeat(msg.length, msg, json.length, json);
                    break;
                default:
                    break;
            }
        }
    }
}
