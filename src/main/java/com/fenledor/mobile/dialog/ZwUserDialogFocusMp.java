package com.fenledor.mobile.dialog;

import static com.fenledor.mobile.utils.ZwUtils.addRInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.utils.ZwUtils;

public class ZwUserDialogFocusMp {

    private static Activity activity;
    private static Dialog mDialog;
    private static OnClickListener openWeChatListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the app is missing, only a toast appears and the dialog stays open, because back
            // and outside touches cannot dismiss it.
            if (ZwUtils.isWxInstall(activity)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
                activity.startActivity(intent);
                cancelDialog();
            } else {
                ToastUtil.showShort(activity, "请安装微信后再尝试关注公众号");
            }
        }
    };

    public static Dialog showDialog(Activity context) {
        activity = context;
        View view = LayoutInflater.from(context).inflate(addRInfo("layout", "fenledor_dialog_focus_mp"), null);
        ImageView ivBack = view.findViewById(addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(addRInfo("id", "fenledor_tv_login_title"));
        TextView tvConfirm = view.findViewById(addRInfo("id", "fenledor_bt_user_focus_on"));
        TextView tvEmailInfo = view.findViewById(addRInfo("id", "fenledor_tv_email_info"));
        tvTitle.setText(addRInfo("string", "fenledor_system_reminder"));
        // The message repeats the same mp_name that ZwUserDialog copied to the clipboard just
        // before opening this dialog.
        tvEmailInfo.setText("公众号\"" + ZwSDK.getInstance().getInitData().getData().getMp_name() + "\"复制成功，请打开微信关注公众号");
        tvConfirm.setText("确认");
        ivBack.setVisibility(View.GONE);
        tvConfirm.setOnClickListener(openWeChatListener);
        // Each call creates a new dialog and replaces the stored reference, so cancelDialog only
        // closes the latest one.
        mDialog = new Dialog(context, addRInfo("style", "fenledor_CustomDialog"));
        mDialog.setContentView(view,
                new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        return mDialog;
    }

    /**
     * Nulls the field after cancelling, so calling this again does nothing.
     */
    private static void cancelDialog() {
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }
}
