package com.mobile.game.sdklib.oaid;

import android.content.Context;

import com.mobile.game.sdklib.utils.SDKLogPrinter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Asks the device's OAID service (the MSA SDK) for the OAID by reflection, so the app runs on
 * devices and builds without it.
 */
public class OaidHelper {
    private static final String TAG = "OaidHelper";
    private static final String HELPER_CLASS = "com.bun.miitmdid.core.MdidSdkHelper";
    private static final String LISTENER_CLASS = "com.bun.miitmdid.interfaces.IIdentifierListener";

    /** Receives the OAID. */
    public interface OaidCallback {
        void onOaid(String oaid);
    }

    /** Loads the MSA security library; its absence is logged. */
    public static void loadJniLibs(Context context) {
        try {
            // This catches Throwable because a missing native library throws UnsatisfiedLinkError,
            // which is an Error and not an Exception.
            System.loadLibrary("msaoaidsec");
            SDKLogPrinter.print(TAG + " msaoaidsec loaded");
        } catch (Throwable e) {
            SDKLogPrinter.print(TAG + " msaoaidsec not loaded: " + e);
        }
    }

    /**
     * Calls MdidSdkHelper.InitSdk(context, true, listener); the listener hands the supplier's
     * getOAID() to callback. Without the OAID service this logs that there is none.
     */
    public static void callFromReflect(Context context, OaidCallback callback) {
        try {
            Class<?> helper = Class.forName(HELPER_CLASS);
            Class<?> listenerClass = Class.forName(LISTENER_CLASS);
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class<?>[]{listenerClass}, (proxy, method, args) -> {
                        // Object methods on the proxy are answered here, so hashing, comparing or
                        // printing the listener never reaches the OAID code. toString gives TAG.
                        if (method.getDeclaringClass() == Object.class) {
                            switch (method.getName()) {
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                default:
                                    return TAG;
                            }
                        }
                        // The supplier is the one argument that is not the support flag.
                        for (Object arg : args) {
                            if (arg != null && !(arg instanceof Boolean)) {
                                String oaid = (String) arg.getClass().getMethod("getOAID").invoke(arg);
                                SDKLogPrinter.print(TAG + " oaid---->" + oaid);
                                callback.onOaid(oaid);
                            }
                        }
                        return null;
                    });
            Method initSdk = helper.getMethod("InitSdk", Context.class, boolean.class, listenerClass);
            // InitSdk is static, so the target is null. Its return code is only logged.
            Object code = initSdk.invoke(null, context, true, listener);
            SDKLogPrinter.print(TAG + " InitSdk code---->" + code);
        } catch (ClassNotFoundException e) {
            SDKLogPrinter.print(TAG + " no OAID service: " + e.getMessage());
        } catch (ReflectiveOperationException e) {
            SDKLogPrinter.print(TAG + " OAID service call failed: " + e);
        }
    }
}
