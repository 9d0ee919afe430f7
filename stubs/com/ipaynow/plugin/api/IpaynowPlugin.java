// Stand-in for the iPayNow pay plugin (not served). There is no payment service here, so a
// payment answers unpaid (respCode "02", failed) unless a test called answerNextPay first.
// Records each order it was given in ORDERS.
package com.ipaynow.plugin.api;

import android.app.Activity;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.util.ArrayList;
import java.util.List;

public class IpaynowPlugin {
    public static final List<String> ORDERS = new ArrayList<>();
    private static ResponseParams nextAnswer;

    /** Pays the signed order; the answer reaches receiver on the activity's UI thread. */
    public static void pay(Activity activity, String order, ReceivePayResult receiver) {
        ORDERS.add(order);
        ResponseParams answer = nextAnswer;
        nextAnswer = null;
        if (answer == null) {
            answer = new ResponseParams();
            answer.respCode = "02";
            answer.errorCode = "NO_PAY_SERVICE";
            answer.respMsg = "not paid: no payment service";
        }
        ResponseParams result = answer;
        activity.runOnUiThread(() -> receiver.onIpaynowTransResult(result));
    }

    /** Sets the answer of the next pay only (a test's call). */
    public static void answerNextPay(String respCode, String errorCode, String respMsg) {
        nextAnswer = new ResponseParams();
        nextAnswer.respCode = respCode;
        nextAnswer.errorCode = errorCode;
        nextAnswer.respMsg = respMsg;
    }
}
