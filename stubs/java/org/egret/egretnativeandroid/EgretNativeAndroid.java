/*
 * Stand-in for the Egret native player (org.egret.egretnativeandroid.EgretNativeAndroid), the
 * engine that runs the HTML5 game. The game and its JavaScript are not rebuilt: initialize(url)
 * builds a plain placeholder view (a FrameLayout holding a TextView that shows the url, the
 * preloadPath and the player state on a solid background). Messages the app sends to the game's
 * JavaScript (callExternalInterface) are kept in order and logged (tag "EgretNative").
 *
 * Entry points for runs and tests (the game's side):
 *  - EgretNativeAndroid.current(): the player created last (null before any).
 *  - callFromJS(String name, String message): delivers a message to the interface registered under
 *    that name with setExternalInterface, as the game's script would; logs and returns false when
 *    no interface has that name, true when delivered.
 *  - getMessagesToJS(): copy of the messages sent to JavaScript so far, in order, each
 *    {name, message}.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid implements INativePlayer {

    private static final String TAG = "EgretNative";

    private static volatile EgretNativeAndroid sCurrent;

    /**
     * Launch options, read by initialize().
     */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativeInterface> interfaces = new HashMap<>();
    private final List<String[]> messagesToJS = new ArrayList<>();
    private FrameLayout rootLayout;
    private TextView placeholder;
    private String url;
    private String state = "created";

    public EgretNativeAndroid(Context context) {
        this.context = context;
        sCurrent = this;
    }

    /**
     * The player created last, or null.
     */
    public static EgretNativeAndroid current() {
        return sCurrent;
    }

    /**
     * The stand-in draws with plain views, so OpenGL ES 2.0 is always there.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    /**
     * Builds the root view for the game at url. False when there is no url.
     */
    public boolean initialize(String url) {
        if (url == null || url.length() == 0) {
            Log.e(TAG, "initialize: no game url");
            return false;
        }
        this.url = url;
        rootLayout = new FrameLayout(context);
        rootLayout.setBackgroundColor(Color.rgb(0x1E, 0x2A, 0x3A));
        placeholder = new TextView(context);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        placeholder.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        placeholder.setPadding(pad, pad, pad, pad);
        rootLayout.addView(placeholder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setState("running");
        Log.d(TAG, "initialize: url=" + url + " preloadPath=" + config.preloadPath
                + " loadingTimeout=" + config.loadingTimeout + " immersiveMode=" + config.immersiveMode);
        return true;
    }

    /**
     * The view built by initialize(), null before it.
     */
    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    /**
     * Registers the callback for messages the game's JavaScript sends under name; a later
     * registration under the same name replaces the earlier one.
     */
    public void setExternalInterface(String name, INativeInterface nativeInterface) {
        synchronized (interfaces) {
            interfaces.put(name, nativeInterface);
        }
        Log.d(TAG, "setExternalInterface: " + name);
    }

    /**
     * Sends a message to the game's JavaScript: kept in order and logged.
     */
    public void callExternalInterface(String name, String message) {
        synchronized (messagesToJS) {
            // Egret hands the message to the running game's script; this stub only stores it, so
            // nothing in a game receives it.
            messagesToJS.add(new String[]{name, message});
        }
        Log.d(TAG, "to JS " + name + ": " + message);
    }

    public void pause() {
        setState("paused");
    }

    public void resume() {
        setState("running");
    }

    public void exitGame() {
        setState("exited");
    }

    /**
     * Test/run entry: the game's JavaScript sends message under name. Returns whether a registered
     * interface received it.
     */
    public boolean callFromJS(String name, String message) {
        INativeInterface target;
        synchronized (interfaces) {
            target = interfaces.get(name);
        }
        if (target == null) {
            Log.w(TAG, "from JS " + name + ": no interface registered, dropped: " + message);
            return false;
        }
        Log.d(TAG, "from JS " + name + ": " + message);
        target.callback(message);
        return true;
    }

    /**
     * Test/run entry: the messages sent to JavaScript so far, in order, each {name, message}.
     */
    public List<String[]> getMessagesToJS() {
        synchronized (messagesToJS) {
            return new ArrayList<>(messagesToJS);
        }
    }

    private void setState(String newState) {
        state = newState;
        Log.d(TAG, "player " + newState);
        if (placeholder != null) {
            placeholder.setText("Egret game (stand-in)\n\nurl: " + url
                    + "\npreloadPath: " + config.preloadPath
                    + "\nstate: " + state);
        }
    }
}
