/*
 * Stand-in for the partner channel plugin's user side (com.fenledor.game.sdk.plugin.FenledorUser):
 * what a partner's channel build supplies for its own sign-in (used when zw_partner_id is not
 * 162/168). There is no partner account service: login() signs in the partner user of this device
 * (ids derived from the device id the SDK sends) and hands its token to the SDK listeners through
 * ZwSDK.onAuthResult; logout() reports 8; exit() reports 36; submitExtraData and
 * queryProducts only log (tag "fenledor"). Everything runs synchronously on the caller's thread.
 */
package com.fenledor.game.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.game.sdk.verify.ZwToken;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.utils.DeviceUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FenledorUser {

    private static final String TAG = "fenledor";

    private static FenledorUser instance;

    public static synchronized FenledorUser getInstance() {
        if (instance == null) {
            instance = new FenledorUser();
        }
        return instance;
    }

    private FenledorUser() {
    }

    /**
     * Signs in this device's partner user and hands the SDK a successful ZwToken.
     */
    public void login() {
        String deviceId = DeviceUtil.getCachedDeviceId(context());
        UUID stable = UUID.nameUUIDFromBytes(("partner-user|" + deviceId).getBytes(StandardCharsets.UTF_8));
        long userId = 100000000L + (stable.getMostSignificantBits() & Long.MAX_VALUE) % 900000000L;

        ZwToken token = new ZwToken();
        token.setUserID(userId);
        token.setUsername("partner_" + userId);
        token.setSdkUserID(deviceId);
        token.setSdkUsername("partner_" + userId);
        token.setToken(UUID.randomUUID().toString().replace("-", ""));
        token.setSdkToken(UUID.randomUUID().toString().replace("-", ""));
        token.setSuc(true);
        Log.d(TAG, "FenledorUser login: partner user " + token.getUsername());
        ZwSDK.getInstance().onAuthResult(token);
    }

    public void logout() {
        Log.d(TAG, "FenledorUser logout");
        ZwSDK.getInstance().onResult(8, "partner logout success");
    }

    public void exit() {
        Log.d(TAG, "FenledorUser exit");
        ZwSDK.getInstance().onResult(36, "partner exit");
    }

    public void submitExtraData(ZwUserExtraData data) {
        Log.d(TAG, "FenledorUser submitExtraData: type=" + data.getDataType() + " server=" + data.getServerID()
                + "/" + data.getServerName() + " role=" + data.getRoleID() + "/" + data.getRoleName()
                + " level=" + data.getRoleLevel());
    }

    public void queryProducts() {
        Log.d(TAG, "FenledorUser queryProducts: the partner offers no products of its own");
    }

    private static Context context() {
        Context context = ZwSDK.getInstance().getContext();
        return context != null ? context : ZwBaseInfo.gContext;
    }
}
