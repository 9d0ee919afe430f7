/*
 * The SDK parses WeChat's result intent and calls back onReq or onResp; each callback ends in
 * finish, and onResp rebroadcasts auth, share and pay responses to this app by their response
 * type.
 */
package com.zalvidor.shentu.fengqist1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.shentu.commonlib.utils.LogUtil;
import com.shentu.commonlib.utils.WechatUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's callback activity: turns WeChat's answers into the app's broadcasts
 * com.zalvidor.shentu.wechat.auth / .share / .pay (the response's bundle; shares add
 * "wechat_share"), then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WechatUtil.appId must be set before WeChat returns here, since the API is built from it
        // on each start.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WechatUtil.appId, false);
        // An intent the SDK cannot handle brings no callback, so the activity closes here instead.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.print(TAG, "onResp type = " + resp.getType() + " errCode = " + resp.errCode);
        Bundle bundle = new Bundle();
        // Receivers get every field that the response writes to its bundle.
        resp.toBundle(bundle);
        String action = null;
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                action = "com.zalvidor.shentu.wechat.auth";
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                action = "com.zalvidor.shentu.wechat.share";
                // True only for ERR_OK; a cancel or any other error code gives false.
                bundle.putBoolean("wechat_share", resp.errCode == BaseResp.ErrCode.ERR_OK);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                action = "com.zalvidor.shentu.wechat.pay";
                break;
            // Other response types are not broadcast.
            default:
                break;
        }
        if (action != null) {
            Intent intent = new Intent(action);
            intent.putExtras(bundle);
            // Limiting the broadcast to this package keeps the result away from other apps'
            // receivers.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        finish();
    }
}
