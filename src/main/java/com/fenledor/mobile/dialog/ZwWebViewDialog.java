/*
 * Shows one web page in a full-size dialog built from resources looked up by name, with the back
 * arrow hidden and the close mark shown. JavaScript and DOM storage are enabled before loading.
 * Each call inflates its own WebView and destroys it when the dialog goes away, so no view
 * outlives its dialog.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledor.mobile.utils.ZwUtils;

/**
 * A web page (agreement, privacy policy) in a dialog over the current screen, with a close mark.
 */
public class ZwWebViewDialog {

    public static Dialog showDialog(Activity activity, String url) {
        View view = LayoutInflater.from(activity).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_webview"), null);
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        ImageView ivClose = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_close"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        final WebView webView = view.findViewById(ZwUtils.addRInfo("id", "fenledor_wv_dialog"));

        ivBack.setVisibility(View.GONE);
        ivClose.setVisibility(View.VISIBLE);
        tvTitle.setText(ZwUtils.addRInfo("string", "fenledor_webview_dialog_title"));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps loading inside this WebView rather than passing
        // them to an outside browser.
        webView.setWebViewClient(new WebViewClient());

        final Dialog dialog = new Dialog(activity, ZwUtils.addRInfo("style", "fenledor_new_version"));
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Outside touches are ignored; the close mark or the back key close it.
        dialog.setCanceledOnTouchOutside(false);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs on every way the dialog ends, close mark or back key, because cancel also
        // dismisses; the WebView must not be used after this.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                webView.destroy();
            }
        });

        Log.d("fenledor", "web dialog: " + url);
        // A null or empty url still shows the dialog, with a blank page.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        dialog.show();
        return dialog;
    }
}
