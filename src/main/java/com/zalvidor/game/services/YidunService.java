/*
 * Exposes a bound service whose binder lets a client process pull one pending string from
 * YiDunInfoReceiver and report game activity. Reading that string clears it under
 * YiDunInfoReceiver.lockObj, so each stored value is handed out once. Every other binder method
 * forwards its arguments as strings to SDKManager.onEvent, with this service as the context and an
 * SDKEvent naming the kind of activity.
 */
package com.zalvidor.game.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.mobile.game.sdklib.yidun.YiDunInfoReceiver;
import com.shentu.commonlib.utils.LogUtil;
import com.zalvidor.game.IYidunAidlInterface;

/**
 * 易盾
 */
public class YidunService extends Service {

    private static final String TAG = "YidunService";

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but the binder keeps no state of its own, so every client
        // reads and clears the same static YiDunInfoReceiver.receiverInfo.
        return new YidunBinder();
    }

    /**
     * When called from another process, these methods run on binder pool threads rather than the
     * main thread, which is why getData takes a lock.
     */
    class YidunBinder extends IYidunAidlInterface.Stub {
        @Override
        public String getData() {
            // Checking, copying and nulling all happen inside one synchronized block, so two
            // concurrent callers cannot both receive the same string.
            synchronized (YiDunInfoReceiver.lockObj) {
                if (YiDunInfoReceiver.receiverInfo != null) {
                    String info = YiDunInfoReceiver.receiverInfo;
                    YiDunInfoReceiver.receiverInfo = null;
                    return info;
                }
            }
            // With nothing pending, the caller gets "" rather than null.
            return "";
        }

        @Override
        public void setGuid(long guid) throws RemoteException {
        }

        @Override
        public void setRoleInfo(String roleId,String roleName,String roleAccount,String roleServer,String gameJson) throws RemoteException {
            LogUtil.print(TAG, "YidunService roleId:" + roleId + " roleName:" + roleName + " roleAccount:" + roleAccount + " roleServer:" + roleServer + " gameJson:" + gameJson);
            // This uses the same LOGIN event as login() below, which passes one argument where
            // this passes five.
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.LOGIN,roleId,roleName,roleAccount,roleServer,gameJson);
        }

        @Override
        public void setHTPImpIoctl(int gamePlayId, int sceneId) throws RemoteException {
            LogUtil.print(TAG, "YidunService gamePlayId:" + gamePlayId + " sceneId:" + sceneId);
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.TOUCH_EVENT,String.valueOf(gamePlayId),String.valueOf(sceneId));
        }

        @Override
        public void startPay(String productId,String productName,String productPrice,String cpInfo) throws RemoteException {
            // The arguments are reordered for onEvent: cpInfo, productName, productId, then
            // productPrice.
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.PAY,cpInfo,productName,productId,productPrice);
        }

        @Override
        public void finishPay(int payStatus) throws RemoteException {
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.PAY_FINISH,String.valueOf(payStatus));
        }

        @Override
        public void serverFinishPay(String productId, String productName, String productPrice, String cpInfo, int payStatus) {
            // The status goes first, followed by cpInfo, productId, productName and productPrice;
            // the id/name order here differs from startPay.
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.PAY_FINISH_BY_SERVER,String.valueOf(payStatus),cpInfo,productId,productName,productPrice);
        }

        @Override
        public void login(String cpInfo) throws RemoteException {
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.LOGIN,cpInfo);

        }

        @Override
        public void createRole(String gameJson) throws RemoteException {
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.CREATE_ROLE,gameJson);
        }

        @Override
        public void logout() throws RemoteException {
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.LOGOUT);
        }
    }


}
