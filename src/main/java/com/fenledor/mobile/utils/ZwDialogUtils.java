package com.fenledor.mobile.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;

/**
 * The anti-addiction notices. Neither can be dismissed by back or an outside touch: the player
 * either leaves the game or goes to real-name verification.
 */
public class ZwDialogUtils {

    /**
     * A minor's play time is used up: the message and one button, "退出游戏", which closes the
     * dialog and every activity of the game's task (finishAffinity). The process is not killed.
     */
    public static android.app.Dialog exitDialog(final Activity activity, String msg) {
        final android.app.Dialog dialog = build(activity, msg, "fenledor_anti_addiction_default_msg",
                "fenledor_anti_addiction_exit");
        // The same button is looked up again through the dialog, so the id must exist in
        // fenledor_dialog_anti_addiction.
        Button button = dialog.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_dialog_confirm"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("fenledor", "anti-addiction: leaving the game");
                // Dismissing before finishAffinity takes the dialog's window down before its
                // activity finishes, so the window does not leak.
                dialog.dismiss();
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity.
                activity.finishAffinity();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The player is not real-named: the message and one button to the real-name screen
     * (ZwSelectLoginActivity "card", isSave true), which also closes the dialog.
     */
    public static android.app.Dialog loginDialog(final Activity activity, String msg) {
        final android.app.Dialog dialog = build(activity, msg, "fenledor_anti_addiction_verify_msg",
                "fenledor_anti_addiction_verify");
        Button button = dialog.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_dialog_confirm"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                intent.putExtra("loginType", "card");
                intent.putExtra("isSave", true);
                activity.startActivity(intent);
                // The dialog cannot be cancelled, so this button is its only way to close.
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    private static android.app.Dialog build(Activity activity, String msg, String defaultMsgName, String buttonName) {
        // Inflated without a parent; setContentView attaches it to the dialog.
        View view = LayoutInflater.from(activity).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_anti_addiction"), null);
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        TextView tvMsg = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_dialog_msg"));
        Button button = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_dialog_confirm"));

        // The shared layout's back arrow is hidden, so the single button is the only action.
        ivBack.setVisibility(View.GONE);
        tvTitle.setText(ZwUtils.addRInfo("string", "fenledor_anti_addiction_title"));
        // A null or empty message falls back to the named string resource, so the text is never
        // blank.
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setText(ZwUtils.addRInfo("string", defaultMsgName));
        } else {
            tvMsg.setText(msg);
        }
        button.setText(ZwUtils.addRInfo("string", buttonName));

        // addRInfo returns 0 for an unknown style name, and theme 0 means the default dialog
        // theme.
        android.app.Dialog dialog = new android.app.Dialog(activity, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        dialog.setContentView(view);
        // Back and outside touches do nothing; only the button closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
