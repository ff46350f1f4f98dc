package com.fenledor.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.PayImplApi;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.entity.ZwOrder;
import com.fenledor.mobile.net.entity.ZwOrderBean;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * The pay page of ZwControlCenter's current order (started with no extras). Closing it (close mark
 * or back key) asks the server about the order: paid -> the amount is reported and the SDK hears
 * 10; unpaid or a failed check -> 11. The screen then finishes.
 */
public class ZwWebPayActivity extends Activity {

    private WebView webView;
    private boolean checking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZwUtils.addRInfo("layout", "fenledor_activity_web_pay"));

        ImageView ivBack = findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        ImageView ivClose = findViewById(ZwUtils.addRInfo("id", "fenledor_iv_close"));
        TextView tvTitle = findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        webView = findViewById(ZwUtils.addRInfo("id", "fenledor_wv_pay"));

        ivBack.setVisibility(View.GONE);
        ivClose.setVisibility(View.VISIBLE);
        tvTitle.setText(ZwUtils.addRInfo("string", "fenledor_web_pay_title"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePay();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        ZwOrder order = ZwControlCenter.getInstance().getOrder();
        if (order != null && !TextUtils.isEmpty(order.getPay_url())) {
            Log.d("fenledor", "pay page: " + order.getPay_url());
            webView.loadUrl(order.getPay_url());
        } else {
            Log.e("fenledor", "pay page: no order");
        }
    }

    @Override
    public void onBackPressed() {
        closePay();
    }

    private void closePay() {
        if (checking) {
            return;
        }
        checking = true;
        ZwOrder order = ZwControlCenter.getInstance().getOrder();
        if (order == null) {
            ZwSDK.getInstance().onResult(11, "no order");
            finish();
            return;
        }
        ZwLoadingDialog.showDialogForLoading(this);
        PayImplApi.checkOrder(order.getOrderid(), new ZwHttpCallback<ZwOrderBean>() {
            @Override
            public void onSuccess(ZwOrderBean data) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (data != null && data.getCode() == 200) {
                    Log.d("fenledor", "order paid");
                    PayImplApi.sengPay(ZwWebPayActivity.this, payAmount(), new ZwHttpCallback<BaseResponse>() {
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

    private String payAmount() {
        ZwPayParams params = ZwControlCenter.getInstance().getPayParams();
        return params != null ? String.valueOf(params.getPrice()) : "0";
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
