/*
 * Stand-in for the partner channel plugin's billing side (com.fenledor.game.sdk.plugin.FenledorPay):
 * what a partner's channel build supplies for its own payment (pay type 1 of a channel order).
 * No money moves: pay(params) logs the order and always answers 11 (not paid) through
 * ZwSDK.onResult, synchronously.
 */
package com.fenledor.game.sdk.plugin;

import android.util.Log;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;

public class FenledorPay {

    private static final String TAG = "fenledor";

    private static FenledorPay instance;

    public static synchronized FenledorPay getInstance() {
        if (instance == null) {
            instance = new FenledorPay();
        }
        return instance;
    }

    private FenledorPay() {
    }

    public void pay(ZwPayParams params) {
        Log.d(TAG, "FenledorPay pay: order=" + params.getOrderID() + " product=" + params.getProductId()
                + "/" + params.getProductName() + " price=" + params.getPrice());
        ZwSDK.getInstance().onResult(11, "partner pay not paid: " + params.getOrderID());
    }
}
