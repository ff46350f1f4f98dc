package com.renvador.mubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.utils.ZwUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs a test the way the app runs: with the stand-in server (stubs/with-server.sh) and the SDK's
 * process-wide state cleared before each test, since Robolectric keeps static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void clearStateAndServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each pair is a class name and one of its static fields, set to null by reflection. A
        // renamed class or field throws here and fails every test at setup.
        for (String[] field : new String[][]{
                {"com.fenledor.game.sdk.ZwSDK", "instance"},
                {"com.fenledor.mobile.platform.ZwConnectSDK", "mInstance"},
                {"com.fenledor.mobile.platform.ZwControlCenter", "instance"},
                {"com.fenledor.mobile.platform.ZwLoginControl", "instance"},
                {"com.fenledor.mobile.platform.ZwPlatform", "instance"},
                {"com.fenledor.mobile.utils.PermissionsUtils", "permissionsUtils"},
                {"com.fenledor.mobile.utils.HandlerThreadUtils", "instance"},
                {"com.fenledor.mobile.baidu.BaiduSDK", "instance"},
                {"galveria.Ads.PangleController", "controller"},
                {"galveria.Ads.PangleRewardAd", "rewardAd"},
                {"com.renvador.mubao.MainActivity", "mainIns"},
                {"com.fenledor.mobile.dialog.ZwLoadingDialog", "mLoadingDialog"},
                {"com.fenledor.mobile.dialog.ZwMoreUserDialog", "mDialog"},
                {"com.fenledor.mobile.dialog.ZwUserDialog", "mDialog"},
                {"com.fenledor.mobile.dialog.ZwUserDialogFocusMp", "mDialog"},
                {"com.fenledor.mobile.dialog.ZwNewVersionDialog", "mDialog"},
                {"com.fenledor.mobile.base.ZwBaseInfo", "gContext"},
                {"com.fenledor.mobile.base.ZwBaseInfo", "gUser"},
                {"com.fenledor.mobile.base.ZwBaseInfo", "gPartner_id"},
                {"com.fenledor.mobile.base.ZwBaseInfo", "gAd_mark"}}) {
            setStatic(Class.forName(field[0]), field[1], null);
        }
        // These statics are set to fixed values rather than null, so each test starts with no game
        // id or package, no restricted login and portrait orientation.
        ZwBaseInfo.restricted_login = false;
        ZwBaseInfo.gGame_id = "";
        ZwBaseInfo.gGame_pkg = "";
        ZwBaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // A click left over from the previous test could still be recent enough for
        // ZwUtils.isFastClick to reject the first click of this one.
        allowClick();
        // Storage is reported as mounted, so code that writes to external storage takes the same
        // path it takes on a device with storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This runs after the client side is cleared, so nothing set on the server by earlier
        // tests through /stub/... carries over.
        stub("/stub/reset");
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            // The app may already have finished or destroyed an activity. A failing step is
            // swallowed so the remaining controllers are still taken down.
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Makes the next click pass ZwUtils.isFastClick, as a player's click half a second later would. */
    protected static void allowClick() throws Exception {
        setStatic(ZwUtils.class, "lastClickTime", 0L);
    }

    // ---------------------------------------------------------------- the stand-in server

    /** GET on the stand-in server's own paths (/stub/...). */
    protected static String stub(String pathAndQuery) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://sdk.gamehub.example" + pathAndQuery).openConnection();
        // With a status of 400 or more, the body comes from the error stream, so an error reply is
        // returned as text instead of getInputStream throwing.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** The parameter maps the server received at that path, in order. */
    protected static JSONArray received(String path) throws Exception {
        // The path is put into the query without encoding, so it must not contain '&' or '#'.
        return new JSONArray(stub("/stub/received?path=" + path));
    }

    // ---------------------------------------------------------------- waiting for async work

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run, its clock moving on, until the condition holds: network replies
     * arrive on other threads.
     */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The limit is 15 s of wall time. Each round moves the looper clock by 20 ms and sleeps 20
        // ms for real, so the looper clock never runs ahead of wall time. For example, a 2 s
        // posted delay takes about 100 rounds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A null from the condition counts as not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The real sleep gives network threads time to post their replies to the main looper.
            Thread.sleep(20);
        }
        // fail throws, so a caller never continues past a condition that did not hold.
        fail("timed out waiting for " + what);
    }

    // ---------------------------------------------------------------- activities and views

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Destroys a started activity, as Android does when it is gone. */
    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Waits for the next activity of the app that the app asks for (Android's own screens, such as
     * the permission prompt, are passed over), checks its type and starts it as Android would.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil("an activity start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each poll consumes one.
                // Intents without a component are dropped, and polling goes on.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        // Compares fully qualified class names.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return start(type, next[0]);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A view by its id name; where fragments repeat an id, the one on screen. */
    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(View root, String idName) {
        // Ids are resolved in the app's own package. An unknown name gives 0, which matches no
        // view, so the assert below fails and names the id.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.renvador.mubao");
        // The shown view is preferred. If none is shown, the first match is taken even if it is
        // hidden, which lets tests check a view's visibility.
        View found = shownView(root, id);
        V view = (V) (found != null ? found : root.findViewById(id));
        assertNotNull("view " + idName, view);
        return view;
    }

    private static View shownView(View view, int id) {
        // isShown is true only when this view and all its ancestors are visible and attached.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <V extends View> V view(Activity activity, String idName) {
        return view(activity.getWindow().getDecorView(), idName);
    }

    protected static void click(View view) throws Exception {
        allowClick();
        view.performClick();
        // Runs whatever the click posted to the main looper before returning.
        idle();
    }

    protected static void type(View root, String idName, String text) {
        ((TextView) view(root, idName)).setText(text);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every visible text of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so fields that show only a hint add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---------------------------------------------------------------- the game

    /** MainActivity as LaunchActivity opens it after consent and the update. */
    protected MainActivity startGame() {
        ZwUtils.setSharePreferences(app, "isAgreeServiceAndPrivacy", true);
        Intent intent = new Intent(app, MainActivity.class);
        // The trailing slash matters: tests compare against gameDir() plus "/".
        intent.putExtra("preloadPath", app.getFilesDir() + "/sdcard/mudGame01chongzhizy/");
        intent.putExtra("version", "1.0.0");
        return start(MainActivity.class, intent);
    }

    /** A message from the game's script to a registered interface. */
    protected static void js(String name, String message) {
        EgretNativeAndroid.current().callFromJS(name, message);
        // Runs on the main looper whatever the handler posted.
        idle();
    }

    /** The last message sent to the game's script under that name, or null. */
    protected static String lastToJs(String name) {
        String last = null;
        // The whole list is scanned, so the latest of several messages with that name wins.
        for (String[] message : EgretNativeAndroid.current().getMessagesToJS()) {
            if (message[0].equals(name)) {
                last = message[1];
            }
        }
        return last;
    }
}
