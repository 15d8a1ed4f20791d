/*
 * Robolectric tests that start AppActivity and drive its static bridge methods for analytics, pay,
 * settings and exit. Each test checks the effects through shadows: recorded analytics calls, log
 * lines from the Lua bridge and pay SDK classes, toasts and dialogs. Two nested shadows take the
 * place of the analytics and pay SDKs, and both keep static state that outlives a single test.
 * Every test calls launch() before any static call, because launch() resets that pay state and
 * builds the activity.
 */
package com.zendanix.jsls.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.umeng.analytics.game.UMGameAgent;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cocos2dx.xell.MyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppActivityTest.ShadowUMGameAgent.class, AppActivityTest.ShadowEgamePay.class})
public class AppActivityTest {
    /** Records what reaches the analytics SDK. */
    @Implements(UMGameAgent.class)
    public static class ShadowUMGameAgent {
        /**
         * Each entry is Arrays.asList(fields).toString(), so record("pay", 6.0, "shop", 1, 60.0,
         * 21) gives "[pay, 6.0, shop, 1, 60.0, 21]". A double prints with ".0", so the expected
         * strings show which values AppActivity parsed as int and which as double. The list is
         * static and is only appended to here.
         */
        static final List<String> calls = new ArrayList<>();

        static void record(Object... fields) { calls.add(Arrays.asList(fields).toString()); }

        @Implementation
        public static void startLevel(String level) { record("start", level); }

        @Implementation
        public static void failLevel(String level) { record("fail", level); }

        @Implementation
        public static void finishLevel(String level) { record("finish", level); }

        @Implementation
        public static void pay(double cash, String source, int coinType, double coin, int paySource) {
            record("pay", cash, source, coinType, coin, paySource);
        }

        @Implementation
        public static void buy(String item, int amount, double price) { record("buy", item, amount, price); }

        @Implementation
        public static void use(String item, int amount, double price) { record("use", item, amount, price); }

        @Implementation
        public static void bonus(String item, int amount, double price, int trigger) {
            record("bonus", item, amount, price, trigger);
        }
    }

    /** Unpaid as the stand-in is, unless a test sets paid: then each pay succeeds at once. */
    @Implements(EgamePay.class)
    public static class ShadowEgamePay {
        /**
         * launch() sets this to false. When it is true, pay calls paySuccess at once and no dialog
         * is shown.
         */
        static boolean paid;
        /**
         * Holds the last listener given to pay, so a test can call it a second time.
         */
        static EgamePayListener listener;

        @Implementation
        public static void pay(Activity activity, Map<String, String> params, EgamePayListener payListener) {
            listener = payListener;
            if (paid) {
                payListener.paySuccess(params);
            } else {
                // Runs EgamePay's own pay instead of this shadow, so its dialog appears and its
                // buttons report a failure or a cancel.
                Shadow.directlyOn(EgamePay.class, "pay", from(Activity.class, activity),
                        from(Map.class, params), from(EgamePayListener.class, payListener));
            }
        }
    }

