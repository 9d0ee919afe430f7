/*
 * Holds a process-wide registry of third-party SDK delegates keyed by name and fans out
 * initialisation, custom events, permission and activity results, and activity lifecycle callbacks
 * to them. Registration must come before startInit, which reads a report key from app metadata and
 * then runs each delegate's init on the activity's UI thread. Every later dispatch skips delegates
 * whose isInitSuccess flag is false, so a delegate that declined to init receives nothing. Game
 * server data is stored here for other code to read through the getters.
 */
package com.mobile.game.sdklib.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.mobile.game.sdklib.utils.CommonMetaDataTool;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SDKManager {

    /**
     * Static and insertion-ordered, so delegates are initialised and notified in registration
     * order. Registering a second delegate under an existing key replaces the first but keeps its
     * original position.
     */
    private static final Map<String, IThirdSDKDelegate> SDK_DELEGATE_MAP = new LinkedHashMap<>();
    /**
     * -1 means the key has not been read yet; see initReportKey.
     */
    private int gameReportKey = -1;
    private String gameGroupId = "0";
    private int gameServerId = 0;
    private int gameAgentId = 0;

    private SDKManager() {

    }

    /**
     * The enum constant creates the single instance when the enum class is initialised, which the
     * JVM does once and thread-safely.
     */
    public static SDKManager getInstance() {
        return SDKEnum.SINGLETON.getInstance();
    }

    public SDKManager register(String className, IThirdSDKDelegate delegate) {
        SDK_DELEGATE_MAP.put(className, delegate);
        return this;
    }

    public SDKManager register(IThirdSDKDelegate delegate) {
        // Keyed by the runtime class's fully qualified name, so that name is what
        // findDelegateByKey and the exclusion list of startInit expect.
        SDK_DELEGATE_MAP.put(delegate.getClass().getName(), delegate);
        return this;
    }

    public IThirdSDKDelegate findDelegateByKey(String key) {
        // Returns null both for an unknown key and for a key explicitly mapped to null.
        if (SDK_DELEGATE_MAP.containsKey(key)) {
            return SDK_DELEGATE_MAP.get(key);
        }
        return null;
    }

    public SDKManager withGameServerData(String groupId, int serverId, int agentId) {
        gameGroupId = groupId;
        gameServerId = serverId;
        gameAgentId = agentId;
        return this;
    }

    public int getGameReportKey() {
        return gameReportKey;
    }

    public int getGameAgentId() {
        return gameAgentId;
    }

    public int getGameServerId() {
        return gameServerId;
    }

    public String getGameGroupId() {
        return gameGroupId;
    }


    /**
     * 初始化SDK
     *
     * @param activity 主activity上下文
     */
    public void startInit(Activity activity, String... exceptDelegateClassName) {
        initReportKey(activity);
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            // Exclusion compares against map keys, which are class names only when the delegate
            // was registered without an explicit key.
            if (Arrays.asList(exceptDelegateClassName).contains(key)) {
                continue;
            }
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null) {
                // runOnUiThread runs the call at once when already on the UI thread and otherwise
                // queues it, so when startInit is called from a background thread, init may not
                // have finished when it returns.
                activity.runOnUiThread(() -> delegate.init(activity));
            }
        }
    }

    /**
     * 第三方事件响应
     *
     * @param context 事件作用上下文
     * @param event   事件id
     * @param args    参数列表
     */
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (context == null) {
            return;
        }
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            // The success flag is read on the calling thread at dispatch time, before any queued
            // UI work runs.
            if (delegate != null && delegate.isInitSuccess) {
                // Only an Activity can move work onto its UI thread; for other contexts the
                // delegate runs on the caller's thread.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        delegate.onEvent(context, event, args);
                    });
                } else {
                    delegate.onEvent(context, event, args);
                }
            }
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> delegate.onRequestPermissionsResult(activity, requestCode, permissions, grantResults));
            }
        }
    }

    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> delegate.onActivityResult(activity, requestCode, resultCode, data));
            }
        }
    }


    public void onActivityCreate(@NonNull Activity activity, Bundle savedInstanceState) {
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                // The saved-state bundle travels as the extra lifecycle argument; the other
                // lifecycle forwards pass none.
                activity.runOnUiThread(() -> delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_CREATE, savedInstanceState));
            }
        }
    }

    public void onActivityStart(@NonNull Activity activity) {
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_START));
            }
        }
    }

    public void onActivityResume(@NonNull Activity activity) {
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_RESUME));
            }
        }
    }

    public void onActivityPause(@NonNull Activity activity) {
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_PAUSE));
            }
        }
    }


    public void onActivityStop(@NonNull Activity activity) {
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_STOP));
            }
        }
    }

    public void onActivityDestroy(@NonNull Activity activity) {
        Set<String> keySet = SDK_DELEGATE_MAP.keySet();
        for (String key : keySet) {
            IThirdSDKDelegate delegate = SDK_DELEGATE_MAP.get(key);
            if (delegate != null && delegate.isInitSuccess) {
                activity.runOnUiThread(() -> delegate.onActivityLifeCycleEvent(activity, Lifecycle.Event.ON_DESTROY));
            }
        }
    }


    private void initReportKey(Activity activity) {
        // Only a positive key is kept. A missing or non-positive metadata value leaves -1 or that
        // value, and the lookup repeats on the next startInit.
        if (gameReportKey > 0) {
            return;
        }
        gameReportKey = CommonMetaDataTool.getAppMetaDataInt(activity, "DEFAULT_GAME_REPORT_KEY", -1);
    }

    private enum SDKEnum {
        SINGLETON;

        private final SDKManager instance;

        SDKEnum() {
            instance = new SDKManager();
        }

        public SDKManager getInstance() {
            return instance;
        }
    }
}
