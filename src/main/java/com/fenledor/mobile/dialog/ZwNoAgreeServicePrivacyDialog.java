/*
 * Builds a permission-reminder dialog from layout, id, string and style resources looked up by
 * name through ZwUtils.addRInfo, wires its two buttons and shows it at once. Only the latest
 * dialog is tracked, in the static mDialog. Each button first closes it through cancelDialog. One
 * button then hands control to the caller's agree callback; the other saves two preference flags
 * and starts ZwConnectSDK with the given init listener.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwInitListener;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * Shown when a permission was denied: says why the game asks for it. Agree asks again through the
 * callback; decline starts the SDK without the permission.
 */
public class ZwNoAgreeServicePrivacyDialog {

    /**
     * Holds the most recent dialog shown; a second showDialog call overwrites it, so cancelDialog
     * then reaches only the newer one.
     */
    private static Dialog mDialog;

    public static Dialog showDialog(final Activity activity, boolean cancelable, final AgreeCallBackListener listener, final ZwInitListener initListener) {
        View v = LayoutInflater.from(activity).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_no_agree_privacy"), null);
        TextView tvTitle = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        Button btAgree = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_agree"));
        Button btRefuse = v.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_do_not_use"));
        // With the back arrow hidden, the two buttons are the way out, plus the back key when
        // cancelable is true.
        v.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back")).setVisibility(View.GONE);
        tvTitle.setText(ZwUtils.addRInfo("string", "fenledor_system_reminder"));

        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog();
                listener.agree();
            }
        });
        btRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog();
                Log.d("fenledor", "permissions refused, sdk init without them");
                // Saving isAgreeServiceAndPrivacy makes ZwPlatform.init and getPrivacy go straight
                // on at later calls instead of opening the privacy screen again.
                ZwUtils.setSharePreferences(activity, "isAgreeServiceAndPrivacy", true);
                ZwUtils.setSharePreferences(activity, "userIsFiledPermissions", true);
                // The same initListener given to showDialog receives the init result, so the game
                // hears from this path exactly as from ZwPlatform.initGameSdk.
                ZwConnectSDK.getInstance().initSDK(activity, initListener);
            }
        });

        mDialog = new Dialog(activity, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        mDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // An outside touch never closes it; the back key closes it only when the caller passed
        // true.
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        return mDialog;
    }

    private static void cancelDialog() {
        if (mDialog != null) {
            mDialog.cancel();
            // Clearing the field keeps a second tap from cancelling an already closed dialog.
            mDialog = null;
        }
    }

    public interface AgreeCallBackListener {
        void agree();
    }
}
