/*
 * Drives Lasthero under Robolectric and checks what it leaves behind: toasts, dialogs, window
 * flags, the lines logged by the Lua bridge and the SDK, and Umeng's shared preferences. The field
 * initializers launch a fresh activity for each test. Tests that need other conditions change
 * connectivity, telephony or the account property, then launch again or call the static entry
 * points. The static helpers log, umeng, recorded and assertDialog are shared with the separate
 * analytics and payment test classes.
 */
package com.velmeza.lasthero;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LastheroTest {
    /**
     * These must equal the TAG constants of Cocos2dxLuaJavaBridge and LehihiGameSDKApi, or log
     * finds nothing.
     */
    static final String LUA = "Cocos2dxLuaJavaBridge", SDK = "LehihiGameSDK";
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built for each test, since JUnit makes a new instance per test method; setup takes the
     * activity through create, start and resume.
     */
    ActivityController<Lasthero> controller = Robolectric.buildActivity(Lasthero.class).setup();
    Lasthero activity = controller.get();

    @After
    public void signOut() {
        // System properties outlive a test within the JVM; without this, a later test's login
        // would succeed with the old account.
        System.clearProperty("lehihi.account");
    }

    /** What a tag logged: LUA is what the Lua functions got. */
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    void offline() {
        // With no active network, LehihiGameSDKApi's connectivity check fails, so its init, login
        // and pay call onNoNetWork.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Umeng's shared preferences, once its own work queue has done what came before. Umeng keeps its session for
     * the whole process: only the first test of a JVM sees it record events, so those jobs have test classes of their own.
     */
    static SharedPreferences umeng(String name) throws Exception {
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        com.umeng.analytics.pro.bx.a(queued);
        // Blocks until the task has run; after 10 seconds it throws TimeoutException and the test
        // fails.
        queued.get(10, TimeUnit.SECONDS);
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** How many game events Umeng has saved: it saves them when the activity pauses. */
    static int recorded(ActivityController<Lasthero> controller) throws Exception {
        // The first wait lets earlier Umeng work finish before the pause that saves the events.
        umeng("umeng_general_config");
        // The pause saves the pending events, and resume returns the activity to the state the
        // caller had.
        controller.pause().resume();
        return umeng("umeng_general_config").getInt("gkvc", 0);
    }

    @Test
    public void launchKeepsScreenOnAndInitsTheSdk() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        assertTrue(log(SDK).contains("relogin callback registered"));
    }

    @Test
    public void launchOfflineToastsNoNetwork() {
        // The field's activity has already logged its registration, so the log is cleared to see
        // only the offline launch.
        ShadowLog.clear();
        offline();
        // The no-network toast comes from launch, so a new activity is built after going offline.
        Robolectric.buildActivity(Lasthero.class).setup();
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        assertFalse(log(SDK).contains("relogin callback registered"));
    }

    @Test
    public void signInKeepsTheAccountAndReloginSignsInAgain() {
        System.setProperty("lehihi.account", "ann");
        // With the property set, the SDK's login succeeds with a uid, the name and a random token,
        // and the activity keeps all three.
        activity.login(null);
        assertEquals("ann", activity.strUsername);
        assertFalse(activity.strUid.isEmpty() || activity.strToken.isEmpty());

        System.setProperty("lehihi.account", "bob");
        // Invoking the registered relogin callback directly signs in again, picking up the changed
        // property.
        activity.reLoginCallBack.onReLogin();
        assertEquals("bob", activity.strUsername);
    }

    @Test
    public void signInOfflineToastsNoNetwork() {
        System.setProperty("lehihi.account", "ann");
        offline();
        activity.login(null);
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        // strUsername stays empty because the SDK answered with no network instead of a login.
        assertEquals("", activity.strUsername);
    }

    @Test
    public void getVerHandsTheVersionToLua() {
        Lasthero.getVer(3);
        // Each value handed to Lua is followed by a release of the same function id, so the log
        // pairs them.
        assertEquals(asList("lua function 3 <- 1.0.2", "lua function 3 released"), log(LUA));
    }

    @Test
    public void isNetworkConnAndIsLoginOnlineAndOffline() {
        // The same id appears as returnvalue in isLogin's JSON, so it is read first to build the
        // expected strings.
        String id = Lasthero.getLocalIpAddress();
        Lasthero.isNetworkConn(4);
        Lasthero.isLogin(5);
        offline();
        Lasthero.isNetworkConn(6);
        Lasthero.isLogin(7);
        // Online gives 1 and channel 47; offline gives 0 and channel -1, with the same
        // returnvalue.
        assertEquals(asList("lua function 4 <- 1", "lua function 4 released",
                "lua function 5 <- {\"channel\":47,\"returnvalue\":\"" + id + "\"}", "lua function 5 released",
                "lua function 6 <- 0", "lua function 6 released",
                "lua function 7 <- {\"channel\":-1,\"returnvalue\":\"" + id + "\"}", "lua function 7 released"), log(LUA));
    }

    @Test
    public void deviceIdIsMadeFromAndroidIdDeviceIdAndSimSerial() {
        // The three identifiers must be set before the second launch below, which builds the id
        // from them.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        shadowOf(telephony).setSimSerialNumber("89860000000000000001");
        Robolectric.buildActivity(Lasthero.class).setup();
        Lasthero.getUUID(8);
        assertEquals("ffffffff-a865-e830-b62a-a1f3618b23c0", Lasthero.getLocalIpAddress());
        assertEquals(asList("lua function 8 <- ffffffff-a865-e830-b62a-a1f3618b23c0", "lua function 8 released"), log(LUA));
    }

    @Test
    public void getTimeHandsWholeSecondsOfNanoTime() throws Exception {
        // Whole seconds taken before the call, so the value Lua gets must fall between this and
        // the same reading taken after.
        long before = System.nanoTime() / 1000000000;
        Thread gl = new Thread(() -> Lasthero.getTime(9)); // Lua calls in on the engine's GL thread
        gl.start();
        gl.join();
        long time = Long.parseLong(log(LUA).get(0).substring("lua function 9 <- ".length()));
        assertTrue(before <= time && time <= System.nanoTime() / 1000000000);
        assertEquals("lua function 9 released", log(LUA).get(1));
    }

    @Test
    public void buyOfflineAnswersZero() {
        offline();
        // The arguments are the price index, the Lua function id and the role id; with no network,
        // Lua gets 0.
        Lasthero.buy(1, 10, 42);
        assertEquals(asList("lua function 10 <- 0", "lua function 10 released"), log(LUA));
    }

    @Test
    public void buySignsInFirstThenPaysThePriceTableUnpaid() {
        System.setProperty("lehihi.account", "ann");
        // Not yet signed in, buy signs in from the account property and answers 0 without paying.
        Lasthero.buy(1, 11, 42);
        assertEquals("请先登录再购买!", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("lua function 11 <- 0", "lua function 11 released"), log(LUA));
        assertEquals("ann", activity.strUsername);

        Lasthero.buy(1, 12, 42);
        // Now signed in, buy reaches LehihiGameSDKApi.pay, which reports failure, so Lua gets 0
        // again.
        assertEquals("购买失败!", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("lua function 12 <- 0", "lua function 12 released"), log(LUA).subList(2, 4));
        Lasthero.buy(5, 13, 42);
        Lasthero.buy(10, 14, 7);
        // The index picks the product and amount: 1 gives 3000000金币 for 25, 5 gives 3840钻石 for 128
        // and 10 gives 首充礼包 for 6. The role id passes through, and the user is the signed-in name.
        assertEquals(asList("pay 3000000金币 amount 25 role 42 user ann", "pay 3840钻石 amount 128 role 42 user ann",
                "pay 首充礼包 amount 6 role 7 user ann"),
                log(SDK).stream().filter(line -> line.startsWith("pay")).collect(Collectors.toList()));
    }

    @Test
    public void townLevelRecordsThePlayerLevel() throws Exception {
        Lasthero.townLevel(7);
        // The level is stored as the string 7, read once Umeng's queue has caught up.
        assertEquals("7", umeng("umeng_general_config").getString("userlevel", null));
    }

    @Test
    public void floatWindowFollowsTheActivity() {
        activity.floatButton(null);
        // Two hide-and-return cycles; the expected log shows one hide when leaving and one show on
        // each return, then destroy removes the float.
        controller.pause().stop().restart().resume();
        controller.pause().stop().destroy();
        assertEquals(asList("float created", "float shown", "float hidden", "float shown", "float hidden", "float destroyed"),
                log("FloatWindow"));
    }

    @Test
    public void backKeyOpensTheGamesExitDialogAndCancelKeepsTheGame() {
        // True means the activity consumed the key: the game's exit dialog opens and the activity
        // does not finish.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertDialog("提示", "确定退出游戏吗？", "确定");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherKeysGoToTheActivity() {
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exitGameNormalAsksAndCancelClosesTheDialog() {
        activity.exitGameNormal();
        assertDialog("退出游戏!", "你确定要退出游戏么？", "退出");
    }

    /** The dialog on screen, then 取消 closes it. */
    static void assertDialog(String title, String message, String positive) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Title, message and both button labels are compared as one list, so a mismatch shows all
        // four.
        assertEquals(asList(title, message, positive, "取消"), asList(shadowOf(dialog).getTitle(), shadowOf(dialog).getMessage(),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText(), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button's dismiss is posted to the main looper; without idling, isShowing could still
        // be true.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getOperatorNamesTheOperatorGroup() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        int[] groups = new int[6];
        String[] codes = {"46000", "46002", "46007", "46001", "46003", "46011"};
        for (int i = 0; i < codes.length; i++) {
            // The operator changes without a relaunch, so GetOperator reads it on each call; its
            // argument stays the same for every case.
            shadowOf(telephony).setSimOperator(codes[i]);
            groups[i] = activity.GetOperator("460001234567890");
        }
        assertEquals("[1, 1, 1, 2, 3, 0]", java.util.Arrays.toString(groups));
    }

    @Test
    public void showMessageToastsLong() {
        activity.showMessage("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void moregameRunsAndShowsNothing() {
        int toasts = ShadowToast.shownToastCount();
        Lasthero.moregame();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(log(LUA).isEmpty());
    }
}
