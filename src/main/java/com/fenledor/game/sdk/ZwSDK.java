package com.fenledor.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenledor.game.sdk.verify.ZwToken;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.entity.InitBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide SDK state: the listeners that hear every result, the current activity, the signed-in
 * token and the init data.
 */
public class ZwSDK {

    /**
     * Made on the first getInstance() call and kept for the life of the process.
     */
    private static ZwSDK instance;

    /**
     * Only grows: this class offers no way to remove a listener.
     */
    private final List<ZwSDKListener> listeners = new ArrayList<>();
    private Handler mainHandler;
    private Activity context;
    private ZwToken zwToken;
    private InitBean initData;

    public static ZwSDK getInstance() {
        if (instance == null) {
            instance = new ZwSDK();
        }
        return instance;
    }

    /**
     * Adds a listener; every listener added hears every result. Null and a listener already added
     * are ignored.
     */
    public void setSDKListener(ZwSDKListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void init(Activity activity) {
        // Calling init again replaces both the activity and the main-thread handler.
        this.context = activity;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void onCreate() {
        Log.d("fenledor", "sdk onCreate, listeners: " + listeners.size());
    }

    /**
     * Posts the task to the main thread; works before init too.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // post() always queues, so even on the main thread the task runs later, not inline.
        mainHandler.post(runnable);
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public ZwToken getZWToken() {
        return zwToken;
    }

    public void setZWToken(ZwToken token) {
        this.zwToken = token;
    }

    public void setUserNull() {
        // Listeners are not told; onLogout is not called from here.
        this.zwToken = null;
    }

    public InitBean getInitData() {
        return initData;
    }

    public void setInitData(InitBean initData) {
        this.initData = initData;
    }

    /**
     * Meta-data zw_sub_channel. Read before init, so it falls back to the SDK's global context.
     */
    public String getSubChannel() {
        return ZwSDKTools.getMetaData(metaContext(), "zw_sub_channel");
    }

    /**
     * Meta-data zw_ad_mark, the advertising channel mark.
     */
    public String getMarkID() {
        return ZwSDKTools.getMetaData(metaContext(), "zw_ad_mark");
    }

    private Context metaContext() {
        // Falls back to ZwBaseInfo.gContext until init or setContext gives an activity.
        return context != null ? context : ZwBaseInfo.gContext;
    }

    public void onResult(int code, String msg) {
        Log.d("fenledor", "onResult: " + code + " " + msg);
        // Iterates a copy, so a listener added during a callback causes no
        // ConcurrentModificationException and is first called on the next result.
        for (ZwSDKListener listener : new ArrayList<>(listeners)) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(String result) {
        for (ZwSDKListener listener : new ArrayList<>(listeners)) {
            listener.onLoginResult(result);
        }
    }

    /**
     * A partner's sign-in: the token becomes the SDK's signed-in user, then every listener hears it.
     */
    public void onAuthResult(ZwToken token) {
        // token must be non-null. A failed token keeps the current signed-in token, yet listeners
        // still hear it.
        if (token.isSuc()) {
            this.zwToken = token;
        }
        for (ZwSDKListener listener : new ArrayList<>(listeners)) {
            listener.onAuthResult(token);
        }
    }
}
