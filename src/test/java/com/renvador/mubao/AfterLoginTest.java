/*
 * Robolectric tests of what happens after login. They cover the float menu (service page, VIP
 * link, close), the user-center dialog and the dialogs it opens, and the anti-addiction rules. The
 * helpers sign in through the chooser screen and then read the shown dialog, its texts, the
 * clipboard and WebView URLs. stub() is called before signing in, so server replies carry the
 * given values. received() returns what the server was sent on a path, and online checks are
 * counted on v1/game/checkonline. Timing tests advance the main looper, sleep briefly so
 * background replies land, then idle.
 */
package com.renvador.mubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenledor.mobile.activity.ZwCommonWebActivity;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.utils.Md5Utils;
import com.fenledor.mobile.utils.ZwUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Anti-addiction, the float menu and user center, and the dialogs they open. */
public class AfterLoginTest extends AppTestBase {

    /** The game signed in through the chooser: quick login when user is null, else account login. */
    private MainActivity signIn(String user, String pwd) throws Exception {
        // The game must report loaded (Js2Java_loaded) before the login chooser opens; startNext
        // takes the activity it launched.
        MainActivity game = startGame();
        js("Js2Java_loaded", "{\"appName\":\"mubao\",\"appId\":\"5001\",\"rewardVideo_CodeId\":\"9001\"}");
        final ZwSelectLoginActivity chooser = startNext(ZwSelectLoginActivity.class);
        // A null user selects quick login, so pwd is ignored in that case.
        if (user == null) {
            click(view(chooser, "fenledor_bt_quick_login"));
        } else {
            click(view(chooser, "fenledor_bt_account_login"));
            type(chooser.getWindow().getDecorView(), "fenledor_et_login_user", user);
            type(chooser.getWindow().getDecorView(), "fenledor_et_login_pwd", pwd);
            click(view(chooser, "fenledor_bt_login"));
        }
        // Login counts as done only when the chooser finishes, so callers can check the game right
        // after.
        waitUntil("the login screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chooser.isFinishing();
            }
        });
        return game;
    }

    private MainActivity signInMinor(int age) throws Exception {
        // The account stub ties this user name and password to the given age, so age decides
        // whether the player is treated as a minor.
        stub("/stub/account?username=kid001&password=abc123&age=" + age);
        return signIn("kid001", "abc123");
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails right away if the latest dialog has been dismissed, so callers never read a stale
        // one.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog.getWindow().getDecorView(), idName)).getText().toString();
    }

    private static void clickIn(Dialog dialog, String idName) throws Exception {
        click(view(dialog.getWindow().getDecorView(), idName));
    }

    private static void clickMenu(MainActivity game, String title) throws Exception {
        // Menu items are matched by content description, not by text or position; a missing title
        // throws AssertionError instead of passing silently.
        ViewGroup menu = view(game, "fenledor_float_menu");
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (title.contentEquals(menu.getChildAt(i).getContentDescription())) {
                click(menu.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static int checks() throws Exception {
        // The number of requests the server got on the online-check path; anti-addiction polling
        // is judged by this count.
        return received("v1/game/checkonline").length();
    }

    private static void waitForChecks(final int count) throws Exception {
        waitUntil(count + " online checks", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return checks() >= count;
            }
        });
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so it throws if nothing was copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String webUrl(View root, String idName) {
        WebView webView = view(root, idName);
        // The last URL the shadow WebView loaded, so this checks what the page opened, not what
        // the intent asked for.
        return shadowOf(webView).getLastLoadedUrl();
    }

    // ---------------------------------------------------------------- float menu

    @Test
    public void floatMenuServiceVipAndClose() throws Exception {
        // Quick login; the EnterGameOk payload sent to the game supplies uid and session_id to
        // check the VIP link against.
        MainActivity game = signIn(null, null);
        JSONObject login = new JSONObject(lastToJs("Java2Js_EnterGameOk"));
        click(view(game, "fenledor_float_logo"));
        View menu = view(game, "fenledor_float_menu");
        assertEquals(View.VISIBLE, menu.getVisibility());

        clickMenu(game, "客服");
        Intent service = nextStarted();
        assertEquals(ZwCommonWebActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("https://sdk.game.example/v3/page/service", service.getStringExtra("url"));
        ZwCommonWebActivity page = start(ZwCommonWebActivity.class, service);
        assertEquals("https://sdk.game.example/v3/page/service", webUrl(page.getWindow().getDecorView(), "fenledor_wv_common"));
        click(view(page, "fenledor_iv_close"));
        assertTrue(page.isFinishing());
        // The service click is reported to message/logs asynchronously, so the test waits for the
        // goService event.
        waitUntil("the goService point", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return received("message/logs").toString().contains("\"event\":\"goService\"");
            }
        });

        // Taken in seconds just before the click, as the bound for expired_in below.
        long now = System.currentTimeMillis() / 1000;
        clickMenu(game, "VIP验证");
        Uri vip = Uri.parse(nextStarted().getStringExtra("url"));
        assertEquals("https://api.service.example/vipvalidate/index/index", vip.getScheme() + "://" + vip.getHost() + vip.getPath());
        Map<String, String> six = new HashMap<>();
        // Exactly these six query values are collected, because the sign is checked over this set
        // alone.
        for (String key : new String[]{"uid", "game_id", "game_pkg", "expired_in", "token", "source"}) {
            six.put(key, vip.getQueryParameter(key));
        }
        assertEquals(login.get("uid").toString(), six.get("uid"));
        assertEquals("354", six.get("game_id"));
        assertEquals("renvador_mubao", six.get("game_pkg"));
        assertEquals(login.getString("session_id"), six.get("token"));
        assertEquals("sdk", six.get("source"));
        // expired_in must be about ten minutes ahead: with now 1000, the value must fall from 1596
        // to 1604.
        assertTrue(Math.abs(Long.parseLong(six.get("expired_in")) - now - 600) < 5);
        // The sign must equal Md5Utils.sginServer over the six values, so signing over another set
        // of keys would fail this.
        assertEquals(Md5Utils.sginServer(six), vip.getQueryParameter("sign"));

        clickMenu(game, "关闭");
        assertEquals(View.GONE, menu.getVisibility());
    }

    private static Dialog openUserCenter(MainActivity game) throws Exception {
        click(view(game, "fenledor_float_logo"));
        clickMenu(game, "用户中心");
        // Opening the user center also hides the float menu.
        assertEquals(View.GONE, view(game, "fenledor_float_menu").getVisibility());
        return shownDialog();
    }

    @Test
    public void userCenterRows() throws Exception {
        MainActivity game = signIn(null, null);
        String name = ZwBaseInfo.gUser.getUsername();
        Dialog user = openUserCenter(game);
        assertEquals(name, text(user, "fenledor_dialog_user"));
        clickIn(user, "fenledor_dialog_user_copy");
        assertEquals(name, clipboard());
        // The copy row puts the user name on the clipboard and confirms with a toast.
        assertEquals("复制成功", latestToast());

        clickIn(user, "fenledor_ll_dialog_rule");
        Dialog rules = shownDialog();
        assertEquals("https://cdn.sdk-portal.example/privacy/index.html", webUrl(rules.getWindow().getDecorView(), "fenledor_wv_dialog"));
        clickIn(rules, "fenledor_iv_close");
        assertFalse(rules.isShowing());

        // The bind-phone row closes the user center before starting the bind screen; phoneGoType 1
        // marks that it came from here.
        clickIn(user, "fenledor_dialog_user_bt_bind_phone");
        assertFalse(user.isShowing());
        Intent bind = nextStarted();
        assertEquals("bind", bind.getStringExtra("loginType"));
        assertEquals(1, bind.getIntExtra("phoneGoType", 0));

        // The user center was closed by the bind row, so it is opened again for each later row.
        clickIn(openUserCenter(game), "fenledor_dialog_user_bt_change_pwd");
        Intent change = nextStarted();
        assertEquals("changePwd", change.getStringExtra("loginType"));
        assertEquals(1, change.getIntExtra("changePwdGoType", 0));

        user = openUserCenter(game);
        clickIn(user, "fenledor_iv_close");
        assertFalse(user.isShowing());
    }

    @Test
    public void officialAccountRowCopiesTheNameAndSendsToWeChat() throws Exception {
        MainActivity game = signIn(null, null);
        Dialog user = openUserCenter(game);
        // The official-account row copies the name and sets the lookEmail preference before
        // showing its own dialog.
        clickIn(user, "fenledor_dialog_user_bt_go_email");
        assertEquals("芬乐游戏", clipboard());
        assertTrue(ZwUtils.getStringKeyForBoolValue(game, "lookEmail"));
        Dialog mp = shownDialog();
        assertEquals("公众号\"芬乐游戏\"复制成功，请打开微信关注公众号", text(mp, "fenledor_tv_email_info"));
        clickIn(mp, "fenledor_bt_user_focus_on");
        // Without WeChat the follow button only toasts and leaves the dialog open.
        assertEquals("请安装微信后再尝试关注公众号", latestToast());
        assertTrue(mp.isShowing());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm in the shadow package manager makes
        // ZwUtils.isWxInstall true.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        clickIn(mp, "fenledor_bt_user_focus_on");
        assertFalse(mp.isShowing());
        assertEquals("weixin://", nextStarted().getDataString());
    }

    @Test
    public void withoutMpButtonTheOfficialAccountRowIsHidden() throws Exception {
        // show_mp_btn=0 in the config makes the user center hide the official-account row.
        stub("/stub/config?show_mp_btn=0");
        MainActivity game = signIn(null, null);
        click(view(game, "fenledor_float_logo"));
        clickMenu(game, "用户中心");
        View row = shownDialog().getWindow().getDecorView()
                .findViewById(game.getResources().getIdentifier("fenledor_ll_user_email", "id", game.getPackageName()));
        assertEquals(View.GONE, row.getVisibility());
    }

    // ---------------------------------------------------------------- anti-addiction

    @Test
    public void minorWithNoTimeLeftGetsTheExitDialog() throws Exception {
        // count_open=1 turns the checks on and remained_ts=0 means no play time is left; the
        // server's msg should reach the dialog.
        stub("/stub/config?count_open=1&remained_ts=0&msg=" + URLEncoder.encode("今日游戏时间已用完", "UTF-8"));
        MainActivity game = signInMinor(12);
        Dialog dialog = shownDialog();
        assertEquals("今日游戏时间已用完", text(dialog, "fenledor_tv_dialog_msg"));
        // The game hears no EnterGameOk and gets no float logo, so login stops at the dialog.
        assertNull(lastToJs("Java2Js_EnterGameOk"));
        assertNull(game.findViewById(game.getResources().getIdentifier("fenledor_float_logo", "id", game.getPackageName())));
        clickIn(dialog, "fenledor_bt_dialog_confirm");
        assertFalse(dialog.isShowing());
        // The exit button calls finishAffinity, which finishes the game activity too.
        assertTrue(game.isFinishing());
    }

    @Test
    public void notRealNamedWithNoTimeLeftIsSentToRealName() throws Exception {
        // A quick-login player has no age, so no time left sends this player to real-name
        // verification instead of exiting.
        stub("/stub/config?count_open=1&remained_ts=0");
        signIn(null, null);
        Dialog dialog = shownDialog();
        assertNull(lastToJs("Java2Js_EnterGameOk"));
        assertEquals("去实名认证", text(dialog, "fenledor_bt_dialog_confirm"));
        clickIn(dialog, "fenledor_bt_dialog_confirm");
        assertFalse(dialog.isShowing());
        // The button opens the chooser in "card" mode, the real-name screen.
        assertEquals("card", startNext(ZwSelectLoginActivity.class).getIntent().getStringExtra("loginType"));
    }

    @Test
    public void adultsPlayUncheckedEvenWithNoTimeLeft() throws Exception {
        // check_ts=1 would poll every second if polling ran; age 30 must still enter and never be
        // polled.
        stub("/stub/config?count_open=1&remained_ts=0&check_ts=1");
        MainActivity game = signInMinor(30);
        assertTrue(lastToJs("Java2Js_EnterGameOk") != null);
        // Three seconds of main-looper time cover several would-be checks; the sleep and idle let
        // any request on a background thread land before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        idle();
        assertEquals(0, checks());
        assertFalse(game.isFinishing());
    }

    @Test
    public void minorPlayingIsCheckedEveryCheckTsUntilState1LogsOut() throws Exception {
        // With time left, a minor enters and is polled every check_ts, here 5 seconds.
        stub("/stub/config?count_open=1&remained_ts=3600&check_ts=5");
        MainActivity game = signInMinor(12);
        assertTrue(lastToJs("Java2Js_EnterGameOk") != null);
        idle();
        long start = SystemClock.uptimeMillis();
        waitForChecks(1);
        // The first check carries the user id and the age from the account stub.
        JSONObject first = received("v1/game/checkonline").getJSONObject(0);
        assertEquals(ZwBaseInfo.gUser.getUser_id(), first.getString("user_id"));
        assertEquals("12", first.getString("age"));
        // Advances to 4800 ms after start, just under the 5-second period, and no second check may
        // have been sent by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 4800 - SystemClock.uptimeMillis()));
        Thread.sleep(500);
        assertEquals(1, checks());
        waitForChecks(2);
        // The second check came no earlier than 4800 ms, so checks are spaced by check_ts and not
        // sent back to back.
        assertTrue(SystemClock.uptimeMillis() - start >= 4800);

        // From here the stubbed config answers online_state=1, so the next check reports that the
        // player must stop.
        stub("/stub/config?online_state=1");
        waitUntil("the anti-addiction dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Waits for the anti-addiction layout by its message view, since other dialogs may
                // be latest while the check is on its way.
                return dialog != null && dialog.isShowing() && dialog.findViewById(
                        game.getResources().getIdentifier("fenledor_tv_dialog_msg", "id", game.getPackageName())) != null;
            }
        });
        Dialog dialog = shownDialog();
        // With no msg in the config, the dialog shows the default exit text and button.
        assertEquals("您今日的游戏时间已用完，请注意休息。", text(dialog, "fenledor_tv_dialog_msg"));
        assertEquals("退出游戏", text(dialog, "fenledor_bt_dialog_confirm"));
        idle();
        assertNull(game.findViewById(game.getResources().getIdentifier("fenledor_float_logo", "id", game.getPackageName())));
        // State 1 logs the player out: auto-login is cleared and restricted_login is set.
        assertFalse(ZwUtils.getStringKeyForBoolValue(game, "fenledor_auto_login"));
        assertTrue(ZwBaseInfo.restricted_login);
        // The game heard onLogout and asked for a login, which the restriction refuses.
        assertTrue(ShadowLog.getLogsForTag("fenledor").toString().contains("no login"));
        // The refused login starts no activity.
        assertNull(nextStarted());
        int seen = checks();
        // Twelve more seconds would allow two checks at 5 s; an unchanged count shows polling
        // stopped after the logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Thread.sleep(500);
        assertEquals(seen, checks());
    }

    @Test
    public void state2SendsToRealNameAndLogsOut() throws Exception {
        // online_state=2 is served from the first check, which sends the player to real-name
        // verification and logs them out.
        stub("/stub/config?count_open=1&remained_ts=3600&check_ts=5&online_state=2");
        final MainActivity game = signIn(null, null);
        // Waits on restricted_login, which is set by the logout, and then idles so the dialog is
        // shown before reading it.
        waitUntil("the real-name dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ZwBaseInfo.restricted_login;
            }
        });
        idle();
        Dialog dialog = shownDialog();
        assertEquals("请先完成实名认证后再进入游戏。", text(dialog, "fenledor_tv_dialog_msg"));
        assertNull(game.findViewById(game.getResources().getIdentifier("fenledor_float_logo", "id", game.getPackageName())));
        // The confirm button opens the chooser in "card" mode, as in the no-time case for a player
        // who has not been real-name verified.
        clickIn(dialog, "fenledor_bt_dialog_confirm");
        assertEquals("card", startNext(ZwSelectLoginActivity.class).getIntent().getStringExtra("loginType"));
    }
}
