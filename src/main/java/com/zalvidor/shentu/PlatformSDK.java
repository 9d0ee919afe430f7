/*
 * Groups the static entry points for payment, WeChat sign-in and sharing, device, network and
 * clipboard queries, and YiDun role and payment reporting, while the native methods declared here
 * are implemented outside Java and carry results back. Call init first: most methods dereference
 * the stored Activity or WeChat delegate, and before init those static fields are null. The public
 * static fields at the bottom hold shared state that other code writes and the getters return
 * unchanged. The YiDun methods share one pattern: cast the stored Activity to STGameActivity and
 * forward to its iYiDunService only when that service is non-null.
 */
package com.zalvidor.shentu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.mobile.game.sdklib.ali.AliPayActivity;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.mobile.game.sdklib.wechat.WechatDelegate;
import com.shentu.commonlib.utils.CommonUtil;
import com.shentu.commonlib.utils.DeviceUtil;
import com.shentu.commonlib.utils.LogUtil;
import com.shentu.commonlib.utils.NetUtil;
import com.zalvidor.game.activity.STGameActivity;
import com.zalvidor.game.common.PayPlatformType;

import org.json.JSONObject;

public class PlatformSDK {
    private static final String TAG = "PlatformSDK";
    /**
     * Assigned only by init and shared by every method that needs a Context or Activity.
     */
    private static Activity activity;
    public static WechatDelegate wechatDelegate;

    /**
     * requestPermission indexes into this array, so only indices 0 and 1 reach a request.
     */
    private static final String[] REQUEST_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Stores the delegate, hands the Activity to AliPayActivity, then keeps it for later calls;
     * every later method assumes this has run.
     */
    public static void init(Activity act, WechatDelegate wxDelegate) {
        wechatDelegate = wxDelegate;
        AliPayActivity.init(act);
        activity = act;
    }

    /**
     * Dispatches by comparing payType with each PayPlatformType value. WECHAT_MINI only logs, and
     * an unmatched payType does nothing. No result is returned from here.
     */
    public static void pay(int payType, String order) {
        LogUtil.print(TAG, "pay " + payType + "   " + order);
        if (payType == PayPlatformType.WECHAT.value()) {
            LogUtil.print(TAG, "wx wft h5");
            wechatDelegate.wftPay(order, activity);
        } else if (payType == PayPlatformType.ALIPAY.value()) {
            AliPayActivity.pay(order);
        } else if (payType == PayPlatformType.WECHAT_MINI.value()) {
            LogUtil.print(TAG, "wx mini programe");
        } else if (payType == PayPlatformType.WECHAT_NOW_PAY_WAP.value()) {
            LogUtil.print(TAG, "wx now pay wap");
            wechatDelegate.nowWapPay(order, activity);
        }
    }

    /**
     * Implemented in native code; Java only declares it.
     */
    public static native void onPayResult(int payType, String orderInfo);

    public static void wxSignIn() {
        wechatDelegate.signIn();
    }

    public static native void onWechatAuthResult(int errCode, String authCode);

    public static void wxShareText(int id, String text) {
        wechatDelegate.shareText(id, text);
    }

    public static void wxShareCapture(int id, String path) {
        wechatDelegate.shareCapture(id, path);
    }

    public static void wxShareWebpage(int id, String url, String title, String desc) {
        wechatDelegate.shareWebpage(id, url, title, desc, 0);
    }

    public static native void onWeChatShare(boolean success);

    public static native void onHTPHeartBeat(int level, byte[] bytes, int reqID, byte[] data);

    /**
     * Only WeChat payment depends on a device check; every other payType, including unknown ones,
     * is reported as available.
     */
    public static boolean hasPayPlatform(int payType) {
        if (payType == PayPlatformType.WECHAT.value()) {
            // 微信支付：未安装微信时不让充值
            return wechatDelegate.isWXAppInstalled();

        } else {
            return true;
        }
    }

    public static boolean saveImageToSystemMedia(String imagePath) {
        return CommonUtil.saveImageToSystemMedia(activity, imagePath);
    }

    /**
     * Returns the deviceId field, which stays "unknown" until some other code assigns it.
     */
    public static String getUUID() {
        LogUtil.print(TAG, "PlatformSDK GetUUID");
        return deviceId;
    }

