/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), its entry class TTAdSdk: init with
 * a TTAdConfig (succeeds when the config has a non-empty app id, otherwise fail) and the ad
 * manager. Callbacks run synchronously on the caller's thread. No network, no real ads; logs
 * under the tag "Pangle".
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    static final String TAG = "Pangle";

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager();

    /**
     * Starts the SDK with config: success() when config has an app id, else fail(4000, ...).
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (config == null || config.appId == null || config.appId.length() == 0) {
            Log.e(TAG, "init fail: appId is empty");
            if (callback != null) {
                callback.fail(4000, "appId is empty");
            }
            return;
        }
        TTCustomController controller = config.customController != null
                ? config.customController : new TTCustomController();
        Log.d(TAG, "init appId=" + config.appId + " appName=" + config.appName + " debug=" + config.debug
                + " wifiState=" + controller.isCanUseWifiState() + " androidId=" + controller.isCanUseAndroidId()
                + " appList=" + controller.alist() + " location=" + controller.isCanUseLocation()
                + " phoneState=" + controller.isCanUsePhoneState() + " writeExternal=" + controller.isCanUseWriteExternal());
        if (callback != null) {
            callback.success();
        }
    }

    /**
     * The ad manager; usable before init (it needs no context, looper or resources).
     */
    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
