/*
 * Reuses the common web screen for paying, with url() reading the pay address from
 * ZwControlCenter's current order, so that order must be set before the screen starts. Both exits
 * lead to close(), which asks the server once about the order and reports the outcome to the SDK
 * listeners before finishing.
 */
package com.fenledor.mobile.activity;

import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.PayImplApi;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.entity.ZwOrderBean;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * The pay page of ZwControlCenter's current order (started with no extras). Closing it (close mark
 * or back key) asks the server about the order: paid -> the amount is reported and the SDK hears
 * 10; unpaid or a failed check -> 11. The screen then finishes.
 */
public class ZwWebPayActivity extends ZwCommonWebActivity {

    /**
     * Set on the first close and never cleared, so later taps or back presses, during the check or
     * after it, send no second request.
     */
    private boolean checking;

    @Override
    protected int titleId() {
        return ZwUtils.addRInfo("string", "fenledor_web_pay_title");
    }

    @Override
    protected String url() {
        return ZwControlCenter.getInstance().getOrder().getPay_url();
    }

    @Override
    public void onBackPressed() {
        // Routed through close() so the back key cannot finish the screen before the order is
        // checked.
        close();
    }

    @Override
    protected void close() {
        if (checking) {
            return;
        }
        checking = true;
        ZwLoadingDialog.showDialogForLoading(this);
        PayImplApi.checkOrder(ZwControlCenter.getInstance().getOrder().getOrderid(), new ZwHttpCallback<ZwOrderBean>() {
            @Override
            public void onSuccess(ZwOrderBean data) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (data != null && data.getCode() == 200) {
                    Log.d("fenledor", "order paid");
                    String amount = String.valueOf(ZwControlCenter.getInstance().getPayParams().getPrice());
                    // Sent without waiting: its callbacks only log, and code 10 goes out right
                    // after, whatever this request returns. With a price of 6 the amount sent is
                    // "6".
                    PayImplApi.sengPay(ZwWebPayActivity.this, amount, new ZwHttpCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse data) {
                            if (data != null) {
                                Log.d("fenledor", "sendPay code: " + data.getCode());
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            Log.e("fenledor", "sendPay failed: " + msg);
                        }
                    });
                    ZwSDK.getInstance().onResult(10, "pay success");
                } else {
                    // A null answer and any code other than 200 both count as unpaid; the server's
                    // message is used when there is one.
                    String msg = data != null ? data.getMessage() : "pay fail";
                    Log.d("fenledor", "order not paid: " + msg);
                    ZwSDK.getInstance().onResult(11, msg);
                }
                finish();
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                Log.e("fenledor", "order check failed: " + msg);
                ZwSDK.getInstance().onResult(11, msg);
                finish();
            }
        });
    }
}