    public static String getDeviceType() {
        return DeviceUtil.getDeviceType();
    }

    /**
     * True only when NetUtil reports network type code 1; needs init first because it reads the
     * stored Activity.
     */
    public static boolean isWifiConnected() {
        return (NetUtil.getNetType(activity.getBaseContext()) == 1);
    }

    public static int getNetSignalLevel() {
        return DeviceUtil.getNetSignalLevel(activity);
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static boolean batteryIsCharging() {
        return batteryCharging;
    }

    public static void setPasteboardText(String text) {
        CommonUtil.setPasteboardText(activity, text);
    }

    public static String getClipboardText() {
        return CommonUtil.getClipboardText(activity);
    }

    /**
     * The key is appended after an already URL-encoded url parameter and is not encoded here, so
     * it must already be URL-safe. Any exception from startActivity, such as no app handling the
     * scheme, gives false.
     */
    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAccountInfo() {
        LogUtil.print(TAG, "getAccountInfo:" + accountInfo);
        return accountInfo;
    };
    public static String getStPoint() {
        return stPoint;
    };

    /**
     * Returns 0 both before init and when the package lookup fails, so callers cannot tell those
     * cases apart from a real code.
     */
    public static int getAppVersion() {
        if (activity == null) {
            return 0;
        }

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            LogUtil.printExceptionInfo(e);
        }

        return 0;
    }

