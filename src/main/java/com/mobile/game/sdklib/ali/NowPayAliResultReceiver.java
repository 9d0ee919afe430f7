/*
 * Converts a payment plugin's result callback into a numeric outcome, logs a status line through
 * SDKLogPrinter, and on success posts a PayEvent on the default EventBus. The response code is
 * first mapped to an internal code, and a second switch then picks the log text and any side
 * effect, so only the success branch notifies other components.
 */
package com.mobile.game.sdklib.ali;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.mobile.game.sdklib.event.PayEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;

import org.greenrobot.eventbus.EventBus;

public class NowPayAliResultReceiver implements ReceivePayResult {


    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;
        StringBuilder builder = new StringBuilder();
        // Stays -1 for any response code other than the four listed, which sends it to the default
        // branch that logs the raw code and message.
        int resultCode = -1;
        switch (respCode) {
            // 0: Succeed
            case "00":
                resultCode = 0;
                break;
            // Canceled by user
            case "01":
                resultCode = 2;
                break;
            // Failed
            case "02":
                resultCode = 1;
                break;
            // Unknown state
            case "03":
                resultCode = 3;
                break;
        }
        // Internal codes do not follow response-code order: "01" becomes 2 (cancel) and "02"
        // becomes 1 (failure).
        switch (resultCode) {
            case 0:
                builder.append("交易状态:成功");
                // Subscribers receive a PayEvent built from 1, true and a message; cancel, failure
                // and unknown outcomes post nothing and are only logged.
                EventBus.getDefault().post(new PayEvent(1, true, "alipay success"));
                break;
            case 2:
                builder.append("交易状态:取消");
                break;
            case 1:
                builder.append("交易状态:失败");
                builder.append("\n");
                builder.append("错误码:");
                builder.append(errorCode);
                builder.append("原因:" + respMsg);
                break;
            case 3:
                builder.append("交易状态:未知");
                builder.append("\n");
                builder.append("原因:" + respMsg);
                break;
            default:
                builder.append("respCode=");
                builder.append(respCode);
                builder.append("\n");
                builder.append("respMsg=");
                builder.append(respMsg);
                break;
        }
        SDKLogPrinter.print(builder.toString());
    }
}
