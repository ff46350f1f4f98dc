/*
 * Shows one web page under a title row, with the layout and view ids resolved by name through
 * ZwUtils.addRInfo. onCreate asks the overridable titleId, url and close hooks for the title, the
 * address and the close action. A subclass such as ZwWebPayActivity can change all three without
 * touching the setup.
 */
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

import com.fenledor.mobile.utils.ZwUtils;

/**
 * A web page (customer service, VIP check) given by the "url" extra, under a title row whose close
 * mark finishes the screen.
 */
public class ZwCommonWebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZwUtils.addRInfo("layout", "fenledor_activity_common_web"));

        ImageView ivBack = findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        ImageView ivClose = findViewById(ZwUtils.addRInfo("id", "fenledor_iv_close"));
        TextView tvTitle = findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        webView = findViewById(ZwUtils.addRInfo("id", "fenledor_wv_common"));

        ivBack.setVisibility(View.GONE);
        ivClose.setVisibility(View.VISIBLE);
        tvTitle.setText(titleId());
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps links opened by the page inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());

        String url = url();
        Log.d("fenledor", "web page: " + url);
        // A missing or empty url leaves the WebView blank rather than failing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    protected int titleId() {
        return ZwUtils.addRInfo("string", "fenledor_common_web_title");
    }

    protected String url() {
        return getIntent().getStringExtra("url");
    }

    protected void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the page stops with the screen; the null check
        // covers an onCreate that ended before the view was found.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
