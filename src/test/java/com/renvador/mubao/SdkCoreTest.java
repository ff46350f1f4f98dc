/*
 * Drives the SDK through the game's JavaScript bridge and checks what reaches the server, the logs
 * and the next activity. loadGame sets ANDROID_ID, starts the game and sends Js2Java_loaded, which
 * starts SDK init; most tests then read the login screen's loginType, the requests recorded per
 * path, or the BaiduAction log lines. stub() changes how the server answers before a load, so one
 * test can cover an init failure, a forced update, a partner login or a failing request.
 * ShadowWidevine lets a test choose whether a MediaDrm can be created at all.
 */
package com.renvador.mubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.log.AppLogUtil;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.utils.FileUitls;
import com.fenledor.mobile.utils.ZwUtils;
import com.fenledor.mobile.utils.Zwsp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** SDK init, login routing, role data, logout/exit and reporting. */
public class SdkCoreTest extends AppTestBase {

    /**
     * The Js2Java_loaded payload that every loadGame sends to start SDK init.
     */
    private static final String LOADED = "{\"appName\":\"mubao\",\"appId\":\"5001\",\"rewardVideo_CodeId\":\"9001\"}";
    /**
     * Written as ANDROID_ID; the init request's uuid and the setOaid log line both carry it.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";
    private static final String ZERO_OAID = "00000000-0000-0000-0000-000000000000";
    /**
     * Its hex pairs are the sixteen bytes 1 to 16 that ShadowWidevine returns, in order, so the
     * tests can recognise the id built from them.
     */
    private static final String WIDEVINE_ID = "zw01020304-0506-0708-090a-0b0c0d0e0f10";

    /** The device's Widevine DRM: its unique id, or no Widevine at all. */
    @Implements(MediaDrm.class)
    public static class ShadowWidevine {
        /**
         * Static, so each test that installs this shadow sets it before loadGame; when true,
         * creating a MediaDrm throws UnsupportedSchemeException.
         */
        static boolean absent;

        @Implementation
        protected void native_setup(Object self, byte[] scheme, String packageName) throws UnsupportedSchemeException {
            if (absent) {
                throw new UnsupportedSchemeException("no Widevine");
            }
        }

        @Implementation
        protected byte[] getPropertyByteArray(String name) {
            // Fixed bytes, so the id built from them is always WIDEVINE_ID.
            return new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        }
    }

    private MainActivity loadGame() {
        return loadGame(DEVICE);
    }

    private MainActivity loadGame(String device) {
        // Set before startGame so that init reads this value rather than the device default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        MainActivity game = startGame();
        js("Js2Java_loaded", LOADED);
        return game;
    }

    private String nextLoginType() throws Exception {
        return startNext(ZwSelectLoginActivity.class).getIntent().getStringExtra("loginType");
    }