    /**
     * Builds a JSON object from android.os.Build fields; the SDK level is stored as a string, and
     * the key "cpu_api" holds Build.CPU_ABI. On any exception it returns an empty string instead
     * of throwing.
     */
    public static String getDeviceData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("cpu_api", Build.CPU_ABI);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            jsonObject.put("os", Build.VERSION.RELEASE);
            jsonObject.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
            LogUtil.print(TAG, jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Forwards the string to every delegate in SDKManager as a REGISTER event; umengLogin below
     * does the same with LOGIN.
     */
    public static void umengReg(String reg) {
        SDKManager.getInstance().onEvent(activity, SDKEvent.REGISTER, reg);
    }

    public static void umengLogin(String login) {
        SDKManager.getInstance().onEvent(activity, SDKEvent.LOGIN, login);
    }

    /**
     * The cast sits outside the try, so an Activity that is not an STGameActivity throws
     * ClassCastException to the caller. A null activity passes the cast, and the resulting
     * NullPointerException is caught and logged. The three pay-reporting methods below follow the
     * same pattern.
     */
    public static void umengCreateRole(String createRole) {
        LogUtil.print(TAG, "PlatformSDK umengCreateRole");
        STGameActivity stGameActivity = (STGameActivity) activity;
        try {
            if (stGameActivity.iYiDunService != null) {
                LogUtil.print(TAG, "yidun service is not null");
                stGameActivity.iYiDunService.createRole(createRole);
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
    }

    /**
     * Passes all four strings unchanged to the YiDun service's startPay.
     */
    public static void umengStartPay(String UmengPurchaseModel, String platformPayId, String orderAmount, String channelName) {
        LogUtil.print(TAG, "PlatformSDK umengStartPay");
        STGameActivity stGameActivity = (STGameActivity) activity;
        try {
            if (stGameActivity.iYiDunService != null) {
                LogUtil.print(TAG, "yidun service is not null");
                stGameActivity.iYiDunService.startPay(UmengPurchaseModel, platformPayId, orderAmount, channelName);
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
    }

    public static void umengClientFinishPay(int paySuccess) {
        LogUtil.print(TAG, "PlatformSDK umengClientFinishPay client");
        STGameActivity stGameActivity = (STGameActivity) activity;
        try {
            if (stGameActivity.iYiDunService != null) {
                LogUtil.print(TAG, "yidun service is not null");
                stGameActivity.iYiDunService.finishPay(paySuccess);
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
    }

    /**
     * Server-side counterpart of umengClientFinishPay, carrying the order details as well as the
     * success flag.
     */
    public static void umengServerFinishPay(String UmengPurchaseModel, String platformPayId, String orderAmount, String channelName, int paySuccess) {
        LogUtil.print(TAG, "PlatformSDK umengServerFinishPay server");
        STGameActivity stGameActivity = (STGameActivity) activity;
        try {
            if (stGameActivity.iYiDunService != null) {
                LogUtil.print(TAG, "yidun service is not null");
                stGameActivity.iYiDunService.serverFinishPay(UmengPurchaseModel, platformPayId, orderAmount, channelName, paySuccess);
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
    }

    /**
     * Returns the emulator field, which stays false unless other code sets it.
     */
    public static boolean isEmulator() {
        LogUtil.print(TAG, "Platform isEmulator : " + emulator);
        return emulator;
    }

    /**
     * Indices at or past the array length are ignored, and the request only happens when the
     * stored Activity is an STGameActivity.
     */
    public static void requestPermission(int index) {
        if (index >= REQUEST_PERMISSIONS.length) return;

        if (activity instanceof STGameActivity) {
            ((STGameActivity) activity).requestPermission(REQUEST_PERMISSIONS[index]);
        }
    }

    public static void restartApp() {}

    /**
     * Returns an empty string instead of throwing, for example when activity is still null before
     * init.
     */
    public static String getAppPackageName() {
        try {

            return activity.getApplication().getPackageName();

        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Sets dropHTPData before forwarding, so the flag changes even when the YiDun service is null
     * or the call fails.
     */
    public static void setYidunRoleInfo(String RoleID, String RoleName, String RoleAccount, String RoleArea, String Extend) {
        LogUtil.print(TAG, "PlatformSDK setYidunRoleInfo roleId:" + RoleID + " roleName:"  + RoleName + " roleAccount:" + RoleAccount + " roleServer:" + RoleArea + " gameJson:" + Extend);
        dropHTPData = true;
        STGameActivity stGameActivity = (STGameActivity) activity;
        try {
            if (stGameActivity.iYiDunService != null) {
                LogUtil.print(TAG, "yidun service is not null");
                stGameActivity.iYiDunService.setRoleInfo(RoleID, RoleName, RoleAccount, RoleArea, Extend);
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
    }


    /**
     * Forwards both ints to the YiDun service and, like setYidunRoleInfo and logout, sets
     * dropHTPData first.
     */
    public static void setHTPImpIoctl(int HeartBeatInteval, int secretCode) {
        LogUtil.print(TAG, "PlatformSDK setHTPImpIoctl gamePlayId:" + HeartBeatInteval + " sceneId:"  + secretCode);
        dropHTPData = true;
        STGameActivity stGameActivity = (STGameActivity) activity;
        try {
            if (stGameActivity.iYiDunService != null) {
                LogUtil.print(TAG, "yidun service is not null");
                stGameActivity.iYiDunService.setHTPImpIoctl(HeartBeatInteval, secretCode);
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
    }

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    public static void setUseServerBillIn(boolean value) {
        LogUtil.print(TAG, "setUseServerBillIn: " + value);
        useServerBillIn = value;
    }

    /**
     * Raises dropHTPData, then tells the YiDun service to log out if one exists.
     */
    public static void logout() {
        LogUtil.print(TAG, "PlatformSDK logout ");
        dropHTPData = true;
        STGameActivity stGameActivity = (STGameActivity) activity;
        try {
            if (stGameActivity.iYiDunService != null) {
                stGameActivity.iYiDunService.logout();
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
    }

    public static int getNotchHeight() {
        return notchHeight;
    }

    /**
     * These fixed-value methods return constants regardless of device or state.
     */
    public static String getMacAddress() { return "";}

    public static boolean isRestartApp() {
        return false;
    }

    public static String getPaySDKList() {
        return "1.2";
    }

    public static boolean useTokenLoginFailureIsOpenLoginGUI() {
        //Token 登录失败 是否重新 掉账号登录接口
        return true;
    }

    /**
     * Public mutable shared state; each getter above returns these defaults until other code
     * writes them.
     */
    public static int batteryLevel = 0;
    public static boolean batteryCharging = false;
    public static String accountInfo = "";
    public static String stPoint = "";
    public static boolean emulator = false;
    public static boolean useServerBillIn = false;
    public static boolean dropBangleData = false;
    public static boolean dropHTPData = false;
    public static String deviceId = "unknown";
    public static int notchHeight = 0;
}
