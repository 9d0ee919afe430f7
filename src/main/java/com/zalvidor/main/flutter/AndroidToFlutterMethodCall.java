/*
 * Bridges Flutter calls to Android features over one method channel and sends events back the
 * other way. registerWith builds the handler, binds it to a fixed channel name and returns it, so
 * the host can then set wechatDelegate and isEmulator. onMethodCall picks a branch by method name
 * and answers through its Result. Most branches answer before returning; getOpenInstallChannel and
 * bitLibOneKeyLogin answer later from SDK callbacks. invokeMethod pushes string maps to Flutter
 * and only logs how Flutter replied. On a real device, initBitLibOneKey must run before
 * bitLibOneKeyLogin, because only it sets loginHelper.
 */
package com.zalvidor.main.flutter;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cc.quicklogin.sdk.LoginHelper;
import cc.quicklogin.sdk.open.LoginInfo;

import com.mobile.game.sdklib.openinstall.OpenInstallDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.mobile.game.sdklib.wechat.WechatDelegate;
import com.shentu.commonlib.utils.AppInfoUtils;
import com.shentu.commonlib.utils.ApplicationUtil;
import com.shentu.commonlib.utils.DeviceUtil;
import com.shentu.commonlib.utils.LogUtil;
import com.zalvidor.main.R;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The constructor is private, so instances come only from registerWith, which also installs the
 * channel that invokeMethod needs.
 */
public class AndroidToFlutterMethodCall implements MethodChannel.MethodCallHandler {

    private static final String TAG = "AndroidToFlutterMethodC";
    /**
     * Assigned in registerWith right after construction; until then invokeMethod has no channel to
     * use.
     */
    private MethodChannel channel;
    private final Activity activity;
    /**
     * Stays null until setWechatDelegate is called; the wechatLogin and wechatHasInstalled
     * branches then answer false instead of failing.
     */
    private WechatDelegate wechatDelegate;
    /**
     * Set only by initBitLibOneKey, and only when isEmulator is false.
     */
    private LoginHelper loginHelper;
    /**
     * Written by outside code. When true, initBitLibOneKey skips creating loginHelper and
     * bitLibOneKeyLogin answers at once with a fixed result code.
     */
    public boolean isEmulator = false;
    /**
     * Holds the last Result answered by the one-key login callback, so a callback that fires again
     * for the same call does not answer it twice; a Flutter Result accepts only one reply.
     */
    private MethodChannel.Result oneKeyLoginResult;

    /**
     * Creates the handler, then the channel, then attaches the handler, so incoming calls reach an
     * object whose channel field is already set.
     */
    public static AndroidToFlutterMethodCall registerWith(Activity activity, BinaryMessenger binaryMessenger) {
        AndroidToFlutterMethodCall flutterImport = new AndroidToFlutterMethodCall(activity);
        flutterImport.channel = new MethodChannel(binaryMessenger, "com.zalvidor.shentu/native.to.flutter");
        flutterImport.channel.setMethodCallHandler(flutterImport);
        return flutterImport;
    }

    private AndroidToFlutterMethodCall(Activity activity) {
        this.activity = activity;
    }


