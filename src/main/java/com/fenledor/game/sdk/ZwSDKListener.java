package com.fenledor.game.sdk;

import com.fenledor.game.sdk.verify.ZwToken;

/**
 * Results of the SDK: codes through onResult, the login result text, logout and a partner's token.
 */
public interface ZwSDKListener {

    void onResult(int code, String msg);

    void onLoginResult(String result);

    /**
     * ZwSDK itself has no method that calls onLogout.
     */
    void onLogout();

    void onAuthResult(ZwToken token);
}
