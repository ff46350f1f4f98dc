/*
 * Drives the SDK's ZwSelectLoginActivity screens, opened from the game, through account,
 * phone-code, guest, auto and switch-account logins, registration, password recovery and change,
 * and the phone and ID-card binding steps. Each test seeds the server with
 * stub("/stub/account?..."), whose reply is the account's uid, and with config flags such as
 * open_bind. It also seeds saved accounts through game() before loginScreen sends Js2Java_loaded,
 * which makes the SDK start its login activity. Outcomes are read from toasts, the saved LoginInfo
 * list and the messages the SDK sends to the script, mainly Java2Js_EnterGameOk and
 * Java2Js_EnterGameFail.
 */
package com.renvador.mubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.activity.login.fragment.ZwAutoLoginFragment;
import com.fenledor.mobile.dialog.ZwUserDialog;
import com.fenledor.mobile.entity.LoginInfo;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwLoginUtil;
import com.fenledor.mobile.utils.ZwUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Logins, register, and forget / change password, bind phone, bind ID card. */
public class LoginTest extends AppTestBase {

    /**
     * Username and password field ids, in the order fill takes its values.
     */
    private static final String[] ACCOUNT = {"fenledor_et_login_user", "fenledor_et_login_pwd"};
    /**
     * Set by game(); loginScreen creates it only when it is still null, so a test that calls
     * game(...) first keeps its saved accounts. saved() also uses it as the Context for reading
     * the saved list.
     */
    private MainActivity game;

    /** The game starts; saved accounts (name, password pairs) are what earlier logins of this install left. */
    private void game(String... saved) {
        game = startGame();
        // saved is read as flat name/password pairs; ("player01", "secret01", "player02",
        // "secret02") stores two accounts in that order, and an odd count throws at saved[i + 1].
        for (int i = 0; i < saved.length; i += 2) {
            ZwGetAccountUtil.saveLoginInfo(game, saved[i], saved[i + 1]);
        }
        // The activate flag is set only when at least one account was saved.
        ZwUtils.setSharePreferences(app, "fenledor_activate", saved.length > 0);
    }

    /** The game joins the SDK, which opens its login screen. */
    private ZwSelectLoginActivity loginScreen() throws Exception {
        if (game == null) {
            game();
        }
        // js() idles the main looper after the call, so work the SDK posts in reply to this
        // message runs before startNext starts polling.
        js("Js2Java_loaded", "{\"appName\":\"mubao\",\"appId\":\"5001\",\"rewardVideo_CodeId\":\"9001\"}");
        return startNext(ZwSelectLoginActivity.class);
    }

    private static void fill(Activity a, String[] ids, String... values) {
        // Only ids.length values are used, so a row may carry extra values after the fields, which
        // is how toasts passes the expected toast.
        for (int i = 0; i < ids.length; i++) {
            type(a.getWindow().getDecorView(), ids[i], values[i]);
        }
    }

    /** Each row: the field values, then the toast the button gives. */
    private static void toasts(Activity a, String button, String[] ids, String[]... rows) throws Exception {
        // Each row fills the fields and expects row[ids.length] as the toast; with two ids, {"",
        // "secret01", msg} empties the first field, types "secret01" and expects msg. Resetting
        // toasts before the click means a toast left over from the previous row cannot match.
        for (String[] row : rows) {
            fill(a, ids, row);
            ShadowToast.reset();
            click(view(a, button));
            assertEquals(row[ids.length], latestToast());
        }
    }

