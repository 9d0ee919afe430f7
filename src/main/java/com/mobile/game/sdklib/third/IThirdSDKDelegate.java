package com.mobile.game.sdklib.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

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
        params = params[0].split(Pattern.quote(sep));
        preInit(context, params);
        return this;
    }

    /** A key is usable when it is neither empty nor the build's "null" placeholder. */
    protected static boolean isKeyValid(String key) {
        return !TextUtils.isEmpty(key) && !"null".equals(key);
    }
}
