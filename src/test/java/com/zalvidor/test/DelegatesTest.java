/*
 * Drives SDKManager and its delegates under Robolectric and compares the exact calls recorded, in
 * order, in the fake SDKs' static CALLS lists. Tests start the main screen through AppHost, which
 * inits the delegates the app registers, then send SDKEvents through on() and check whole lists.
 * Whether a test clears the lists before or after startMain decides whether startup's init calls
 * are expected. Pay results are checked through EventBus PayEvents and log lines.
 */
package com.zalvidor.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.dmp.sdk.DMPAgent;
import com.fm.openinstall.OpenInstall;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.mobile.game.sdklib.baidu.BaiDuDelegate;
import com.mobile.game.sdklib.bugly.BuglyDelegate;
import com.mobile.game.sdklib.bytedance.ByteDanceDelegate;
import com.mobile.game.sdklib.dmp.DMPDelegate;
import com.mobile.game.sdklib.event.PayEvent;
import com.mobile.game.sdklib.openinstall.OpenInstallDelegate;
import com.mobile.game.sdklib.third.SDKEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.mobile.game.sdklib.umeng.UmengDelegate;
import com.mobile.game.sdklib.yidun.YiDunDelegate;
import com.mobile.game.sdklib.yidun.YiDunInfoReceiver;
import com.netease.htprotect.HTProtect;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zalvidor.main.activity.STMainActivity;
import com.zalvidor.shentu.PlatformSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DelegatesTest {
    private static final SDKManager SDK = SDKManager.getInstance();
    /**
     * The first five lists belong to the keyed delegates and are what subList(0, 5) in
     * delegateKeyRules checks; the last two hold Umeng's init and event calls.
     */
    private static final List<List<String>> SDKS = Arrays.asList(BaiduAction.CALLS, AppLog.CALLS, DMPAgent.CALLS,
            OpenInstall.CALLS, HTProtect.CALLS, UMConfigure.CALLS, MobclickAgent.CALLS);
    /**
     * Filled by onPay only while the test is registered on the default EventBus.
     */
    private final List<PayEvent> paid = new ArrayList<>();
    private STMainActivity main;

    private void on(SDKEvent event, String... args) {
        // Idling the main looper afterwards lets work that the delegates post there finish before
        // the test asserts.
        SDK.onEvent(main, event, args);
        AppHost.idle();
    }

    private static void clear() {
        // Empties every recorded list, so later assertions see only calls made after this point.
        SDKS.forEach(List::clear);
    }

    @SafeVarargs
    private static <T> List<T> l(T... s) {
        return Arrays.asList(s);
    }

    private static Object channel() {
        // Asks as Dart would, through the native channel, so the check covers the channel handler
        // as well as the OpenInstall delegate.
        return AppHost.call(AppHost.NATIVE, "getOpenInstallChannel", null).getValue();
    }

    @Test // the app's Umeng starts and reports each event
    public void umengStartsAndReportsEachEvent() {
        // Clearing before startMain keeps the init calls that startup makes.
        clear();
        main = AppHost.startMain();
        assertEquals(l("init 0  1 null", "setProcessEvent true"), UMConfigure.CALLS);
        on(SDKEvent.REGISTER, "u1");
        on(SDKEvent.CREATE_ROLE, "hero");
        on(SDKEvent.LOGIN, "u1");
        on(SDKEvent.PAY, "6", "o1", "u1", "gem");
        // PAY_FINISH carries only the source, e.g. 21, and reuses amount, item, order and user
        // from the PAY before it; PAY_FINISH_BY_SERVER brings its own source, amount, user, order
        // and item, in that order.
        on(SDKEvent.PAY_FINISH, "21");
        on(SDKEvent.PAY_FINISH_BY_SERVER, "30", "12", "u2", "o2", "card");
        String ev = "onEventObject __";
        assertEquals(l(ev + "register {userid=u1}", ev + "create_role {userid=hero}", ev + "login {userid=u1}",
                "onProfileSignIn u1", ev + "submit_payment {amount=6, item=gem, orderid=o1, userid=u1}",
                ev + "finish_payment {amount=6, item=gem, orderid=o1, source=21, userid=u1}",
                ev + "finish_payment {amount=12, item=card, orderid=o2, source=30, userid=u2}", "onProfileSignOff"),
                MobclickAgent.CALLS);
    }

    @Test // events outside the argument rules send nothing
    public void umengArgumentRules() {
        main = AppHost.startMain();
        // Cleared after startup, so only calls from the events below would show.
        clear();
        // Each event below breaks a rule: this PAY_FINISH comes before any accepted PAY, the
        // one-argument events get none, LOGIN gets the five-argument role form, PAY gets three or
        // five arguments instead of four, and the server finish gets four or an empty user id.
        on(SDKEvent.PAY_FINISH, "21");
        on(SDKEvent.REGISTER);
        on(SDKEvent.CREATE_ROLE);
        on(SDKEvent.LOGIN);
        on(SDKEvent.LOGIN, "r", "n", "a", "s", "{}");
        on(SDKEvent.PAY, "6", "o1", "u1");
        on(SDKEvent.PAY, "6", "o1", "u1", "gem", "x");
        on(SDKEvent.PAY_FINISH);
        on(SDKEvent.PAY_FINISH_BY_SERVER, "30", "12", "u2", "o2");
        on(SDKEvent.PAY_FINISH_BY_SERVER, "30", "12", "", "o2", "card");
        assertEquals(l(), MobclickAgent.CALLS);
    }

    @Test // keys "default" and "" never start; no init on an Application; init once
    public void umengPreInitAndInitRules() {
        main = AppHost.startMain();
        clear();
        // The constructor itself records nothing for these keys, so even preInit is skipped,
        // unlike the keys below.
        for (String k : l("default", "")) {
            SDK.register("UmengDelegate", new UmengDelegate(AppHost.app(), k, "c"));
            SDK.startInit(main);
        }
        assertEquals(l(), UMConfigure.CALLS);
        // The two-argument constructor already records setLogEnabled and a preInit with a null
        // channel.
        new UmengDelegate(AppHost.app(), "k1");
        assertEquals(l("setLogEnabled false", "preInit k1 null"), UMConfigure.CALLS);
        clear();
        UmengDelegate umeng = new UmengDelegate(AppHost.app(), "k9", "ch9");
        umeng.init(AppHost.app());
        assertEquals(l("setLogEnabled false", "preInit k9 ch9"), UMConfigure.CALLS);
        SDK.register("UmengDelegate", umeng);
        SDK.startInit(main);
        SDK.startInit(main);
        assertEquals(l("setLogEnabled false", "preInit k9 ch9", "init k9 ch9 1 null", "setProcessEvent true"),
                UMConfigure.CALLS);
    }

    @Test // app id, channel, crash reporting off on pause, on on resume
    public void buglyIdChannelAndLifecycle() {
        main = AppHost.startMain();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertTrue(NativeCrashHandler.getInstance().isUserOpened());
        // nanoTime makes the channel new to this run, so a value left by an earlier test cannot
        // pass the check.
        String channel = "agent-" + System.nanoTime();
        on(SDKEvent.BUGLY_SET_CHANNEL, channel);
        assertEquals(channel, CrashReport.getAppChannel());
        SDK.onActivityPause(main);
        AppHost.idle();
        assertFalse(NativeCrashHandler.getInstance().isUserOpened());
        SDK.onActivityResume(main);
        AppHost.idle();
        assertTrue(NativeCrashHandler.getInstance().isUserOpened());
    }

    @Test // keyed delegates start and forward their events; getInstall answers the channel
    public void delegatesStartAndForwardEvents() {
        clear();
        // Registered before startMain so that the startup init starts them; withKeySplit("-") cuts
        // "set1-sec1" into the two init arguments set1 and sec1.
        SDK.register("BaiDuDelegate", new BaiDuDelegate(AppHost.app(), "set1-sec1").withKeySplit("-"));
        SDK.register("ByteDanceDelegate", new ByteDanceDelegate(AppHost.app(), "app1-ch1").withKeySplit("-"));
        SDK.register("DMPDelegate", new DMPDelegate(AppHost.app(), "dmp1"));
        SDK.register("OpenInstallDelegate", new OpenInstallDelegate(AppHost.app(), "oi1"));
        main = AppHost.startMain();
        OpenInstall.installChannel = "chan-7";
        assertEquals("chan-7", channel());
        OpenInstall.installChannel = "";
        on(SDKEvent.REGISTER, "u1");
        on(SDKEvent.LOGIN, "u1");
        on(SDKEvent.LOGIN, "r1", "rn", "acc", "s1", "{}");
        on(SDKEvent.CREATE_ROLE, "hero");
        on(SDKEvent.PAY, "6", "o1", "u1", "gem");
        on(SDKEvent.PAY_FINISH, "21");
        on(SDKEvent.PAY_FINISH_BY_SERVER, "30", "12", "u2", "o2", "card");
        on(SDKEvent.TOUCH_EVENT, "3", "4");
        on(SDKEvent.LOGOUT);
        // Baidu, ByteDance and DMP each get only register, login, create role and the two
        // finishes, under their own event names; PAY itself and the five-argument LOGIN leave no
        // call in their lists.
        String u = " {userid=u1}", r = " {role=hero}", s = " {source=21}", b = " {amount=12, item=card, orderid=o2, source=30, userid=u2}";
        String a = "logAction ", v = "onEventV3 ", t = "trackEvent ";
        assertEquals(l("init set1 sec1", a + "REGISTER" + u, a + "LOGIN" + u, a + "CREATE_ROLE" + r,
                a + "PURCHASE" + s, a + "PURCHASE" + b), BaiduAction.CALLS);
        assertEquals(l("init app1 ch1", v + "register" + u, v + "log_in" + u, v + "create_gamerole" + r,
                v + "purchase" + s, v + "purchase" + b), AppLog.CALLS);
        assertEquals(l("init dmp1", t + "register" + u, t + "login" + u, t + "create_role" + r,
                t + "purchase" + s, t + "purchase" + b), DMPAgent.CALLS);
        assertEquals(l("init oi1", "getInstall", "reportRegister"), OpenInstall.CALLS);
        // The five-argument LOGIN reaches HTProtect as setRoleInfo, TOUCH_EVENT becomes ioctl with
        // its two numbers, LOGOUT clears the role, and the pay events are logged with their raw
        // arguments.
        assertEquals(l("init YOUR_YIDUN_GAME_ID YOUR_YIDUN_APP_KEY", "setRoleInfo r1 rn acc s1 {}",
                "logGameEvent CREATE_ROLE [hero]", "logGameEvent PAY [6, o1, u1, gem]", "logGameEvent PAY_FINISH [21]",
                "logGameEvent PAY_FINISH_BY_SERVER [30, 12, u2, o2, card]", "ioctl 3 4", "clearRoleInfo"), HTProtect.CALLS);
        assertTrue(YiDunInfoReceiver.receiverInfo.contains("\"heart\":\"YOUR_YIDUN_GAME_ID:"));
    }

    @Test // the build's keys, "" and "null" start nothing; any other key starts
    public void delegateKeyRules() {
        clear();
        main = AppHost.startMain();
        // Startup already inits HTProtect, so its list is cleared again before the refused keys
        // are tried.
        HTProtect.CALLS.clear();
        for (String k : l("", "null")) {
            SDK.register("BaiDuDelegate", new BaiDuDelegate(main, "s-" + k).withKeySplit("-"));
            SDK.register("ByteDanceDelegate", new ByteDanceDelegate(main, k + "-c").withKeySplit("-"));
            SDK.register("DMPDelegate", new DMPDelegate(main, k));
            SDK.register("YiDunDelegate", new YiDunDelegate(main, "g", k));
            SDK.register("OpenInstallDelegate", new OpenInstallDelegate(main, k));
            SDK.register("BuglyDelegate", new BuglyDelegate(main, ""));
            SDK.startInit(main);
        }
        on(SDKEvent.BUGLY_SET_CHANNEL, "never");
        assertFalse("never".equals(CrashReport.getAppChannel()));
        assertEquals("", channel());
        SDKS.subList(0, 5).forEach(c -> assertEquals(l(), c));
        // "0", "default", "NULL" and a single space are not refused: each delegate records exactly
        // one init, e.g. DMP's " " key gives "init  ".
        SDK.register("BaiDuDelegate", new BaiDuDelegate(main, "0-default").withKeySplit("-"));
        SDK.register("ByteDanceDelegate", new ByteDanceDelegate(main, "NULL-0").withKeySplit("-"));
        SDK.register("DMPDelegate", new DMPDelegate(main, " "));
        SDK.register("OpenInstallDelegate", new OpenInstallDelegate(main, "default"));
        SDK.register("YiDunDelegate", new YiDunDelegate(main, "0", "x"));
        SDK.startInit(main);
        assertEquals(l(l("init 0 default"), l("init NULL 0"), l("init  "), l("init default"), l("init 0 x")), SDKS.subList(0, 5));
    }

    @Subscribe
    public void onPay(PayEvent e) {
        paid.add(e);
    }

    @Test // only "00" posts a PayEvent; each answer is logged
    public void alipayAnswerMapping() throws Exception {
        AppHost.startGame();
        EventBus.getDefault().register(this);
        for (String code : l("00", "01", "02", "03", "99")) {
            // Scripts the fake plugin's next answer as result code, error code and message, e.g.
            // "02" with E02 and m02.
            IpaynowPlugin.answerNextPay(code, "E" + code, "m" + code);
            // 1 is ALIPAY's value in PayPlatformType.
            PlatformSDK.pay(1, "order-" + code);
            AppHost.idle();
        }
        EventBus.getDefault().unregister(this);
        AppHost.stopGames();
        assertEquals("[PayEvent{payChannel=1, payResult=true, payMessage='alipay success'}]", paid.toString());
        List<String> logs = new ArrayList<>();
        // The lines kept are the status lines and the raw respCode line; "02" adds its error code
        // and message, "03" only its message, and the unmapped "99" is logged as respCode and
        // respMsg.
        ShadowLog.getLogsForTag("SDKLogPrinter").stream().map(i -> i.msg)
                .filter(m -> m.startsWith("交易") || m.startsWith("resp")).forEach(logs::add);
        assertEquals(l("交易状态:成功", "交易状态:取消", "交易状态:失败\n错误码:E02原因:m02", "交易状态:未知\n原因:m03",
                "respCode=99\nrespMsg=m99"), logs);
    }
}