    private static void waitToast(String text) throws Exception {
        // Only the latest toast is compared, so if another toast replaces the expected one before
        // a poll sees it, the wait times out.
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(latestToast());
            }
        });
    }

    private static void waitForToJs(String name) throws Exception {
        // Any message ever sent under the name satisfies this, not only a new one; tests that need
        // to tell repeats apart use count.
        waitUntil(name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastToJs(name) != null;
            }
        });
    }

    /** Asks for a code and returns the one the server sent; the button counts down meanwhile. */
    private static String code(Activity a, String phoneId, String phone, String buttonId, String type) throws Exception {
        // The button turns disabled only once the countdown has begun, so the wait also covers the
        // code request. The code is then read back from the server by phone and code_type, which
        // are passed through unchanged.
        type(a.getWindow().getDecorView(), phoneId, phone);
        Button button = view(a, buttonId);
        click(button);
        waitUntil("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !button.isEnabled();
            }
        });
        // Checks the countdown text: digits followed by a one-character suffix.
        assertTrue(button.getText().toString().matches("\\d+秒"));
        return stub("/stub/sms?phone=" + phone + "&code_type=" + type);
    }

    private static int count(String name) {
        // How many messages under this name went to the script, for example 1 when a single login
        // reached the game.
        int n = 0;
        for (String[] message : org.egret.egretnativeandroid.EgretNativeAndroid.current().getMessagesToJS()) {
            n += message[0].equals(name) ? 1 : 0;
        }
        return n;
    }

    /** The game was told of this account (uid, session_id, data), the float logo and the welcome shown. */
    private void assertEntered(String username, String userId) throws Exception {
        // EnterGameOk must carry the expected uid when it is known, with 32-character session_id
        // and data, while the float logo shows and a toast of the username plus the welcome suffix
        // appears. userId is null where the server assigns a new id the test does not know.
        waitForToJs("Java2Js_EnterGameOk");
        JSONObject ok = new JSONObject(lastToJs("Java2Js_EnterGameOk"));
        if (userId != null) {
            // trim tolerates whitespace around the id in the server's reply.
            assertEquals(Long.parseLong(userId.trim()), ok.getLong("uid"));
        }
        assertEquals(32, ok.getString("session_id").length());
        assertEquals(32, ok.getString("data").length());
        assertEquals(View.VISIBLE, view(game, "fenledor_float_logo").getVisibility());
        assertTrue(ShadowToast.showedToast(username + ",欢迎进入游戏"));
    }

    private static String title(Activity a) {
        return ((TextView) view(a, "fenledor_tv_login_title")).getText().toString();
    }

    private LoginInfo saved() {
        // The first entry of the saved list. getLoginInfo gives null when nothing is saved, so
        // this is only called after a successful login.
        return ZwLoginUtil.getLoginInfo(game).get(0);
    }

    @Test
    public void accountLoginSavesTheAccountAndEntersTheGame() throws Exception {
        String id = stub("/stub/account?username=player01&password=secret01");
        ZwSelectLoginActivity login = loginScreen();
        assertEquals("欢迎登录", title(login));
        click(view(login, "fenledor_bt_account_login"));
        fill(login, ACCOUNT, "player01", "secret01");
        click(view(login, "fenledor_bt_login"));

        assertEntered("player01", id);
        assertTrue(login.isFinishing());
        // The account that logged in is saved with its password, and auto login is switched on for
        // the next launch.
        assertEquals("player01", saved().getU());
        assertEquals("secret01", saved().getP());
        assertTrue(ZwUtils.getStringKeyForBoolValue(app, "fenledor_auto_login"));
    }

    @Test
    public void accountLoginChecksItsFieldsAndAWrongPasswordFails() throws Exception {
        stub("/stub/account?username=player01&password=secret01");
        ZwSelectLoginActivity login = loginScreen();
        click(view(login, "fenledor_bt_account_login"));
        // Local checks run before any request, one rule per row: empty fields, length limits of 6
        // to 20 on both fields, and a password equal to the username.
        toasts(login, "fenledor_bt_login", ACCOUNT,
                new String[]{"", "secret01", "账号/手机号或者密码不能为空"},
                new String[]{"play", "secret01", "账号或者绑定的手机号不能少于6位"},
                new String[]{"player0123456789012345", "secret01", "账号或者绑定的手机号不能大于20位"},
                new String[]{"player01", "sec", "密码不能少于6位"},
                new String[]{"player01", "secret0123456789012345", "密码不能大于20位"},
                new String[]{"player01", "player01", "密码和用户名不能一致"});

        // A password that passes the local checks reaches the server, which rejects it.
        fill(login, ACCOUNT, "player01", "wrong001");
        click(view(login, "fenledor_bt_login"));
        waitForToJs("Java2Js_EnterGameFail");
        assertTrue(ShadowToast.showedToast("密码错误"));
        assertFalse(login.isFinishing());
        // A failed login saves nothing.
        assertNull(ZwLoginUtil.getLoginInfo(game));
    }

    @Test
    public void phoneCodeLoginCountsDownAndEntersTheGame() throws Exception {
        String id = stub("/stub/account?username=player02&password=secret02&phone=13800000002");
        ZwSelectLoginActivity login = loginScreen();
        click(view(login, "fenledor_bt_account_login"));
        click(view(login, "fenledor_tv_go_phone_login"));
        String[] phone = {"fenledor_et_login_phone", "fenledor_et_login_code"};
        toasts(login, "fenledor_bt_phone_login", phone,
                new String[]{"", "123456", "手机号不能为空"},
                new String[]{"13800000002", "", " 验证码不能为空"},
                new String[]{"12800000002", "123456", "请输入正确的手机号"});

        String code = code(login, "fenledor_et_login_phone", "13800000002", "fenledor_bt_phone_login_code", "loginphone");
        // Moving the main looper's clock 60 seconds ahead runs the whole countdown, after which
        // the button is enabled with its original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Button again = view(login, "fenledor_bt_phone_login_code");
        assertTrue(again.isEnabled());
        assertEquals("获取验证码", again.getText().toString());

        fill(login, phone, "13800000002", code);
        click(view(login, "fenledor_bt_phone_login"));
        assertEntered("player02", id);
    }

    @Test
    public void quickLoginEntersAsANewGuestAndSavesIt() throws Exception {
        ZwSelectLoginActivity login = loginScreen();
        click(view(login, "fenledor_bt_quick_login"));
        // The guest name comes from the login itself, so it is read from the saved list once it
        // appears.
        waitUntil("the guest saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ZwLoginUtil.getLoginInfo(game) != null;
            }
        });
        String guest = saved().getU();
        assertFalse(saved().getP().isEmpty());
        assertEntered(guest, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void quickLoginWithSavedAccountsAsksFirst() throws Exception {
        game("player01", "secret01");
        // Logged out since: auto login is off, so the chooser opens.
        ZwUtils.setSharePreferences(app, "fenledor_auto_login", false);
        ZwSelectLoginActivity login = loginScreen();
        click(view(login, "fenledor_bt_quick_login"));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Dialog views are found by the SDK's own id lookup, because the dialog is outside the
        // activity's window.
        click(ask.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_consider")));
        assertFalse(ask.isShowing());

        // Declining only closed the dialog, so a second quick-login click opens a new one, which
        // is confirmed this time.
        click(view(login, "fenledor_bt_quick_login"));
        ask = ShadowDialog.getLatestDialog();
        click(ask.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_sure")));
        assertFalse(ask.isShowing());
        waitForToJs("Java2Js_EnterGameOk");
        List<LoginInfo> list = ZwLoginUtil.getLoginInfo(game);
        // The new guest goes in front and the earlier account moves to index 1.
        assertEquals(2, list.size());
        assertEquals("player01", list.get(1).getU());
    }

    @Test
    public void autoLoginLogsTheSavedAccountInAfterTwoSeconds() throws Exception {
        String id = stub("/stub/account?username=player01&password=secret01");
        game("player01", "secret01");
        ZwSelectLoginActivity login = loginScreen();
        assertEquals("player01", ((TextView) view(login, "fenledor_tv_auto_account")).getText().toString());
        long start = System.currentTimeMillis();
        assertEntered("player01", id);
        // Each waitUntil turn advances the looper 20 ms and sleeps 20 ms, so wall time passes at
        // least as fast as the looper time the auto-login delay needs; 1500 ms leaves room under a
        // two-second delay.
        assertTrue(System.currentTimeMillis() - start >= 1500);
        assertTrue(login.isFinishing());
    }

    @Test
    public void autoLoginReplyAfterTheScreenIsGoneStillEntersTheGame() throws Exception {
        String id = stub("/stub/account?username=player01&password=secret01");
        game("player01", "secret01");
        ZwSelectLoginActivity login = loginScreen();
        // The login screen's first fragment is expected to be the auto-login one, whose private
        // mTimer is read reflectively.
        final Fragment auto = login.getSupportFragmentManager().getFragments().get(0);
        final Field timer = ZwAutoLoginFragment.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        // The timer stops as the login request goes out; its reply is handled at a later idle.
        waitUntil("the auto login request", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return timer.get(auto) == null;
            }
        });
        // The activity is destroyed before the pending reply is handled; EnterGameOk must still
        // reach the game afterwards.
        destroy(login);
        assertEntered("player01", id);
    }

    @Test
    public void autoLoginWithAStalePasswordTellsTheGameItFailed() throws Exception {
        stub("/stub/account?username=player01&password=secret01");
        // The saved password differs from the server's, so the automatic login fails.
        game("player01", "oldpass1");
        ZwSelectLoginActivity login = loginScreen();
        waitForToJs("Java2Js_EnterGameFail");
        assertTrue(ShadowToast.showedToast("密码错误"));
        assertFalse(login.isFinishing());
        assertNull(lastToJs("Java2Js_EnterGameOk"));
    }

    @Test
    public void switchButtonLogsInAnotherSavedAccountFromThePopup() throws Exception {
        String id = stub("/stub/account?username=player01&password=secret01");
        stub("/stub/account?username=player02&password=secret02");
        game("player01", "secret01", "player02", "secret02");
        ZwSelectLoginActivity login = loginScreen();
        click(view(login, "fenledor_switch"));
        assertEquals("选择账号", title(login));
        TextView recent = view(login, "fenledor_tv_recent_login_account");
        // Of the two saved accounts, the one saved last is offered first.
        assertEquals("player02", recent.getText().toString());

        pick(recent, "player01");
        assertEquals("player01", recent.getText().toString());
        click(view(login, "fenledor_bt_login"));
        assertEntered("player01", id);
        // After waiting past the auto-login's time, EnterGameOk must have been sent once only, so
        // the manual login did not race a second automatic one. player01 is now first in the saved
        // list.
        long later = System.currentTimeMillis() + 3000;
        waitUntil("the auto login's time", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > later;
            }
        });
        assertEquals(1, count("Java2Js_EnterGameOk"));
        assertEquals("player01", saved().getU());
    }

    /** Opens the saved accounts popup under that view and picks one. */
    private static void pick(View recent, String name) throws Exception {
        click(recent);
        // The popup is the one the click just opened, taken from the application shadow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView list = (ListView) pop.getContentView();
        // Rows are built through the adapter's getView, and the row whose text matches is clicked.
        // If no row matches, nothing is clicked, the popup stays open and the last assertion
        // fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            if (row.getText().toString().equals(name)) {
                click(row);
            }
        }
        assertFalse(pop.isShowing());
    }

    @Test
    public void twoInstallOffersTheAccountsSavedBeforeTheReinstall() throws Exception {
        String id = stub("/stub/account?username=player01&password=secret01");
        game("player01", "secret01");
        // Reinstalled: the app's preferences are gone, the list on external storage stays.
        app.getSharedPreferences("fenledor_sdk_sp", Context.MODE_PRIVATE).edit().clear().commit();
        // game is already set, so loginScreen does not go through startGame again, and consent is
        // restored here directly.
        ZwUtils.setSharePreferences(app, "isAgreeServiceAndPrivacy", true);
        ZwSelectLoginActivity login = loginScreen();
        assertEquals("上次登录的账号", title(login));
        assertEquals("player01", ((TextView) view(login, "fenledor_tv_recent_login_account")).getText().toString());
        click(view(login, "fenledor_bt_login"));
        assertEntered("player01", id);
        // Logging in again turns auto login back on.
        assertTrue(ZwUtils.getStringKeyForBoolValue(app, "fenledor_auto_login"));
    }

    @Test
    public void phoneRegisterWithACodeEntersTheGame() throws Exception {
        ZwSelectLoginActivity login = loginScreen();
        click(view(login, "fenledor_bt_phone_register"));
        String[] ids = {"fenledor_et_phone_register", "fenledor_et_phone_register_code", "fenledor_et_phone_register_pwd"};
        // Local checks per row: phone empty or malformed, code empty, password empty, out of the 6
        // to 20 range, or with a character other than a letter or digit.
        toasts(login, "fenledor_bt_phone_register_sure", ids,
                new String[]{"", "123456", "secret05", "手机号不能为空"},
                new String[]{"1380000000", "123456", "secret05", "请输入正确的手机号"},
                new String[]{"13800000005", "", "secret05", "验证码不能为空"},
                new String[]{"13800000005", "123456", "", "密码不能为空"},
                new String[]{"13800000005", "123456", "sec", "密码不能少于6位"},
                new String[]{"13800000005", "123456", "secret0123456789012345", "密码不能大于20位"},
                new String[]{"13800000005", "123456", "secret_5", "密码只能大小写字母和数字"});

        String code = code(login, ids[0], "13800000005", "fenledor_bt_phone_register_code", "phonereg");
        fill(login, ids, "13800000005", code, "secret05");
        click(view(login, "fenledor_bt_phone_register_sure"));
        // The new account's name is the phone number; its uid is assigned by the server, hence
        // null.
        assertEntered("13800000005", null);
        assertEquals("13800000005", saved().getU());
        assertEquals("secret05", saved().getP());
    }

    @Test
    public void accountRegisterChecksItsFieldsThenEntersTheGame() throws Exception {
        stub("/stub/account?username=player01&password=secret01");
        ZwSelectLoginActivity login = loginScreen();
        click(view(login, "fenledor_bt_phone_register"));
        click(view(login, "fenledor_tv_go_account_register"));
        String[] ids = {"fenledor_et_account_register", "fenledor_et_account_register_pwd",
                "fenledor_et_account_register_result_pwd"};
        toasts(login, "fenledor_bt_result_account_register", ids,
                new String[]{"", "secret06", "secret06", "账号或者密码不能为空"},
                new String[]{"player06", "", "", "账号或者密码不能为空"},
                new String[]{"play", "secret06", "secret06", "账号密码长度不能小于6位"},
                new String[]{"player06", "sec", "sec", "账号密码长度不能小于6位"},
                new String[]{"player06", "secret_6", "secret_6", "密码只能大小写字母和数字"},
                new String[]{"player0123456789012345", "secret06", "secret06", "账号或者密码长度不能大于20位"},
                new String[]{"player06", "secret06", "secret6x", "确认密码和密码不一致"},
                new String[]{"player06", "player06", "player06", "账号和密码不能一致"});

        // player01 already exists on the server, so registering it fails through EnterGameFail
        // with a toast.
        fill(login, ids, "player01", "secret06", "secret06");
        click(view(login, "fenledor_bt_result_account_register"));
        waitForToJs("Java2Js_EnterGameFail");
        assertTrue(ShadowToast.showedToast("用户名已存在"));

        fill(login, ids, "player06", "secret06", "secret06");
        click(view(login, "fenledor_bt_result_account_register"));
        assertEntered("player06", null);
        assertEquals("player06", saved().getU());
    }

    @Test
    public void forgetPasswordThenLoginWithTheNewOne() throws Exception {
        String id = stub("/stub/account?username=player03&password=secret03&phone=13800000003");
        ZwSelectLoginActivity login = loginScreen();
        click(view(login, "fenledor_bt_account_login"));
        click(view(login, "fenledor_tv_forget_pwd"));
        String[] ids = {"fenledor_et_forget_phone", "fenledor_et_forget_code", "fenledor_et_forget_pwd"};
        // Only the two empty-field rows are checked locally here.
        toasts(login, "fenledor_bt_forget_sure", ids,
                new String[]{"13800000003", "", "newpass3", "验证码不能为空"},
                new String[]{"13800000003", "123456", "", "新密码不能为空"});
        String code = code(login, ids[0], "13800000003", "fenledor_bt_forget_code", "findpwd");
        fill(login, ids, "13800000003", code, "newpass3");
        click(view(login, "fenledor_bt_forget_sure"));
        waitToast("密码修改成功，请使用新密码登录");

        // The login is made on the same activity; when ids repeat across fragments, view() takes
        // the field that is on screen.
        fill(login, ACCOUNT, "player03", "newpass3");
        click(view(login, "fenledor_bt_login"));
        assertEntered("player03", id);
    }

    /** Logs player in through the account screen; with open_bind set, returns the screen that asks next. */
    private ZwSelectLoginActivity loginAs(String name, String password) throws Exception {
        ZwSelectLoginActivity login = loginScreen();
        click(view(login, "fenledor_bt_account_login"));
        fill(login, ACCOUNT, name, password);
        click(view(login, "fenledor_bt_login"));
        // The login screen finishing marks the login as done. With open_bind set, the next screen
        // is found with startNext by the caller.
        waitUntil("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return login;
    }

    @Test
    public void openBind1AsksPhoneThenIdCardBeforeTheGameIsTold() throws Exception {
        String id = stub("/stub/account?username=player04&password=secret04");
        stub("/stub/config?open_bind=1");
        loginAs("player04", "secret04");
        ZwSelectLoginActivity bind = startNext(ZwSelectLoginActivity.class);
        assertEquals("绑定手机", title(bind));
        // The game is not told of the login until the binding steps are complete.
        assertNull(lastToJs("Java2Js_EnterGameOk"));
        String[] ids = {"fenledor_et_bind_phone", "fenledor_et_bind_code"};
        String code = code(bind, ids[0], "13800000004", "fenledor_bt_bind_code", "bindphone");
        fill(bind, ids, "13800000004", code);
        click(view(bind, "fenledor_bt_bind_sure"));

        // The ID-card step opens in the same activity, so the wait is on its title.
        waitUntil("the ID card step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "实名认证".equals(title(bind));
            }
        });
        assertNull(lastToJs("Java2Js_EnterGameOk"));
        String[] card = {"fenledor_et_card_name", "fenledor_et_card_number"};
        // ID-card rows: empty name, empty number, a number one digit short of 18, and a number
        // whose last character fails validation.
        toasts(bind, "fenledor_bt_card_sure", card,
                new String[]{"", "110101199001011234", "真实姓名不能为空"},
                new String[]{"张三", "", "身份证号不能为空"},
                new String[]{"张三", "11010119900101123", "身份证号必须为18位"},
                new String[]{"张三", "11010119900101123Y", "请输入正确的身份证号"});
        fill(bind, card, "张三", "110101199001011234");
        click(view(bind, "fenledor_bt_card_sure"));
        assertEntered("player04", id);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void openBind2AsksOnlyThePhone() throws Exception {
        String id = stub("/stub/account?username=player04&password=secret04");
        stub("/stub/config?open_bind=2");
        loginAs("player04", "secret04");
        ZwSelectLoginActivity bind = startNext(ZwSelectLoginActivity.class);
        String[] ids = {"fenledor_et_bind_phone", "fenledor_et_bind_code"};
        toasts(bind, "fenledor_bt_bind_sure", ids,
                new String[]{"", "123456", "手机号不能为空"},
                new String[]{"1380000000", "123456", "请输入正确的手机号"},
                new String[]{"13800000004", "", "验证码不能为空"});
        String code = code(bind, ids[0], "13800000004", "fenledor_bt_bind_code", "bindphone");
        // Picks a code certain to differ from the real one: 111111 if the real code is 000000,
        // 000000 otherwise.
        fill(bind, ids, "13800000004", "000000".equals(code) ? "111111" : "000000");
        click(view(bind, "fenledor_bt_bind_sure"));
        waitToast("验证码错误");
        assertNull(lastToJs("Java2Js_EnterGameOk"));
        fill(bind, ids, "13800000004", code);
        click(view(bind, "fenledor_bt_bind_sure"));
        assertEntered("player04", id);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void openBind3AsksOnlyTheIdCard() throws Exception {
        // The account already has a phone on the server, so open_bind=3 asks only for the ID card.
        String id = stub("/stub/account?username=player04&password=secret04&phone=13800000004");
        stub("/stub/config?open_bind=3");
        loginAs("player04", "secret04");
        ZwSelectLoginActivity card = startNext(ZwSelectLoginActivity.class);
        assertEquals("实名认证", title(card));
        fill(card, new String[]{"fenledor_et_card_name", "fenledor_et_card_number"}, "张三", "110101199001011234");
        click(view(card, "fenledor_bt_card_sure"));
        assertEntered("player04", id);
    }

    /** A logged-in player opens the user center (the float menu's first item) and taps that entry. */
    private ZwSelectLoginActivity fromUserCenter(String entry) throws Exception {
        loginAs("player07", "secret07");
        // The user center is opened straight through ZwUserDialog once the game has been told of
        // the login.
        waitForToJs("Java2Js_EnterGameOk");
        ZwUserDialog.showDialog(game);
        click(ShadowDialog.getLatestDialog().findViewById(ZwUtils.addRInfo("id", entry)));
        ZwSelectLoginActivity screen = startNext(ZwSelectLoginActivity.class);
        // A visible close button marks a screen opened from inside the game rather than at login.
        assertEquals(View.VISIBLE, view(screen, "fenledor_iv_close").getVisibility());
        return screen;
    }

    @Test
    public void changePasswordFromTheUserCenter() throws Exception {
        stub("/stub/account?username=player07&password=secret07");
        ZwSelectLoginActivity screen = fromUserCenter("fenledor_dialog_user_bt_change_pwd");
        String[] ids = {"fenledor_et_change_old_pwd", "fenledor_et_change_new_pwd", "fenledor_et_change_confirm_pwd"};
        // Local checks per row, ending with a new password equal to the old one; the wrong old
        // password that follows passes them all and is rejected by the server.
        toasts(screen, "fenledor_bt_change_pwd_sure", ids,
                new String[]{"", "newpass7", "newpass7", "旧密码不能为空"},
                new String[]{"secret07", "", "", "新密码不能为空"},
                new String[]{"secret07", "new", "new", "密码不能少于6位"},
                new String[]{"secret07", "newpass0123456789012345", "newpass0123456789012345", "密码不能大于20位"},
                new String[]{"secret07", "new_pass", "new_pass", "密码只能大小写字母和数字"},
                new String[]{"secret07", "newpass7", "newpass8", "确认密码和密码不一致"},
                new String[]{"secret07", "secret07", "secret07", "新密码不能和旧密码一致"});
        fill(screen, ids, "wrong007", "newpass7", "newpass7");
        click(view(screen, "fenledor_bt_change_pwd_sure"));
        waitToast("原密码错误");

        fill(screen, ids, "secret07", "newpass7", "newpass7");
        click(view(screen, "fenledor_bt_change_pwd_sure"));
        waitToast("密码修改成功");
        assertTrue(screen.isFinishing());
        // The new password replaces the saved one in both the account list and the
        // fenledor_password preference.
        assertEquals("newpass7", saved().getP());
        assertEquals("newpass7", ZwUtils.getStringKeyForValue(app, "fenledor_password"));
    }

    @Test
    public void bindPhoneFromTheUserCenter() throws Exception {
        stub("/stub/account?username=player07&password=secret07");
        ZwSelectLoginActivity screen = fromUserCenter("fenledor_dialog_user_bt_bind_phone");
        String[] ids = {"fenledor_et_bind_phone", "fenledor_et_bind_code"};
        String code = code(screen, ids[0], "13800000007", "fenledor_bt_bind_code", "bindphone");
        fill(screen, ids, "13800000007", code);
        click(view(screen, "fenledor_bt_bind_sure"));
        waitToast("手机绑定成功");
        assertTrue(screen.isFinishing());
        // Binding a phone from the user center does not send a second EnterGameOk.
        assertEquals(1, count("Java2Js_EnterGameOk"));
        // The logged-in user in ZwBaseInfo is updated in place with the phone-binding flag.
        assertEquals(1, com.fenledor.mobile.base.ZwBaseInfo.gUser.getIs_bind_phone());
    }
}
