// Stand-in for the one-key-login SDK's result object (not served): the answer of one request.
package cc.quicklogin.sdk.open;

import java.util.UUID;

public class LoginInfo {
    private final int resultCode;
    private final String msg;
    private final String traceId = UUID.randomUUID().toString();

    /** A result with no operator, access code, auth code or mobile. */
    public LoginInfo(int resultCode, String msg) {
        this.resultCode = resultCode;
        this.msg = msg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    /** 0: no carrier identified. */
    public int getOperatorType() {
        return 0;
    }

    public String getAccessCode() {
        return null;
    }

    public String getAuthCode() {
        return null;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getMobile() {
        return null;
    }

    @Override
    public String toString() {
        return "LoginInfo{resultCode=" + resultCode + ", msg=" + msg + ", traceId=" + traceId + "}";
    }
}
