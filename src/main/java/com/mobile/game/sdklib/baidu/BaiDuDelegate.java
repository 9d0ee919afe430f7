package com.mobile.game.sdklib.baidu;

import android.content.Context;

import com.baidu.mobads.action.BaiduAction;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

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
        // Init runs at most once. Without both keys the delegate never initialises, and onEvent
        // then drops every event.
        if (!isCanInit() || isInitSuccess) {
            return;
        }
        BaiduAction.init(context, actionSetId, secretKey);
        isInitSuccess = true;
        SDKLogPrinter.print(TAG + " init success, actionSetId---->" + actionSetId);
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        // A null map means Baidu gets nothing for this event, for example PAY, LOGOUT or a
        // five-arg role-info LOGIN.
        Map<String, String> params = conversionParams(event, args);
        if (!isInitSuccess || params == null) {
            return;
        }
        // Baidu's action types are the events' own names, and PURCHASE for both pay finishes.
        String name = event == SDKEvent.PAY_FINISH || event == SDKEvent.PAY_FINISH_BY_SERVER ? "PURCHASE" : event.name();
        BaiduAction.logAction(name, params);
        SDKLogPrinter.print(TAG + " onEvent " + event + " " + params);
    }
}
