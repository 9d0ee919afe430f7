package com.mobile.game.sdklib.wechat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.mobile.game.sdklib.event.PayEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.swiftpass.pay.H5PayActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat sign-in and sharing through WeChat's OpenSDK, and WeChat pay through the H5 pay plugin or
 * iPayNow's wap pay. WeChat answers through WXEntryActivity's broadcasts, read back here with
 * onAuthResponse / onPayResponse.
 */
public class WechatDelegate {
    private static final String TAG = "WechatDelegate";
    /** Longest side of a shared image's thumbnail; WeChat caps thumbnails at 32 KB. */
    private static final int THUMB_SIZE = 150;
    private Context context;
    private IWXAPI api;

    public WechatDelegate() {
    }

    public void init(Context context, String appId) {
        this.context = context;
        // api is null until init runs, and every other method uses it.
        api = WXAPIFactory.createWXAPI(context, appId, false);
        boolean registered = api.registerApp(appId);
        SDKLogPrinter.print(TAG + " init appId---->" + appId + " registered---->" + registered);
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    public void signIn() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat echoes state back in the SendAuth response.
        req.state = "wechat_sdk_login";
        boolean sent = api.sendReq(req);
        SDKLogPrinter.print(TAG + " signIn sent---->" + sent);
    }

    public void shareText(int scene, String text) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        send(scene, msg, "text");
    }

    public void shareCapture(int scene, String imagePath) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imagePath);
        WXMediaMessage msg = new WXMediaMessage(imageObject);
        // decodeFile gives null for an unreadable file, and the image is then shared without a
        // thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            msg.setThumbImage(thumbOf(bitmap));
        }
        send(scene, msg, "img");
    }

    public void shareWebpage(int scene, String url, String title, String desc, int thumbResId) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // 0 means no thumbnail.
        if (thumbResId != 0) {
            msg.setThumbImage(thumbOf(BitmapFactory.decodeResource(context.getResources(), thumbResId)));
        }
        send(scene, msg, "webpage");
    }

    /** WeChat pay by H5: the pay page's answer comes back to activity.onActivityResult ("resultCode"). */
    public void wftPay(String order, Activity activity) {
        SDKLogPrinter.print(TAG + " wftPay order---->" + order);
        H5PayActivity.pay(activity, order);
    }

    /** WeChat wap pay through iPayNow; its answer is posted as PayEvent(2, paid, message). */
    public void nowWapPay(String order, Activity activity) {
        SDKLogPrinter.print(TAG + " nowWapPay order---->" + order);
        IpaynowPlugin.pay(activity, order, params -> {
            // Only respCode "00" counts as paid. Failure and cancel both post false, told apart by
            // respMsg.
            boolean paid = "00".equals(params.respCode);
            SDKLogPrinter.print(TAG + " nowWapPay respCode---->" + params.respCode + " errorCode---->" + params.errorCode + " respMsg---->" + params.respMsg);
            EventBus.getDefault().post(new PayEvent(2, paid, params.respMsg));
        });
    }

    /** {"code": errCode, "auth": auth code} of the SendAuth response in bundle. */
    public Map<String, String> onAuthResponse(Bundle bundle) {
        SendAuth.Resp resp = new SendAuth.Resp(bundle);
        Map<String, String> result = new HashMap<>();
        result.put("code", String.valueOf(resp.errCode));
        result.put("auth", resp.code);
        return result;
    }

    /** {"code": errCode, "receipt": the order's extData, "success": "1" when paid else "0"}. */
    public Map<String, String> onPayResponse(Bundle bundle) {
        PayResp resp = new PayResp(bundle);
        Map<String, String> result = new HashMap<>();
        result.put("code", String.valueOf(resp.errCode));
        result.put("receipt", resp.extData);
        // Only ERR_OK is success. Cancel, denial and failure all give "0", told apart by code.
        result.put("success", resp.errCode == BaseResp.ErrCode.ERR_OK ? "1" : "0");
        return result;
    }

    private Bitmap thumbOf(Bitmap bitmap) {
        // The longer side becomes THUMB_SIZE and the ratio is kept. For 1080x1920 the scale is
        // 150/1920 = 0.078125, giving 84x150. Smaller images are scaled up.
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The floor of 1 keeps a very thin image from rounding to 0, which createScaledBitmap
        // rejects. For 4000x10, the height 0.375 becomes 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private void send(int scene, WXMediaMessage msg, String type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type plus a millisecond timestamp keeps the transaction ids of successive shares
        // apart.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = api.sendReq(req);
        SDKLogPrinter.print(TAG + " share " + type + " scene---->" + scene + " title---->" + msg.title
                + " description---->" + msg.description + " sent---->" + sent);
    }
}
