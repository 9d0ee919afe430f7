// Stand-in for the H5 (WeChat by web) pay plugin (not served): pay() starts this pay page for a
// result; the page answers at once with extra "resultCode" ("fail": no payment service here)
// unless a test called answerNextPay first, and finishes. The page needs a manifest entry to be
// started by Android; under Robolectric a test builds it from the started intent.
package com.swiftpass.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class H5PayActivity extends Activity {
    public static final int REQUEST_CODE = 0x5750;
    public static final String EXTRA_ORDER = "order";
    private static String nextAnswer;

    public static void pay(Activity activity, String order) {
        Intent intent = new Intent(activity, H5PayActivity.class);
        intent.putExtra(EXTRA_ORDER, order);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Sets the resultCode of the next pay page only (a test's call). */
    public static void answerNextPay(String resultCode) {
        nextAnswer = resultCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String answer = nextAnswer != null ? nextAnswer : "fail";
        nextAnswer = null;
        Intent data = new Intent();
        data.putExtra("resultCode", answer);
        setResult("success".equals(answer) ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