    public void setWechatDelegate(WechatDelegate wechatDelegate) {
        this.wechatDelegate = wechatDelegate;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Most branches read call.arguments as one string; open3DGame and isApkFileCanInstall
        // instead read named keys from a map. The default branch sends no reply of any kind.
        switch (call.method) {
            case "getGameLoginPwd":
                result.success("");
                break;
            case "initWechat":
                // The Wechat settings are broadcast through startIntent rather than handed to
                // wechatDelegate, and Flutter gets an empty-string reply without waiting.
                String wxInfo = call.arguments.toString();
                startIntent(activity, "initWechat", "data", wxInfo);
                result.success("");
                break;
            case "wechatLogin":
                if (wechatDelegate != null) {
                    wechatDelegate.signIn();
                    result.success(true);
                } else {
                    result.success(false);
                }

                break;
            case "wechatHasInstalled":
                if (wechatDelegate == null) {
                    result.success(false);
                } else {
                    result.success(wechatDelegate.isWXAppInstalled());
                }
                break;
            case "notifyMediaToScanFiles":
                // Answers false when no file exists at the path; otherwise the media scanner
                // broadcast asks the system to index that single file.
                String filePath = call.arguments.toString();
                File file = new File(filePath);
                if (file.exists()) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                    activity.sendBroadcast(mediaScanIntent);
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "getExternalStorageDirectory":
                // getExternalFilesDir returns null when shared storage is unavailable, and null is
                // answered.
                File externalFilesDir = activity.getExternalFilesDir(null);
                result.success(externalFilesDir == null ? null : externalFilesDir.toString());
                break;
            case "installApp":
                String apkPath = call.arguments.toString();
                File apkFile = new File(apkPath);
                if (apkFile.exists()) {
                    Uri apkUri;
                    // Only on API 24 and above is a content URI from FileProvider used, with the
                    // authority built as the package name plus ".provider"; getUriForFile throws
                    // if no provider with that authority is configured. Older levels pass a plain
                    // file URI.
                    if (Build.VERSION.SDK_INT > 23) {
                        apkUri = FileProvider.getUriForFile(
                                activity,
                                activity.getApplicationContext().getPackageName() + ".provider",
                                apkFile);
                    } else {
                        apkUri = Uri.fromFile(apkFile);
                    }
                    ApplicationUtil.installApk(activity, apkUri);
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "joinQQGroup":
                String key = call.arguments.toString();
                // The toast and the false answer happen only when both install checks fail; either
                // app being present is enough to go on to joinQQGroup.
                if (!AppInfoUtils.QQInstalled(activity.getApplication()) && !AppInfoUtils.QQTimInstalled(activity.getApplication())) {
                    Toast.makeText(activity, "本机未安装QQ应用", Toast.LENGTH_LONG).show();
                    result.success(false);
                } else {
                    result.success(joinQQGroup(key));
                }
                break;
            case "getInviteIcon":
                try {
                    // The cast works only when the icon resource is a bitmap drawable; any other
                    // drawable type throws ClassCastException, which the catch below answers with
                    // an empty byte array.
                    BitmapDrawable iconDrawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.icon);
                    Bitmap bitmapIcon = iconDrawable.getBitmap();

                    if (bitmapIcon != null) {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect; the byte
                        // array reaches Flutter as raw bytes.
                        bitmapIcon.compress(Bitmap.CompressFormat.PNG, 100, output);
                        byte[] bitmapdata = output.toByteArray();
                        result.success(bitmapdata);
                    } else {
                        LogUtil.print(TAG, "getInviteIcon: ------> byte 0");
                        result.success(new byte[0]);
                    }
                } catch (Exception e) {
                    LogUtil.print(TAG, "getInviteIcon: ------> error byte 0");
                    result.success(new byte[0]);
                }

                break;
            case "getHumeChannel":
                try {
                    Application application = activity.getApplication();
                    // getDeclaredFields covers only fields declared by the concrete Application
                    // subclass itself, so a humeSDKChannel field inherited from a superclass is
                    // not found and the answer is "".
                    Class<? extends Application> aClass = application.getClass();
                    LogUtil.print(TAG, "onMethodCall: class------>" + aClass);
                    Field[] declaredFields = aClass.getDeclaredFields();
                    for (Field field : declaredFields) {
                        if (TextUtils.equals(field.getName(), "humeSDKChannel")) {
                            field.setAccessible(true);
                            Object obj = field.get(application);
                            LogUtil.print(TAG, "onMethodCall: humeSDKChannel field find result--->" + obj);
                            if (obj != null) {
                                result.success(obj.toString());
                                // This returns rather than breaks because the reply has already
                                // been sent; falling through would answer "" a second time.
                                return;
                            }
                        }
                    }
                    result.success("");
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    result.success("");
                }
                break;
            case "getSTJsonData":
                try {
                    // Copies the whole asset in 1024-byte chunks, and toString decodes the bytes
                    // with the platform default charset. A missing asset or a read error is
                    // answered with "".
                    InputStream is = activity.getAssets().open("st.json");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    is.close();
                    result.success(baos.toString());
                    baos.close();
                } catch (Exception e) {
                    result.success("");
                }
                break;
            case "openQQ":
                // Only install state is checked here; the URL from the arguments is opened through
                // ACTION_VIEW by whichever app handles it.
                if (!AppInfoUtils.QQInstalled(activity.getApplication()) && !AppInfoUtils.QQTimInstalled(activity.getApplication())) {
                    result.success(false);
                } else {
                    String url = call.arguments.toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Intent.ACTION_VIEW);
                    activity.startActivity(intent);
                    result.success(true);
                }
                break;
            case "getOpenInstallChannel":
                // The delegate is looked up by string key. If none is registered, "" is answered
                // at once; otherwise result::success becomes the getInstall callback, so the reply
                // waits until the SDK delivers its value.
                OpenInstallDelegate installDelegate = (OpenInstallDelegate) SDKManager.getInstance().findDelegateByKey("OpenInstallDelegate");
                if (installDelegate == null) {
                    result.success("");
                    return;
                }
                installDelegate.getInstall(result::success);
                break;
            case "reportLogin":
                String loginInfo = call.arguments.toString();
                // The raw argument string is passed on as a LOGIN event, and Flutter is answered
                // "" without waiting for the SDK.
                SDKManager.getInstance().onEvent(activity, SDKEvent.LOGIN, loginInfo);
                result.success("");
                break;
            case "reportRegister":
                String registerInfo = call.arguments.toString();
                SDKManager.getInstance().onEvent(activity, SDKEvent.REGISTER, registerInfo);
                result.success("");
                break;
            case "getUuidForDevice":
                String uuidForDevice = DeviceUtil.getDeviceId(activity);
                result.success(uuidForDevice);
                break;
            case "initBitLibOneKey":
                String bitLibAppKey = call.arguments.toString();
                Log.e(TAG, "initBitLibOneKey bitLibAppKey--->" + bitLibAppKey);
                if (!isEmulator) {
                    loginHelper = LoginHelper.init(activity, bitLibAppKey);
                }
                result.success("");
                break;
            case "bitLibOneKeyLogin":
                // The emulator reply holds only resultCode, with the same value the exception path
                // below uses, so both outcomes look alike on the Flutter side.
                if (isEmulator) {
                    Map<String, Object> newMap = new HashMap<>();
                    newMap.put("resultCode", 9999999);
                    result.success(newMap);
                    return;
                }
                try {
                    loginHelper.getAccessCode((LoginInfo info) -> {
                        LogUtil.print(TAG, "onMethodCall: bitLibOneKeyLogin result----> " + info);
                        // The reply is built and sent on the UI thread because Flutter method
                        // channel replies must be posted from the platform thread, and the SDK
                        // callback may arrive on another thread.
                        activity.runOnUiThread(() -> {
                            Map<String, Object> newMap = new HashMap<>();
                            newMap.put("resultCode", info.getResultCode());
                            newMap.put("msg", info.getMsg());
                            newMap.put("operatorType", info.getOperatorType());
                            newMap.put("accessCode", info.getAccessCode());
                            newMap.put("authCode", info.getAuthCode());
                            newMap.put("traceId", info.getTraceId());
                            newMap.put("mobile", info.getMobile());
                            // Only reply once per pending result
                            if (oneKeyLoginResult != result) {
                                result.success(newMap);
                                // Example: if the callback fires twice for one call, the first run
                                // stores this Result, and the second run sees it equal and skips;
                                // a later call brings a new Result object and is answered.
                                oneKeyLoginResult = result;
                            }
                        });
                    }, 8000);
                } catch (Exception e) {
                    LogUtil.print(TAG, e.toString());
                    // Catches only exceptions thrown while getAccessCode is being called, and
                    // answers with the same map as the emulator branch; failures inside the later
                    // callback do not reach here.
                    Map<String, Object> newMap = new HashMap<>();
                    newMap.put("resultCode", 9999999);
                    result.success(newMap);
                }
                break;
            case "checkAppInstalled":
                String checkPackageName = call.arguments.toString();
                if (TextUtils.isEmpty(checkPackageName)) {
                    result.success(false);
                    return;
                }
                PackageInfo checkPackageInfo;
                try {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, so the not-installed case goes through the catch rather than
                    // through a null return.
                    checkPackageInfo = activity.getPackageManager().getPackageInfo(checkPackageName, 0);
                } catch (Exception e) {
                    LogUtil.print(TAG, "onMethodCall: checkAppInstalled---->" + checkPackageName + "   not exists!!!!");
                    result.success(false);
                    return;
                }
                LogUtil.print(TAG, "onMethodCall: checkAppInstalled---->" + checkPackageName + "   packageInfo---->" + checkPackageInfo);
                result.success(checkPackageInfo != null);
                break;
            // Answers true once the other app is started. The target package must contain
            // com.zalvidor.splash.STSplashActivity as an exported activity or startActivity throws.
            case "open3DGame":
                // Either key may be absent, which gives null; a null package name makes the
                // ComponentName constructor throw before any activity is started.
                String open3DGamePackageName = call.argument("packageName");
                String open3DGameGameData = call.argument("gameData");
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(new ComponentName(open3DGamePackageName, "com.zalvidor.splash.STSplashActivity"));
                // The game data string reaches the other app only as the accountInfo extra on this
                // explicit intent.
                intent.putExtra("accountInfo", open3DGameGameData);
                LogUtil.print(TAG, "onMethodCall: open3DGame---->" + open3DGamePackageName + "   accountInfo---->" + open3DGameGameData);
                activity.startActivity(intent);
                result.success(true);
                break;
            case "isApkFileCanInstall":
                String isApkFileCanInstallPackageName = call.argument("packageName");
                String isApkFileCanInstallFilePath = call.argument("filePath");
                if (TextUtils.isEmpty(isApkFileCanInstallFilePath)) {
                    result.success(false);
                    return;
                }
                PackageInfo packageInfoFile = null;
                try {
                    // getPackageArchiveInfo returns null when the file cannot be parsed as an APK.
                    // Example: a file parsing as com.a.b with packageName com.a.b answers true;
                    // with com.a.c, or a null packageName, it answers false.
                    packageInfoFile = activity.getPackageManager().getPackageArchiveInfo(isApkFileCanInstallFilePath, PackageManager.GET_ACTIVITIES);
                    if (packageInfoFile != null) {
                        LogUtil.print(TAG, "onMethodCall: isApkFileCanInstall---->" + packageInfoFile.packageName + " nameEquals--->" + TextUtils.equals(packageInfoFile.packageName, isApkFileCanInstallPackageName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success(false);
                    return;
                }
                result.success(packageInfoFile != null && TextUtils.equals(packageInfoFile.packageName, isApkFileCanInstallPackageName));
                break;
            case "uninstallApp":
                String packageName = call.arguments.toString();
                if (TextUtils.isEmpty(packageName)) {
                    result.success(false);
                    return;
                }
                try {
                    // Used only as an existence check, so an uninstall prompt is never opened for
                    // a package that is not installed.
                    activity.getPackageManager().getPackageInfo(packageName, 0);
                } catch (Exception e) {
                    LogUtil.print(TAG, "onMethodCall: uninstallApp---->" + packageName + "   not exists!!!!");
                    result.success(false);
                    return;
                }
                Uri packageUri = Uri.fromParts("package", packageName, null);
                Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                // ACTION_DELETE opens the system uninstall confirmation, so true means the prompt
                // was shown, not that the app was removed.
                activity.startActivity(deleteIntent);
                result.success(true);
                break;
            case "exit":
                LogUtil.print("FlutterUtil", "exit from flutter");
                // The Flutter engine is destroyed before the process exits, and no reply is sent
                // because the process ends.
                FlutterUtil.destroyFlutterEngine();
                try {
                    System.exit(0);
                } catch (Exception e) {
                    LogUtil.printExceptionInfo(e);
                }
                break;
            case "isEmulator":
                result.success(isEmulator);
                break;
            default:
                break;
        }
    }

    /**
     * The broadcast names no package or component, so it reaches every registered receiver for the
     * action; the gameType extra is always "2D".
     */
    private static void startIntent(Context context, String action, String key, String val) {
        Intent intent = new Intent();
        intent.putExtra(key, val);
        intent.setAction(action);
        intent.putExtra("gameType", "2D");
        context.sendBroadcast(intent);
    }

    /**
     * 调用发送发送
     *
     * @param method 名称
     * @param args   参数列表
     */
    public void invokeMethod(String method, Map<String, String> args) {
        // Relies on channel being set, which only registerWith does. Every callback below only
        // logs, so any value Flutter returns is discarded.
        LogUtil.print(TAG, method + "|" + args.toString());
        channel.invokeMethod(method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                Log.d("flutter", "invokeMethod: success");
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Log.d("flutter", "invokeMethod: error");
            }

            @Override
            public void notImplemented() {
                Log.d("flutter", "invokeMethod: notImplemented");
            }
        });
    }


    /**
     * Appends the key unescaped to the end of a fixed URI. Returns false when startActivity
     * throws, for example when no installed app handles the URI scheme. The joinQQGroup branch
     * calls this only after its install check.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
