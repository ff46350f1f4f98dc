/*
 * Shows a blocking update prompt with the app icon and a download button. showDialog stores the
 * activity and the download URL in static fields. The button's listener reads them when clicked
 * and opens the URL with an ACTION_VIEW intent, so the most recent showDialog call decides where
 * it goes. The back key and outside touches cannot cancel the dialog, and this class has no method
 * that dismisses it.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenledor.mobile.utils.ZwUtils;

public class ZwNewVersionDialog {

    private static Dialog mDialog;
    private static RotateAnimation rotateAnimation;
    private static Activity activity;
    private static String downloadUrl;
    private static WebView webView;
    private static LinearLayout lv_web;
    private static ValueCallback<Uri> uploadFile;
    private static ValueCallback<Uri[]> uploadFiles;

    private static View.OnClickListener goDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening the URL leaves the dialog in place, so it is still showing when the user
            // comes back.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(downloadUrl));
            activity.startActivity(intent);
        }
    };

    private Dialog mCustomLoadingDialog;

    public static Dialog showDialog(Activity act,String url) {

        activity = act;
        downloadUrl = url;
        View v = LayoutInflater.from(activity).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_new_version"), null);

        ImageView ivIcon = v.findViewById(ZwUtils.addRInfo("id", "fenledor_img_icon"));
        Button btGoDownload = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_download"));

        ivIcon.setImageDrawable(ZwUtils.getAppIcon(activity));
        btGoDownload.setOnClickListener(goDownload);

        // Uses its own fenledor_new_version style, not the fenledor_CustomDialog style that the
        // other dialogs share.
        mDialog = new Dialog(activity, ZwUtils.addRInfo("style", "fenledor_new_version"));

        mDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        return mDialog;
    }
}
