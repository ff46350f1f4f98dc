/*
 * Shows a prompt that cannot be cancelled, with two buttons: the sure button calls the
 * ZwLoginListener given to showDialog, and the consider button closes the dialog. The activity,
 * listener and dialog are static, so each showDialog call replaces the earlier ones and the shared
 * click listeners always act on the latest.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledor.mobile.utils.ZwUtils;

public class ZwMoreUserDialog {

    private static Dialog mDialog;
    private static RotateAnimation rotateAnimation;
    private static ZwLoginListener loginListener;
    private static Activity activity;

    private static View.OnClickListener cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelDialog();
        }
    };

    /**
     * Leaves the dialog open; closing it is left to the listener or to a cancelDialog call.
     */
    private static View.OnClickListener quickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginListener.login();
        }
    };

    public static Dialog showDialog(Activity act, ZwLoginListener listener) {

        activity = act;
        loginListener = listener;
        View v = LayoutInflater.from(activity).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_more_user"), null);

        ImageView ivBack = v.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        Button btSure = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_sure"));
        Button btConsider = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_consider"));

        tvTitle.setText("温馨提示");

        // The back image is hidden and setCancelable(false) below disables the back key, so within
        // this class only the consider button closes the dialog.
        ivBack.setVisibility(View.GONE);
        btSure.setOnClickListener(quickLogin);
        btConsider.setOnClickListener(cancel);

        mDialog = new Dialog(activity, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));

        mDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.MATCH_PARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        return mDialog;
    }

    public static void cancelDialog(){
        // The field is nulled so that repeated calls do nothing.
        if (mDialog != null){
            mDialog.cancel();
            mDialog = null;
        }
    }
}
