package com.mobile.game.sdklib.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Base of every third-party SDK delegate. The constructor keeps the context and params and runs
 * preInit at once; init runs later from SDKManager.startInit. Subclasses must not give the fields
 * that preInit sets an initializer: it would run after the super constructor and undo preInit.
 */
public abstract class IThirdSDKDelegate {
    public boolean isInitSuccess;
    private Context context;
    private String[] params;

    public IThirdSDKDelegate(Context context, String... params) {
        this.context = context;
        this.params = params;
        // This runs before the subclass's field initializers and constructor body, so preInit may
        // only store params.
        preInit(context, params);
    }

    protected abstract void preInit(Context context, String... params);

    protected abstract boolean isCanInit();

    public abstract void init(Context context);

    public abstract void onEvent(Context context, SDKEvent event, String... args);

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onActivityLifeCycleEvent(Context context, Lifecycle.Event event, Object... args) {
    }

    /** Splits the single param on sep (taken literally) and runs preInit again with the parts. */
    public IThirdSDKDelegate withKeySplit(String sep) {
        // Needs at least one param, and only params[0] is split. "123-abc" with "-" gives ["123",
        // "abc"]. split drops trailing empty parts, so "123-" gives ["123"] and two-key delegates
        // stay unable to init.
        params = params[0].split(Pattern.quote(sep));
        preInit(context, params);
        return this;
    }

    /**
     * The parameters of the account and purchase events that the ad SDKs take, read as Umeng
     * reads them; null for any other event, or args that do not fit it.
     */
    protected static Map<String, String> conversionParams(SDKEvent event, String... args) {
        // A new map on each call, so callers may keep or change it.
        Map<String, String> params = new HashMap<>();
        switch (event) {
            case REGISTER:
            case LOGIN:
                // Five LOGIN args are the protection SDK's role info, not an account login.
                if (args.length <= 0 || (event == SDKEvent.LOGIN && args.length >= 5)) {
                    return null;
                }
                params.put("userid", args[0]);
                return params;
            case CREATE_ROLE:
                if (args.length <= 0) {
                    return null;
                }
                params.put("role", args[0]);
                return params;
            case PAY_FINISH:
                if (args.length <= 0) {
                    return null;
                }
                params.put("source", args[0]);
                return params;
            case PAY_FINISH_BY_SERVER:
                // Source, amount, user id, order id, item.
                if (args.length != 5) {
                    return null;
                }
                params.put("source", args[0]);
                params.put("amount", args[1]);
                params.put("userid", args[2]);
                params.put("orderid", args[3]);
                params.put("item", args[4]);
                return params;
            default:
                return null;
        }
    }

    /** A key is usable when it is neither empty nor the build's "null" placeholder. */
    protected static boolean isKeyValid(String key) {
        // "" or "null" fail and "abc" passes. A key of null is caught by isEmpty.
        return !TextUtils.isEmpty(key) && !"null".equals(key);
    }
}
