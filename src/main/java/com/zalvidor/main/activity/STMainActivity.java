/*
 * Hosts the Flutter UI and bridges it to native game launching, app upgrade, WeChat and SDK
 * lifecycle calls. onCreate runs the Dart entrypoint on a cached or own engine and keeps an
 * AndroidToFlutterMethodCall for calling back into Dart. It also registers two broadcast receivers
 * and an EventBus subscription, all of which onDestroy removes. FlutterToGameReceiver turns
 * broadcasts tagged gameType "2D" into actions such as starting the game activity or sharing.
 * WechatReceiver turns WeChat auth results into a Flutter method call. The lazily created
 * wechatDelegate and the emulator flag set from EventBus are the state shared between these paths.
 */
package com.zalvidor.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mobile.game.sdklib.event.MainEvent;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.mobile.game.sdklib.wechat.WechatDelegate;
import com.shentu.commonlib.utils.DeviceUtil;
import com.shentu.commonlib.utils.LogUtil;
import com.shentu.commonlib.utils.WechatUtil;
import com.zalvidor.main.R;
import com.zalvidor.main.flutter.AndroidToFlutterMethodCall;
import com.zalvidor.main.flutter.FlutterUtil;
import com.zalvidor.main.manager.AppUpdateManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class STMainActivity extends FlutterActivity {
  private static final String TAG = "STMainActivity";
  private FlutterToGameReceiver flutterReceiver;
  private WechatReceiver wxReceiver;
  /**
   * This stays null until initWechat runs; wechatLogin broadcasts are ignored until then, while
   * wechatAuthLogin and wxShare dereference it directly.
   */
  private WechatDelegate wechatDelegate;
  /**
   * Stays false until a type-1 MainEvent arrives; jumpToGame copies its current value into the
   * launch intent.
   */
  private boolean isEmulator = false;
  /**
   * Assigned in registerFlutterPlugin; handleEvent and wechatAuthLogin use it without a null
   * check.
   */
  private AndroidToFlutterMethodCall androidToFlutterMethodCall;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LogUtil.print(TAG, "onCreate: ");
    // super.onCreate must run first, because getFlutterEngine() in registerFlutterPlugin returns
    // the engine FlutterActivity sets up here.
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // setNavigationBarColor exists only from API 21, hence the version check.
      getWindow().setNavigationBarColor(Color.parseColor("#141414"));
    }
    SDKManager.getInstance().startInit(this);
    // The plugin is registered before the receivers and EventBus, so androidToFlutterMethodCall is
    // already set when their handlers first dereference it.
    registerFlutterPlugin();
    registerFlutterReceiver();
    registerWechatReceiver();
    finishRequestPermission();
    EventBus.getDefault().register(this);
  }

  private void registerFlutterPlugin(){
    FlutterEngine flutterEngine;
    // A cached engine is preferred; otherwise the activity's own engine is used.
    if (FlutterUtil.hasCachedEngine()){
      flutterEngine = FlutterUtil.getCachedEngine();
    } else {
      flutterEngine = getFlutterEngine();
    }
    Log.e(TAG,flutterEngine.hashCode()+"");
    flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    // requireNonNull throws immediately if the engine has no Dart executor, instead of failing
    // later inside the bridge.
    androidToFlutterMethodCall = AndroidToFlutterMethodCall.registerWith(this, Objects.requireNonNull(flutterEngine.getDartExecutor()));
  }

  private void registerWechatReceiver() {
    IntentFilter wxIntentFilter = new IntentFilter();
    wxIntentFilter.addAction("com.zalvidor.shentu.wechat.auth");
    wxIntentFilter.addAction("com.zalvidor.shentu.wechat.share");
    wxIntentFilter.addAction("com.zalvidor.shentu.wechat.pay");
    wxReceiver = new WechatReceiver();
    registerAppReceiver(wxReceiver, wxIntentFilter);
  }

  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // On API 33 and above, the flag form keeps other apps' broadcasts from reaching the receiver;
    // older versions only have the two-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }
  }

  private void registerFlutterReceiver() {
    flutterReceiver = new FlutterToGameReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("jumpToGame");
    intentFilter.addAction("umengReg");
    intentFilter.addAction("upgradeApp");
    intentFilter.addAction("wxShare");
    intentFilter.addAction("umengOneKeyLogin");
    intentFilter.addAction("umengLoginCallBack");
    intentFilter.addAction("initWechat");
    intentFilter.addAction("wechatLogin");
    registerAppReceiver(flutterReceiver, intentFilter);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void handleEvent(MainEvent mainEvent) {
    // Only type 1 carries the emulator flag; other event types are ignored here.
    if (mainEvent.getType() == 1) {
      LogUtil.print(TAG, "is emulator " + mainEvent.isEmulator());
      isEmulator = mainEvent.isEmulator();
      // The flag is mirrored into the bridge so the Dart side sees the same value.
      androidToFlutterMethodCall.isEmulator = isEmulator;
    }
  }

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    boolean hasCachedEngine = FlutterUtil.hasCachedEngine();
    // Generated plugins are registered only on a non-cached engine; a cached engine is left as it
    // is.
    if (!hasCachedEngine) {
      GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine);
    }
  }

  /**
   * Builds a launch intent for this activity with a fresh engine; withCachedEngine does the same
   * with the engine cached under engineId.
   */
  public static NewEngineIntentBuilder withNewEngine() {
    return new NewEngineIntentBuilder(STMainActivity.class);
  }

  public static CachedEngineIntentBuilder withCachedEngine(String engineId) {
    Log.e(TAG,"CachedEngineIntentBuilder");
    return new CachedEngineIntentBuilder(STMainActivity.class,engineId);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onPostResume() {
    super.onPostResume();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override
  protected void onDestroy() {
    LogUtil.print(TAG, "**********STMainActivityDestroy*************");
    super.onDestroy();
    Log.e(TAG,"onDestroy");
    // These unregister the same receiver instances that onCreate registered; unregistering one
    // that was never registered would throw IllegalArgumentException.
    unregisterReceiver(flutterReceiver);
    unregisterReceiver(wxReceiver);
    EventBus.getDefault().unregister(this);
  }

  @Override //用户选择权限的结果返回
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The result goes to the framework first, then to the SDK.
    SDKManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // 资源不足
  }

  @Override
  protected void onResume() {
    super.onResume();
    LogUtil.print(TAG, "STMainActivity onResume");
    SDKManager.getInstance().onActivityResume(this);

  }

  @Override
  public void onStart() {
    super.onStart();
    // 进入前台
  }


  @Override
  protected void onPause() {
    super.onPause();
    LogUtil.print(TAG, "STMainActivity onPause");
    SDKManager.getInstance().onActivityPause(this);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  /**
   * The empty body skips the superclass's handling of this callback, because super is not called.
   */
  @Override
  public void onUserLeaveHint() {}

  class FlutterToGameReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String gameType = intent.getStringExtra("gameType");
      LogUtil.print(TAG, "action = " + action+" gameType = "+gameType);
      // TextUtils.equals tolerates null, so a missing gameType is dropped just like any value
      // other than "2D".
      if (!TextUtils.equals(gameType, "2D")) {
        return;
      }
      // action cannot be null here, since the filter only lets through broadcasts whose action
      // matches; a null action would make the String switch throw.
      switch (action) {
        case "jumpToGame":
          String jsonData = intent.getStringExtra("jsonData");
          jumpToGame(jsonData);
          break;
        case "umengReg":
          String userId = intent.getStringExtra("userId");
          umengReg(userId);
          break;
        case "upgradeApp":
          String url = intent.getStringExtra("url");
          // A missing version or promoterId extra becomes 0.
          int version = intent.getIntExtra("version", 0);
          int promoterId = intent.getIntExtra("promoterId", 0);
          upgradeApp(url, version, promoterId);
          break;
        case "wxShare":
          String data = intent.getStringExtra("data");
          wxShare(data);
          break;
        case "umengOneKeyLogin":
          // The "data" extra carries a different meaning for each action: a phone number here, an
          // app id for initWechat, and JSON for wxShare.
          String phnNumber = intent.getStringExtra("data");
          umengOneKeyLogin(phnNumber);
          break;
        case "initWechat":
          String wxAppId = intent.getStringExtra("data");
          initWechat(wxAppId);
          break;
        case "wechatLogin":
          if (wechatDelegate != null) {
            wechatDelegate.signIn();
          }
          break;
        case "initUmengOneKeyLogin":
          initUmengOneKeyLogin();
          break;
        case "umengLoginCallBack":
          String token = intent.getStringExtra("token");
          String appKey = intent.getStringExtra("appKey");
          String callbackFunctionName = intent.getStringExtra("callbackFunctionName");
          umengOneKeyLoginCallBack(token, appKey, callbackFunctionName);
          break;
      }
    }
  }

  private void jumpToGame(String jsonData) {
    // onReceive already runs on the main thread, so runOnUiThread runs the body right away.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        String processName = getApplicationContext().getApplicationInfo().processName;
        LogUtil.print(TAG, "gameActivity = " + processName + ".subprocess.STGameActivity");
        // The action string is derived from the process name; for a process named "a.b" it becomes
        // "a.b.subprocess.STGameActivity". setPackage limits resolution to this app.
        Intent intent = new Intent(processName + ".subprocess.STGameActivity");
        intent.setPackage(getPackageName());
        intent.putExtra("jsonData", jsonData);
        intent.putExtra("isEmulator", isEmulator);
        intent.putExtra("deviceId", DeviceUtil.getDeviceId(getContext()));
        // NEW_TASK starts the game activity in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    });
  }

  private void umengReg(String userId) {
    runOnUiThread(()->{
      SDKManager.getInstance().onEvent(this,SDKEvent.REGISTER,userId);
    });
  }

  private void upgradeApp(String url, int version, int promoterId) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        AppUpdateManager.getInstance().updateApp(STMainActivity.this, url, version, promoterId);
      }
    });
  }

  private void initWechat(String wxAppId) {
    // Only the first call creates the delegate; app ids passed on later calls are ignored.
    if (wechatDelegate == null) {
      wechatDelegate = new WechatDelegate();
      wechatDelegate.init(this, wxAppId);
      WechatUtil.appId = wxAppId;
      androidToFlutterMethodCall.setWechatDelegate(wechatDelegate);
    }
  }

  private void wxShare(String data) {
    try {
      LogUtil.print(TAG, data);
      JSONObject jsonObject = new JSONObject(data);
      int type = jsonObject.getInt("type"); // 响应形式的类型,0 分享网页,1 分享文本,2 分享图片
      int sceneType = jsonObject.getInt("sceneType");
      // The JSON has to supply wxAppId only when no delegate exists yet.
      if (wechatDelegate == null) {
        String wxAppId = jsonObject.getString("wxAppId");
        initWechat(wxAppId);
      }
      // If WeChat is not installed, the share is dropped without notice.
      if (!wechatDelegate.isWXAppInstalled()) {
        return;
      }
      // Any type other than 0, 1 or 2 does nothing.
      if (type == 0) {
        String url = jsonObject.getString("url");
        String title = jsonObject.getString("title");
        String desc = jsonObject.getString("desc");
        wechatDelegate.shareWebpage(sceneType, url, title, desc, R.drawable.wxshare);
      } else if (type == 1) {
        String text = jsonObject.getString("text");
        wechatDelegate.shareText(sceneType, text);
      } else if (type == 2) {
        String path = jsonObject.getString("path");
        wechatDelegate.shareCapture(sceneType, path);
      }
    } catch (Exception e) {
      LogUtil.print(TAG,e.toString());
    }
  }

  private void umengOneKeyLogin(String data) {

  }

  public void initUmengOneKeyLogin() {
  }

  private void umengOneKeyLoginCallBack(String token, String appKey, String callbackFunctionName) {
    if (androidToFlutterMethodCall != null) {
      // The Dart method name comes from the broadcast, and the key is lowercase "appkey" even
      // though the extra is "appKey".
      Map<String, String> arguments = new HashMap<>(2);
      arguments.put("token", token);
      arguments.put("appkey", appKey);
      androidToFlutterMethodCall.invokeMethod(callbackFunctionName, arguments);
    }
  }

  private void finishRequestPermission(){
  }

  public void wechatAuthLogin(Bundle bundle) {
    Map<String, String> auth = wechatDelegate.onAuthResponse(bundle);
    // Parsing and re-stringifying normalises the code, so "007" becomes "7". A missing or
    // non-numeric code throws, as does a null wechatDelegate.
    int code = Integer.parseInt(Objects.requireNonNull(auth.get("code")));
    String authCode = auth.get("auth");
    Map<String, String> map = new HashMap<>(2);
    map.put("code", String.valueOf(code));
    map.put("authCode", authCode);
    // Dart receives "WechatLoginCallBack" with the string keys code and authCode.
    androidToFlutterMethodCall.invokeMethod("WechatLoginCallBack",map);
  }

  private class WechatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      // Broadcasts without extras are ignored before any action is checked.
      if (bundle == null) {
        return;
      }
      String action = intent.getAction();
      LogUtil.print(TAG, "WechatReceiver  action = " + action);
      // Pay results are only logged.
      if ("com.zalvidor.shentu.wechat.pay".equals(action)) {
        // 是支付的返回值
        LogUtil.print(TAG, "WechatDelegate pay");
      } else if ("com.zalvidor.shentu.wechat.auth".equals(action)) {
        LogUtil.print(TAG, "WechatDelegate wechat_auth");
        wechatAuthLogin(bundle);
      } else if ("com.zalvidor.shentu.wechat.share".equals(action)) {
        // A missing wechat_share extra reads as false.
        boolean isSuccess = bundle.getBoolean("wechat_share");
        LogUtil.print(TAG, "wechat share :" + isSuccess);
      }
    }
  }
}
