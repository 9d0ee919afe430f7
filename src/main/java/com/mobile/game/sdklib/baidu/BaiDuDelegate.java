package com.mobile.game.sdklib.baidu;

import android.content.Context;

import com.baidu.mobads.action.BaiduAction;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import java.util.HashMap;
import java.util.Map;

/**
 * Baidu ad conversion delegate; params are the user action set id and the secret key (built from
 * one "id-key" string with withKeySplit("-")).
 */
public class BaiDuDelegate extends IThirdSDKDelegate {
    public static final String TAG = "BaiDuDelegate";
    private String actionSetId;
    private String secretKey;

    public BaiDuDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void preInit(Context context, String... params) {
        // Before the split the single "id-key" string is not a key pair yet.
        if (params.length < 2) {
            return;
        }
        actionSetId = params[0];
        secretKey = params[1];
    }

    @Override
    protected boolean isCanInit() {
        return isKeyValid(actionSetId) && isKeyValid(secretKey);
    }

    @Override
    public void init(Context context) {
        if (!isCanInit() || isInitSuccess) {
            return;
        }
        BaiduAction.init(context, actionSetId, secretKey);
        isInitSuccess = true;
        SDKLogPrinter.print(TAG + " init success, actionSetId---->" + actionSetId);
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (!isInitSuccess) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        switch (event) {
            case REGISTER:
                if (args.length <= 0) {
                    return;
                }
                params.put("userid", args[0]);
                BaiduAction.logAction("REGISTER", params);
                break;
            case LOGIN:
                // Five args are the protection SDK's role info, not an account login.
                if (args.length <= 0 || args.length >= 5) {
                    return;
                }
                params.put("userid", args[0]);
                BaiduAction.logAction("LOGIN", params);
                break;
            case CREATE_ROLE:
                if (args.length <= 0) {
                    return;
                }
                params.put("role", args[0]);
                BaiduAction.logAction("CREATE_ROLE", params);
                break;
            case PAY_FINISH:
                if (args.length <= 0) {
                    return;
                }
                params.put("source", args[0]);
                BaiduAction.logAction("PURCHASE", params);
                break;
            case PAY_FINISH_BY_SERVER:
                // Same order as Umeng reads it: source, amount, user id, order id, item.
                if (args.length != 5) {
                    return;
                }
                params.put("source", args[0]);
                params.put("amount", args[1]);
                params.put("userid", args[2]);
                params.put("orderid", args[3]);
                params.put("item", args[4]);
                BaiduAction.logAction("PURCHASE", params);
                break;
            default:
                return;
        }
        SDKLogPrinter.print(TAG + " onEvent " + event + " " + params);
    }
}
