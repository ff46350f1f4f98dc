package com.fenledor.game.sdk;

import com.fenledor.game.sdk.verify.ZwToken;

/**
 * A listener that ignores every result; subclasses override the ones they need.
 */
public class ZwSDKListenerAdapter implements ZwSDKListener {

    /**
     * All four methods are empty, so a result a subclass does not override is dropped.
     */
    @Override
    public void onResult(int code, String msg) {
    }

    @Override
    public void onLoginResult(String result) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onAuthResult(ZwToken token) {
    }
}
