/*
 * Shows a full-screen user-center dialog for the logged-in account, filled from the SDK init data
 * and the global user in ZwBaseInfo. The click listeners are static fields that read the static
 * activity and tvUser set by showDialog, so showDialog must run before any click is handled. The
 * bind-phone and change-password buttons open ZwSelectLoginActivity with a mode extra and then
 * close this dialog. The official-account button sets a preference flag, copies the account name
 * to the clipboard and opens ZwUserDialogFocusMp on top, leaving this dialog open underneath.
 */
package com.fenledor.mobile.dialog;

import static com.fenledor.mobile.utils.ZwUtils.addRInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.utils.ZwUtils;

public class ZwUserDialog {
    /**
     * Replaced on every showDialog call, so every listener acts on the most recently passed
     * activity.
     */
    private static Activity activity;
    /**
     * Set to null after cancelling, so a second cancelDialog call does nothing.
     */
    private static Dialog mDialog;
    private static TextView tvUser;
    private static OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelDialog();
        }
    };
    private static OnClickListener copyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the trimmed username as currently shown in tvUser, not a fresh read of gUser.
            ClipData mClipData = ClipData.newPlainText("Label", tvUser.getText().toString().trim());
            cm.setPrimaryClip(mClipData);
            ToastUtil.showShort(activity,
                    "复制成功");
        }
    };

    private static OnClickListener goBindPhone = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
            // The target activity gets the mode through the loginType extra plus a flag for that
            // flow; the change-password listener below follows the same pattern.
            intent.putExtra("loginType", "bind");
            intent.putExtra("phoneGoType", 1);
            activity.startActivity(intent);
            cancelDialog();
        }
    };
    private static OnClickListener goChangePwd = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
            intent.putExtra("loginType", "changePwd");
            intent.putExtra("changePwdGoType", 1);
            activity.startActivity(intent);
            cancelDialog();
        }
    };
    private static OnClickListener goRule = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The web dialog opens only when isFastClick returns true; any other result ignores
            // the tap.
            if (ZwUtils.isFastClick()) {
                ZwWebViewDialog.showDialog(activity, "https://cdn.sdk-portal.example/privacy/index.html");
            }
        }
    };
    private static OnClickListener goEmail = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stores lookEmail as true before the copy, so the flag is set even if the follow
            // dialog fails to appear.
            ZwUtils.setSharePreferences(activity, "lookEmail", true);
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", ZwSDK.getInstance().getInitData().getData().getMp_name());
            cm.setPrimaryClip(mClipData);
            ZwUserDialogFocusMp.showDialog(activity);
        }
    };

    /**
     * Builds and shows a new dialog on each call, overwriting the stored mDialog and listener
     * context; returns the shown dialog.
     */
    public static Dialog showDialog(Activity context) {
        activity = context;
        View view = LayoutInflater.from(context).inflate(addRInfo("layout", "fenledor_dialog_user"), null);
        ImageView ivBack = view.findViewById(addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(addRInfo("id", "fenledor_tv_login_title"));
        ImageView ivClose = view.findViewById(addRInfo("id", "fenledor_iv_close"));
        tvUser = view.findViewById(addRInfo("id", "fenledor_dialog_user"));
        TextView tvCopy = view.findViewById(addRInfo("id", "fenledor_dialog_user_copy"));
        TextView tvBindPhone = view.findViewById(addRInfo("id", "fenledor_dialog_user_bt_bind_phone"));
        TextView tvChangePwd = view.findViewById(addRInfo("id", "fenledor_dialog_user_bt_change_pwd"));
        TextView tvGoEmail = view.findViewById(addRInfo("id", "fenledor_dialog_user_bt_go_email"));
        LinearLayout llRule = view.findViewById(addRInfo("id", "fenledor_ll_dialog_rule"));
        LinearLayout llEmail = view.findViewById(addRInfo("id", "fenledor_ll_user_email"));
        TextView tvFocusMpName = view.findViewById(addRInfo("id", "fenledor_tv_focus_mp"));

        // Longer account names go onto their own line
        if (ZwSDK.getInstance().getInitData().getData().getMp_name().length() > 4) {
            // For example, a five-character name is shown on the line after the prefix, while a
            // four-character name stays on the same line.
            tvFocusMpName.setText("关注公众号：" + "\n" + ZwSDK.getInstance().getInitData().getData().getMp_name());
        } else {
            tvFocusMpName.setText("关注公众号：" + ZwSDK.getInstance().getInitData().getData().getMp_name());
        }


        // Only a show_mp_btn value of 1 changes llEmail here; for any other value it keeps the
        // visibility set in the layout.
        if (ZwSDK.getInstance().getInitData().getData().getShow_mp_btn() == 1) {
            llEmail.setVisibility(View.VISIBLE);
        }
        ivClose.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvTitle.setText(addRInfo("string", "fenledor_dialog_user_title"));
        ivBack.setVisibility(View.GONE);
        // Requires ZwBaseInfo.gUser to be set; otherwise this line fails before the dialog is
        // shown.
        tvUser.setText(ZwBaseInfo.gUser.getUsername());

        ivClose.setOnClickListener(closeListener);
        tvCopy.setOnClickListener(copyListener);
        tvBindPhone.setOnClickListener(goBindPhone);
        tvChangePwd.setOnClickListener(goChangePwd);
        llRule.setOnClickListener(goRule);
        tvGoEmail.setOnClickListener(goEmail);
        // The style resource is looked up by name through addRInfo, as are the layout and view ids
        // above.
        mDialog = new Dialog(context, addRInfo("style", "fenledor_new_version"));
        mDialog.setContentView(view,
                new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));
        // With back and outside touches both disabled, the dialog closes only through the close
        // icon or the bind-phone and change-password buttons.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        return mDialog;
    }

    private static void cancelDialog() {
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }
}
