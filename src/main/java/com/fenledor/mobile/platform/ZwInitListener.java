package com.fenledor.mobile.platform;

import com.fenledor.game.sdk.verify.ZwToken;

/**
 * What the game hears from the SDK: init 1/2, login 4/5, logout, exit 36 and pay 10/11.
 */
public interface ZwInitListener {

    void onInitResult(int code, String msg);

    void onLoginResult(int code, ZwToken token);

    /**
     * The only callback here that carries no code or message.
     */
    void onLogout();

    void onExitSDK(int code, String msg);

    void onPayResult(int code, String msg);
}
