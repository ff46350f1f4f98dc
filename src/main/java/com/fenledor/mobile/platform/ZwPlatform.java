/*
 * Lazy singleton facade: each game call passes on to ZwConnectSDK or ZwControlCenter, and
 * getPrivacy and init also set ZwBaseInfo.gContext. Consent is a saved boolean. When it is
 * missing, both getPrivacy and init open ZwSelectLoginActivity with isPrivacy set instead of going
 * ahead. init stores the activity and listener that initGameSdk reads, so init must run before
 * initGameSdk.
 */
package com.fenledor.mobile.platform;

import android.app.Activity;
import android.content.Intent;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * The SDK's face to the game: privacy consent, init, login, pay, role data, logout and exit.
 */
public class ZwPlatform {

    /**
     * Created on the first getInstance call and kept for the process's life.
     */
    private static ZwPlatform instance;
    private Activity activity;
    private ZwInitListener initListener;
    private ZwPrivacyListener privacyListener;

    public static ZwPlatform getInstance() {
        if (instance == null) {
            instance = new ZwPlatform();
        }
        return instance;
    }

    /**
     * Answers at once when consent is saved; otherwise the privacy screen asks, and its answer comes
     * back through setPrivacyListener.
     */
    public void getPrivacy(Activity activity, ZwPrivacyListener listener) {
        ZwBaseInfo.gContext = activity;
        // Only the latest listener is kept, so setPrivacyListener answers that one.
        this.privacyListener = listener;
        if (ZwUtils.getStringKeyForBoolValue(activity, "isAgreeServiceAndPrivacy")) {
            // With consent saved, the listener is called before getPrivacy returns.
            listener.isAgree(true);
        } else {
            showPrivacy(activity);
        }
    }

    /**
     * Called by the privacy screen once the player agreed.
     */
    public void setPrivacyListener() {
        // Does nothing if getPrivacy never ran; the answer is always true and can be sent more
        // than once.
        if (privacyListener != null) {
            privacyListener.isAgree(true);
        }
    }

    public void init(Activity activity, ZwInitListener listener) {
        ZwBaseInfo.gContext = activity;
        this.activity = activity;
        this.initListener = listener;
        if (ZwUtils.getStringKeyForBoolValue(activity, "isAgreeServiceAndPrivacy")) {
            initGameSdk();
        } else {
            showPrivacy(activity);
        }
    }

    public void initGameSdk() {
        // activity and initListener come from the last init call; both are null if init never ran.
        ZwConnectSDK.getInstance().initSDK(activity, initListener);
    }

    /**
     * The privacy screen starts as a new activity over the caller.
     */
    private void showPrivacy(Activity activity) {
        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
        intent.putExtra("isPrivacy", true);
        activity.startActivity(intent);
    }

    public void login(Activity activity) {
        ZwConnectSDK.getInstance().loginSDK(activity);
    }

    public void logout(Activity activity) {
        ZwConnectSDK.getInstance().logout(activity);
    }

    public void pay(Activity activity, ZwPayParams params) {
        ZwConnectSDK.getInstance().pay(activity, params);
    }

    public void submitExtraData(ZwUserExtraData data) {
        ZwConnectSDK.getInstance().submitExtraData(data);
    }

    public void exitGame(Activity activity) {
        ZwConnectSDK.getInstance().exitSDK(activity);
    }

    public void zwSetScreenOrientation(int orientation) {
        ZwControlCenter.getInstance().setScreenOrientation(orientation);
    }
}
