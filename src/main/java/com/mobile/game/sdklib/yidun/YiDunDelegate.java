package com.mobile.game.sdklib.yidun;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.game.sdklib.event.MainEvent;
import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.netease.htprotect.HTProtect;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

/**
 * NetEase Yidun game protection delegate; params are the game id and the app key. Init starts the
 * protection once, hands its heartbeat data to YiDunInfoReceiver, and posts the emulator check as
 * MainEvent(1, isEmulator) each time.
 */
public class YiDunDelegate extends IThirdSDKDelegate {
    public static final String TAG = "YiDunDelegate";
    private String gameId;
    private String appKey;

    public YiDunDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void preInit(Context context, String... params) {
        if (params.length < 2) {
            return;
        }
        gameId = params[0];
        appKey = params[1];
    }

    @Override
    protected boolean isCanInit() {
        return isKeyValid(gameId) && isKeyValid(appKey);
    }

    @Override
    public void init(Context context) {
        // Without both keys, nothing starts and no MainEvent is posted.
        if (!isCanInit()) {
            return;
        }
        // The protection and its listener start once. Later inits only repeat the emulator check.
        if (!isInitSuccess) {
            HTProtect.init(context, gameId, appKey);
            HTProtect.registerDataListener(new YiDunInfoReceiver());
            isInitSuccess = true;
        }
        // Checked on every init, so a recreated main screen gets the answer too.
        boolean emulator = HTProtect.isEmulator();
        SDKLogPrinter.print(TAG + " init success, emulator---->" + emulator);
        // Posted after this call returns: the main screen registers with EventBus only at the
        // end of its onCreate, after the delegates' init ran.
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new MainEvent(1, emulator)));
    }

    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (!isInitSuccess) {
            return;
        }
        switch (event) {
            case LOGIN:
                // Only the role info login (roleId, roleName, account, server, gameJson).
                if (args.length != 5) {
                    return;
                }
                HTProtect.setRoleInfo(args[0], args[1], args[2], args[3], args[4]);
                break;
            case TOUCH_EVENT:
                // Both args must parse as ints, or parseInt throws NumberFormatException.
                if (args.length != 2) {
                    return;
                }
                HTProtect.ioctl(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                break;
            case PAY:
            case PAY_FINISH:
            case PAY_FINISH_BY_SERVER:
            case CREATE_ROLE:
                // The args go on unchanged, however many there are.
                HTProtect.logGameEvent(event.name(), args);
                break;
            case LOGOUT:
                HTProtect.clearRoleInfo();
                break;
            default:
                // Other events are neither forwarded nor logged.
                return;
        }
        SDKLogPrinter.print(TAG + " onEvent " + event + " args--->" + Arrays.toString(args));
    }
}