    // Resets paid before building, so a true value set by an earlier test cannot carry over.
    // setup() takes the activity through create, start and resume.
    private static AppActivity launch() {
        ShadowEgamePay.paid = false;
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // Gives the bridge's log messages in order, each as "call <id> <value>" or "release <id>".
    private static List<String> lua() {
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().map(item -> item.msg)
                .collect(Collectors.toList());
    }

    // The first idle shows a dialog that was posted to the main looper. The second idle runs what
    // the click queues, such as toasts and Lua calls, before the test asserts. The dialog is
    // returned so the caller can read its message.
    private static AlertDialog clickLatestDialog(int button) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void launchCreatesTheApplicationAndALandscapeActivity() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launch().getRequestedOrientation());
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("0.0.0.0", AppActivity.getLocalIpAddress());
    }

    @Test
    public void localIpAddressIsTheWifiAddressReadAtLaunch() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.200"));
        // This must come before launch(), because the address is read at launch.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
        launch();
        assertEquals("192.168.1.200", AppActivity.getLocalIpAddress());
    }

    @Test
    public void analyticsReachUmengAsParsedAndMalformedNumbersThrow() {
        launch();
        AppActivity.youmengSdkApi("level", "start", "1");
        AppActivity.youmengSdkApi("level", "fail", "2");
        AppActivity.youmengSdkApi("level", "finish", "3");
        // Five fields are expected. 6 becomes cash 6.0, 1 becomes coinType, 60 becomes coin 60.0
        // and 21 becomes paySource. The fourth field, x, does not appear in the record.
        AppActivity.youmengSdkApi("pay", "shop", "6,1,60,x,21");
        // The space after the comma is accepted, and the result is [buy, sword, 3, 1.5].
        AppActivity.youmengSdkApi("buy", "sword", "3, 1.5");
        AppActivity.youmengSdkApi("use", "potion", "2,0.5");
        AppActivity.youmengSdkApi("bonus", "gold", "100,0");
        // An unknown kind records nothing and does not throw.
        AppActivity.youmengSdkApi("share", "start", "1");
        // With only four fields pay throws, so pay needs all five.
        assertThrows(IndexOutOfBoundsException.class, () -> AppActivity.youmengSdkApi("pay", "shop", "6,1,60,21"));
        assertThrows(NumberFormatException.class, () -> AppActivity.youmengSdkApi("use", "potion", "two,0.5"));
        // bonus is expected to end with trigger 1 even though "100,0" gives only two fields.
        assertEquals(Arrays.asList("[start, 1]", "[fail, 2]", "[finish, 3]", "[pay, 6.0, shop, 1, 60.0, 21]",
                "[buy, sword, 3, 1.5]", "[use, potion, 2, 0.5]", "[bonus, gold, 100, 0.0, 1]"),
                ShadowUMGameAgent.calls);
    }

    @Test
    public void moreGameOpensTheGameHall() {
        launch();
        AppActivity.channelSdkApi("moreGame", "", "");
        // get(1) skips the entry logged earlier under the same tag during launch.
        assertEquals("moreGame com.zendanix.jsls.egame", ShadowLog.getLogsForTag("EgamePay").get(1).msg);
    }

    @Test
    public void unpaidPayFailsOrIsCancelled() {
        launch();
        AppActivity.gamePay("3", "buy", 7);
        // The alias is "TOOL" plus the pay code, so "3" gives "TOOL3". The positive button reports
        // -1, which becomes the failure toast and the Lua value "false,-1,pay failed".
        assertEquals("道具：TOOL3", shadowOf(clickLatestDialog(AlertDialog.BUTTON_POSITIVE)).getMessage());
        assertEquals("支付失败！代码：-1", ShadowToast.getTextOfLatestToast());
        AppActivity.gamePay("4", "buy", 8);
        // The negative button cancels, and the Lua value is "false,0,player cancel".
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("您已取消支付！", ShadowToast.getTextOfLatestToast());
        // Each handle gets one call followed by one release, in that order.
        assertEquals(Arrays.asList("call 7 false,-1,pay failed", "release 7",
                "call 8 false,0,player cancel", "release 8"), lua());
        // The pay code must parse as a number.
        assertThrows(NumberFormatException.class, () -> AppActivity.gamePay("x", "buy", 9));
    }

    @Test
    public void paidPayCallsLuaOnce() {
        launch();
        ShadowEgamePay.paid = true;
        AppActivity.gamePay("5", "gift", 11);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        // A second success on the same listener adds nothing, so Lua still sees one call and one
        // release.
        ShadowEgamePay.listener.paySuccess(null);
        assertEquals(Arrays.asList("call 11 true,5,gift", "release 11"), lua());
    }

    @Test
    public void gameSetReleasesOnlyTheSoundHandle() {
        launch();
        AppActivity.gameSet("isSoundEnable", 5);
        AppActivity.gameSet("isVibrate", 6);
        // Only isSoundEnable releases its handle. Neither setting calls Lua with a value.
        assertEquals(Arrays.asList("release 5"), lua());
    }

    @Test
    public void exitAsksAndCancelKeepsTheGame() {
        AppActivity activity = launch();
        AppActivity.gameExit();
        AlertDialog exit = clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("确定退出游戏吗？", shadowOf(exit).getMessage());
        // Cancelling the exit dialog leaves the activity running.
        assertFalse(activity.isFinishing());
    }
}