    private void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(latestToast());
            }
        });
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    private static int baidu(String action) {
        int count = 0;
        for (String msg : logs("BaiduAction")) {
            // The trailing space keeps one action name from matching a longer name that starts
            // with it.
            if (msg.startsWith("logAction: " + action + " ")) {
                count++;
            }
        }
        return count;
    }

    /** message/logs requests whose key has that value. */
    private static List<JSONObject> logsWhere(String key, String value) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = received("message/logs");
        for (int i = 0; i < all.length(); i++) {
            // optString yields an empty string for a missing key, so requests without that key
            // never match a non-empty value.
            if (value.equals(all.getJSONObject(i).optString(key))) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    private void waitForLogs(final String key, final String value, final int count) throws Exception {
        waitUntil(count + " message/logs " + value, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Uses at least rather than equal, so an extra matching request does not hold the
                // wait open; tests that need an exact count check it afterwards.
                return logsWhere(key, value).size() >= count;
            }
        });
    }

    /** A guest (quick login) from the command screen, as a first-time player signs in. */
    private MainActivity guestLogin() throws Exception {
        MainActivity game = loadGame();
        ZwSelectLoginActivity login = startNext(ZwSelectLoginActivity.class);
        click(view(login, "fenledor_bt_quick_login"));
        waitUntil("Java2Js_EnterGameOk", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Login is complete only when the game has been told Java2Js_EnterGameOk.
                return lastToJs("Java2Js_EnterGameOk") != null;
            }
        });
        return game;
    }

    private static String role(String lv, boolean withBangpai) {
        // The bangpai field is optional here; without it Js2Java_upLV throws, which
        // roleMessagesReachLogsAndBaidu relies on.
        return "{\"id\":\"r77\",\"name\":\"剑仙\",\"lv\":\"" + lv + "\",\"serId\":\"s3\",\"serName\":\"三服\",\"vipLv\":\"2\""
                + (withBangpai ? ",\"bangpai\":\"青云\"}" : "}");
    }

    // ---------------------------------------------------------------- SDK init

    @Test
    public void gameLoadedInitsSdkThenLoginAndPangle() throws Exception {
        loadGame();
        assertEquals("command", nextLoginType());
        assertEquals("初始化成功", latestToast());
        assertEquals(1, received("api/init1").length());
        JSONObject init = received("app/init").getJSONObject(0);
        // On a first start with no fenledor_activate flag the install field is 1; compare
        // forcedUpdateAboveAppVersionShowsNewVersionDialog, which presets the flag and gets 0.
        assertEquals("1", init.getString("install"));
        assertEquals("354", init.getString("game_id"));
        // 162 is the partner id with no zw_partner_id meta-data; the partner test sets 200 and
        // expects that value instead.
        assertEquals("162", init.getString("partner_id"));
        assertEquals(DEVICE, init.getString("uuid"));
        assertTrue(logs("BaiduAction").contains("setOaid: " + DEVICE));
        assertTrue(ZwUtils.getStringKeyForBoolValue(app, "fenledor_activate"));
        // The double space is part of the logged message.
        assertTrue(logs("穿山甲").toString().contains("initPangle  success"));
    }

    @Test
    public void initFailureFromServerAnswersTwo() throws Exception {
        stub("/stub/config?init_code=500");
        loadGame();
        waitForToast("初始化失败");
        // With init failing, the activation flag stays unset and no login screen is opened.
        assertFalse(ZwUtils.getStringKeyForBoolValue(app, "fenledor_activate"));
        assertNull(nextStarted());
    }

    @Test
    @Config(shadows = ShadowWidevine.class)
    public void zeroOaidReportsTheGeneratedIdItCaches() throws Exception {
        ShadowWidevine.absent = false;
        loadGame(ZERO_OAID);
        assertEquals("command", nextLoginType());
        // With ANDROID_ID all zeros, the id built from the Widevine bytes is reported and then
        // cached under the game package's device id key.
        assertTrue(logs("BaiduAction").contains("setOaid: " + WIDEVINE_ID));
        assertEquals(WIDEVINE_ID, Zwsp.GetString(app, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid"));
    }

    @Test
    @Config(shadows = ShadowWidevine.class)
    public void zeroOaidWithoutWidevineInitsWithNoId() throws Exception {
        ShadowWidevine.absent = true;
        loadGame(ZERO_OAID);
        assertEquals("command", nextLoginType());
        // With no Widevine the id is empty, yet login still opens on the command screen.
        assertTrue(logs("BaiduAction").contains("setOaid: "));
    }

    @Test
    @Config(shadows = ShadowWidevine.class)
    public void failedCertificateRequestInitsWithTheGeneratedId() throws Exception {
        ShadowWidevine.absent = false;
        // A failed api/init1 still leads to the Widevine id and the command login screen.
        stub("/stub/config?fail=api/init1");
        loadGame();
        assertEquals("command", nextLoginType());
        assertTrue(logs("BaiduAction").contains("setOaid: " + WIDEVINE_ID));
    }

    @Test
    public void forcedUpdateAboveAppVersionShowsNewVersionDialog() throws Exception {
        ZwUtils.setSharePreferences(app, "fenledor_activate", true);
        stub("/stub/config?force_update_version=2");
        loadGame();
        waitUntil("the new version dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The flag set before loading turns install into 0 here.
        assertEquals("0", received("app/init").getJSONObject(0).getString("install"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(view(dialog.getWindow().getDecorView(), "fenledor_bt_download"));
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://sdk.game.example/v3/page/download", download.getDataString());
        // Pressing download opens only the download URL: no toast and no second activity.
        assertNull(latestToast());
        assertNull(nextStarted());
    }

    // ---------------------------------------------------------------- login routing

    @Test
    public void savedAutoLoginOpensAutoScreen() throws Exception {
        ZwUtils.setSharePreferences(app, "fenledor_activate", true);
        ZwUtils.setSharePreferences(app, "fenledor_auto_login", true);
        loadGame();
        assertEquals("auto", nextLoginType());
    }

    @Test
    public void reinstallWithSavedAccountsOpensTwoInstall() throws Exception {
        // Saved accounts in the file, with no activation flag, route login to twoInstall instead
        // of command.
        FileUitls.writeSDcard("[{\"u\":\"old_player\",\"p\":\"abc123\",\"time\":1}]");
        loadGame();
        assertEquals("twoInstall", nextLoginType());
    }

    @Test
    public void restrictedLoginStartsNoLogin() throws Exception {
        // Init still succeeds, and after idle no activity has been started.
        ZwBaseInfo.restricted_login = true;
        loadGame();
        waitForToast("初始化成功");
        idle();
        assertNull(nextStarted());
    }

    @Test
    public void partnerChannelLogsInThroughPartnerOnStatusTwoElseOwnLogin() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("zw_partner_id", "200");
        stub("/stub/config?status=2");
        MainActivity game = loadGame();
        waitUntil("Java2Js_EnterGameOk", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastToJs("Java2Js_EnterGameOk") != null;
            }
        });
        JSONObject ok = new JSONObject(lastToJs("Java2Js_EnterGameOk"));
        // The uid sent to the game must equal the user id in the SDK's token.
        assertEquals(ZwSDK.getInstance().getZWToken().getUserID(), ok.getLong("uid"));
        assertEquals("200", received("user/channelfixlogin").getJSONObject(0).getString("partner_id"));
        assertNull(nextStarted());

        // After logout with status 1 the same partner build falls back to the SDK's own command
        // login.
        stub("/stub/config?status=1");
        ZwPlatform.getInstance().logout(game);
        idle();
        assertEquals("command", nextLoginType());
    }

    @Test
    public void failedPartnerLoginCheckTellsTheGameLoginFailed() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("zw_partner_id", "200");
        // A failed partner check tells the game Java2Js_EnterGameFail and opens no login screen.
        stub("/stub/config?fail=user/channelfixlogin");
        loadGame();
        waitUntil("Java2Js_EnterGameFail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastToJs("Java2Js_EnterGameFail") != null;
            }
        });
        assertNull(nextStarted());
    }

    // ---------------------------------------------------------------- role data

    @Test
    public void roleMessagesReachLogsAndBaidu() throws Exception {
        guestLogin();
        js("Js2Java_CreateRole", role("1", true));
        js("Js2Java_EnterGame", role("1", true));
        js("Js2Java_upLV", role("2", true));
        // Each role message yields one message/logs request with its logtype; the waits ensure all
        // three have arrived before the fields are read.
        waitForLogs("logtype", "createrole", 1);
        waitForLogs("logtype", "entergame", 1);
        waitForLogs("logtype", "levelup", 1);
        JSONObject created = logsWhere("logtype", "createrole").get(0);
        assertEquals("r77", created.getString("roleid"));
        assertEquals("剑仙", created.getString("rolename"));
        assertEquals("1", created.getString("rolelevel"));
        assertEquals("s3", created.getString("serverid"));
        assertEquals("三服", created.getString("server_name"));
        assertEquals(String.valueOf(ZwSDK.getInstance().getZWToken().getUserID()), created.getString("user_id"));
        assertEquals(1, logsWhere("logtype", "entergame").size());
        assertEquals("2", logsWhere("logtype", "levelup").get(0).getString("rolelevel"));
        // Entering the game is logged to the server but, per these checks, gives no BaiduAction
        // count; only creation and level-up are counted.
        assertEquals(1, baidu("CREATE_ROLE"));
        assertEquals(1, baidu("UPGRADE"));

        // A role without bangpai makes the bridge call throw, and the counts below show that
        // neither a levelup log nor an UPGRADE action was sent for level 3.
        assertThrows(RuntimeException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                js("Js2Java_upLV", role("3", false));
            }
        });
        idle();
        assertEquals(1, baidu("UPGRADE"));
        assertEquals(1, logsWhere("logtype", "levelup").size());
    }

    // ---------------------------------------------------------------- logout / exit

    @Test
    public void logoutClearsSessionAndLogsInAgainAndExitAsks() throws Exception {
        ZwUtils.setSharePreferences(app, "fenledor_activate", true);
        MainActivity game = guestLogin();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Login adds a view on top of the game's content; logout must remove it, leaving one
        // child.
        assertTrue(content.getChildCount() > 1);
        assertTrue(ZwUtils.getStringKeyForBoolValue(app, "fenledor_auto_login"));

        ZwPlatform.getInstance().logout(game);
        idle();
        assertNull(ZwSDK.getInstance().getZWToken());
        assertEquals(1, content.getChildCount());
        assertFalse(ZwUtils.getStringKeyForBoolValue(app, "fenledor_auto_login"));
        assertEquals("command", nextLoginType());

        ZwPlatform.getInstance().exitGame(game);
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("退出游戏", exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The positive button only closes the dialog, and the game activity keeps running.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
    }

    // ---------------------------------------------------------------- reporting

    @Test
    public void registerAndServiceButtonAreReported() throws Exception {
        MainActivity game = guestLogin();
        waitForLogs("event", "baidulog_register", 1);
        assertEquals(1, baidu("REGISTER"));
        JSONObject logData = new JSONObject(logsWhere("event", "baidulog_register").get(0).getString("log_data"));
        assertEquals("register", logData.getString("type"));
        // log_data is itself a JSON string nested inside the request, so it is parsed a second
        // time.
        assertEquals("10001", logData.getString("appid"));

        ViewGroup menu = view(game, "fenledor_float_menu");
        click(view(game, "fenledor_float_logo"));
        // The second child of the float menu is the service button, which logs goService and opens
        // the service page.
        click(menu.getChildAt(1));
        waitForLogs("event", "goService", 1);
        assertEquals(ZwBaseInfo.gUser.getUser_id(), logsWhere("event", "goService").get(0).getString("user_id"));
        // No log line may contain the logged-in username as a username= parameter.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("username=" + ZwBaseInfo.gUser.getUsername()));
        }
        assertEquals("https://sdk.game.example/v3/page/service", nextStarted().getStringExtra("url"));
    }

    @Test
    public void reportWithNoCallbackIsSentAndItsReplyDropped() throws Exception {
        AppLogUtil.buttonBuriedPoint(loadGame(), "goService", null);
        waitForLogs("event", "goService", 1);
        // No assertion follows the wait: the test passes when nothing fails in the second given
        // for the reply to a report sent with a null callback.
        final long later = System.currentTimeMillis() + 1000;
        waitUntil("the reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > later;
            }
        });
    }

    @Test
    public void emptyCertificateReportsOaidError() throws Exception {
        // %20 is a URL-encoded space, so the certificate the server returns holds only whitespace.
        stub("/stub/config?cert=%20");
        loadGame();
        waitForLogs("event", "oaidErrorLog", 1);
        String logData = logsWhere("event", "oaidErrorLog").get(0).getString("logdata");
        // logdata is Base64 of UTF-8 text, decoded here to compare the whole error message.
        assertEquals("oaid get failed：1008616", new String(Base64.decode(logData, Base64.DEFAULT), "UTF-8"));
        assertEquals("Certificate is empty, please check!", latestToast());
    }
}
