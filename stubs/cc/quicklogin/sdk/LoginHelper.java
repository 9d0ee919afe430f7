// Stand-in for the one-key-login (carrier number sign-in) SDK (not served): no carrier sign-in
// exists here, so every request answers "not signed in" from a background thread.
package cc.quicklogin.sdk;

import android.app.Activity;

import cc.quicklogin.sdk.open.LoginInfo;

public class LoginHelper {
    /** Result code of a request that did not sign in (the success code is never given). */
    public static final int CODE_NOT_SIGNED_IN = 1;

    /** Receives the answer to getAccessCode. */
    public interface AccessCodeListener {
        void onResult(LoginInfo info);
    }

    private LoginHelper() {
    }

    public static LoginHelper init(Activity activity, String appKey) {
        return new LoginHelper();
    }

    /**
     * Asks for an access code. The answer, "not signed in" (no access code, no mobile), comes
     * through the listener on a background thread, well within timeoutMs.
     */
    public void getAccessCode(AccessCodeListener listener, int timeoutMs) {
        new Thread(() -> listener.onResult(new LoginInfo(CODE_NOT_SIGNED_IN, "not signed in")),
                "quicklogin").start();
    }
}
