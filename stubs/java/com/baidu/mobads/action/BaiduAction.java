/*
 * Stand-in for the Baidu action analytics SDK (com.baidu.mobads.action.BaiduAction): conversion
 * events (register, purchase, role events) are not sent anywhere; each call is logged with
 * Log.d("BaiduAction", ...) holding the action name and its parameters, so runs and tests can read
 * them (Robolectric's ShadowLog).
 */
package com.baidu.mobads.action;

import android.util.Log;

import org.json.JSONObject;

public class BaiduAction {

    private static final String TAG = "BaiduAction";

    private static String sOaid;

    private BaiduAction() {
    }

    public static void setOaid(String oaid) {
        sOaid = oaid;
        Log.d(TAG, "setOaid: " + oaid);
    }

    public static void logAction(String action) {
        Log.d(TAG, "logAction: " + action + " oaid=" + sOaid);
    }

    public static void logAction(String action, JSONObject params) {
        Log.d(TAG, "logAction: " + action + " params=" + params + " oaid=" + sOaid);
    }
}
