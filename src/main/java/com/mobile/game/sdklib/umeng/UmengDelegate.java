/*
 * Adapts the analytics library (UMConfigure and MobclickAgent) to the delegate contract. preInit
 * reads an app key and optional channel and pre-initialises the library, and init completes setup
 * with a non-Application context. onEvent turns registration, role creation, login and payment
 * events into named analytics events. A PAY event caches price, order, user and item in fields
 * that a later PAY_FINISH reuses, so the two must arrive in that order on the same instance. A
 * server-confirmed payment carries all its values in its arguments and ends the profile session.
 */
package com.mobile.game.sdklib.umeng;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.mobile.game.sdklib.third.IThirdSDKDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UmengDelegate extends IThirdSDKDelegate {

    public static final String TAG = "UmengDelegate";
    /**
     * Set in preInit from params[0]; the value "default" is treated like an empty key.
     */
    private String appKey;
    private String channel;

    /**
     * Filled only by a PAY event and read by PAY_FINISH. These fields are never cleared, so a
     * second PAY_FINISH reuses the previous order's values.
     */
    private String price;
    private String orderNo;
    private String userID;
    private String itemName;


    public UmengDelegate(Context context, String... params) {
        super(context, params);
    }

    @Override
    protected void preInit(Context context, String... params) {
        SDKLogPrinter.print(TAG + " start pre init......" + Arrays.toString(params));
        // Only an empty array is rejected; without a second param the channel stays null.
        if (params.length <= 0) {
            return;
        }
        appKey = params[0];
        channel = params.length > 1 ? params[1] : null;
        SDKLogPrinter.print(TAG + " preInit: appKey--->" + appKey + " channel---> " + channel);
        // Pre-initialisation is skipped when the key is empty or "default", and isCanInit stays
        // false for init as well.
        if (!isCanInit()) {
            return;
        }
        UMConfigure.setLogEnabled(false);
        UMConfigure.preInit(context, appKey, channel);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        SDKLogPrinter.print(TAG + " pre init success......");
    }

    @Override
    protected boolean isCanInit() {
        return !TextUtils.isEmpty(appKey) && !TextUtils.equals(appKey, "default");
    }

    @Override
    public void init(Context context) {
        SDKLogPrinter.print(TAG + " start init......" + isCanInit() + "  context---->" + context);
        // An Application context is refused, so init only succeeds with another context, such as
        // the Activity passed by SDKManager.startInit. The success flag makes later calls do
        // nothing.
        if (!isCanInit() || isInitSuccess || context instanceof Application) {
            return;
        }
        SDKLogPrinter.print(TAG + " init params: " + " appKey--->" + appKey + "  channel--->" + channel);
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setProcessEvent(true);
        isInitSuccess = true;
        SDKLogPrinter.print(TAG + " init success, sdk version---->  9.5.0");
    }


    @Override
    public void onEvent(Context context, SDKEvent event, String... args) {
        if (!isInitSuccess) {
            return;
        }
        // Each case returns early when the argument count does not fit, so malformed events are
        // dropped silently.
        switch (event) {
            case REGISTER:
                if (args.length <= 0) {
                    return;
                }
                String registerId = args[0];
                SDKLogPrinter.print(TAG + " onEvent " + event + " userid = " + registerId + "  args--->" + Arrays.toString(args));
                // 统计注册成功数量
                Map<String, Object> registerMap = new HashMap<>();
                registerMap.put("userid", registerId);
                MobclickAgent.onEventObject(context, "__register", registerMap);
                break;
            case CREATE_ROLE:
                if (args.length <= 0) {
                    return;
                }
                String roleName = args[0];
                SDKLogPrinter.print(TAG + " onEvent " + event + " userid = " + roleName + "  args--->" + Arrays.toString(args));
                //  统计角色创建成功的数量
                // __create_role 参数解释
                // userid ：角色标识参数，可指定为后续要上报的角色名称参数。
                Map<String, Object> roleMap = new HashMap<>();
                roleMap.put("userid", roleName);
                MobclickAgent.onEventObject(context, "__create_role", roleMap);
                break;
            case LOGIN:
                // Accepts one to four arguments; only the first, the user id, is sent, and it is
                // also used for profile sign-in.
                if (args.length <= 0 || args.length >= 5) {
                    return;
                }
                String userId = args[0];
                SDKLogPrinter.print(TAG + " onEvent " + event + " userid = " + userId + "  args--->" + Arrays.toString(args));
                // 统计登录用户数（以及用户名）
                // __login 参数解释
                // userid ：用户账号参数
                Map<String, Object> loginMap = new HashMap<>();
                loginMap.put("userid", userId);
                MobclickAgent.onEventObject(context, "__login", loginMap);
                MobclickAgent.onProfileSignIn(userId);
                break;
            case PAY:
                // Needs exactly four arguments, in the order price, order number, user id, item
                // name; any other count records nothing and keeps the old cached values.
                if (args.length != 4) {
                    return;
                }
                price = args[0];
                orderNo = args[1];
                userID = args[2];
                itemName = args[3];
                SDKLogPrinter.print(TAG + " onEvent " + event + " userid = " + userID + " orderID =" + orderNo + " item = " + itemName + " amount = " + price + "  args--->" + Arrays.toString(args));
                //下单时使用
                // __submit_payment 参数解释
                // userid ：玩家id
                // orderid：订单id
                // item：物品code
                // amount：金额
                Map<String,Object> payInfoMap = new HashMap<>();
                payInfoMap.put("userid",userID);
                payInfoMap.put("orderid",orderNo);
                payInfoMap.put("item",itemName);
                payInfoMap.put("amount",price);
                MobclickAgent.onEventObject(context, "__submit_payment",payInfoMap);
                break;
            case PAY_FINISH:
                if (args.length <= 0) {
                    return;
                }
                String source = args[0];
                SDKLogPrinter.print(TAG + " onEvent " + event + " userID = " + userID + " source = " + source + "  args--->" + Arrays.toString(args));
                // An empty cached user id means no PAY with a user id has been recorded on this
                // instance, so nothing is sent.
                if (TextUtils.isEmpty(userID)) {
                    return;
                }
                // 计费支付成功
                // __finish_payment 参数解释
                // userid ：玩家id
                // orderid：订单id
                // item：物品code
                // amount：金额
                // source：支付渠道
                Map<String,Object> paySuccessMap = new HashMap<>();
                paySuccessMap.put("userid",userID);
                paySuccessMap.put("orderid",orderNo);
                paySuccessMap.put("item",itemName);
                paySuccessMap.put("amount",price);
                paySuccessMap.put("source",source);
                MobclickAgent.onEventObject(context, "__finish_payment",paySuccessMap);
                break;
            case PAY_FINISH_BY_SERVER:
                // Needs exactly five arguments, in the order source, amount, user id, order id,
                // item. For example, {src, "6", "u1", "o9", "gem"} sends userid u1, orderid o9,
                // item gem, amount 6 and source src.
                if (args.length != 5) {
                    return;
                }
                String payUserId = args[2];
                if (TextUtils.isEmpty(payUserId)) {
                    return;
                }
                SDKLogPrinter.print(TAG + " onEvent " + event + "  args--->" + Arrays.toString(args));
                // 计费支付成功
                // __finish_payment 参数解释
                // userid ：玩家id
                // orderid：订单id
                // item：物品code
                // amount：金额
                // source：支付渠道
                Map<String,Object> paySuccessServerMap = new HashMap<>();
                paySuccessServerMap.put("userid",payUserId);
                // 订单id
                paySuccessServerMap.put("orderid",args[3]);
                // 物品code
                paySuccessServerMap.put("item",args[4]);
                // 金额
                paySuccessServerMap.put("amount",args[1]);
                // 支付渠道
                paySuccessServerMap.put("source",args[0]);
                MobclickAgent.onEventObject(context, "__finish_payment",paySuccessServerMap);
                // Unlike the client-side PAY_FINISH, this path also signs the profile off after
                // reporting.
                MobclickAgent.onProfileSignOff();
                break;
            default:
                break;
        }
    }

}
