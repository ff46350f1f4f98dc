/*
 * Stand-in for the partner channel plugin's billing side (com.fenledor.game.sdk.plugin.FenledorPay):
 * what a partner's channel build supplies for its own payment (pay type 1 of a channel order).
 * No money moves: pay(params) logs the order and answers through ZwSDK.onResult, synchronously:
 * 11 (not paid) by default, 10 (paid) after a test or run has called the entry point below.
 *
 * Entry point for tests and runs: FenledorPay.setTestPaid(boolean) - true makes later payments
 * succeed, false (the default) leaves them unpaid.
 */
package com.fenledor.game.sdk.plugin;

import android.util.Log;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;

public class FenledorPay {

    private static final String TAG = "fenledor";

    private static FenledorPay instance;
    private static volatile boolean testPaid;

    public static synchronized FenledorPay getInstance() {
        if (instance == null) {
            instance = new FenledorPay();
        }
        return instance;
    }

    private FenledorPay() {
    }

    /**
     * Test/run entry: whether the partner's payment screen is answered as paid.
     */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public void pay(ZwPayParams params) {
        if (params == null) {
            Log.w(TAG, "FenledorPay pay: no params");
            ZwSDK.getInstance().onResult(11, "partner pay fail: no order");
            return;
        }
        Log.d(TAG, "FenledorPay pay: order=" + params.getOrderID() + " product=" + params.getProductId()
                + "/" + params.getProductName() + " price=" + params.getPrice() + " paid=" + testPaid);
        if (testPaid) {
            ZwSDK.getInstance().onResult(10, "partner pay success: " + params.getOrderID());
        } else {
            ZwSDK.getInstance().onResult(11, "partner pay not paid: " + params.getOrderID());
        }
    }
}
