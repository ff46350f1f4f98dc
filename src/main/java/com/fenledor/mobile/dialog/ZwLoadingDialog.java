/*
 * Shows and dismisses loading dialogs inflated from the fenledor_dialog_loading layout. The static
 * methods share one dialog: each show first cancels the previous one. Only the variant without a
 * message starts an endless rotation on the loading image, which cancelDialogForLoading stops
 * before closing the dialog. The instance methods manage a separate per-object dialog that the
 * static methods never touch, drawn as an ordinary application window.
 */
package com.fenledor.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledor.mobile.utils.ZwUtils;

public class ZwLoadingDialog {

    /**
     * Kept between show and cancel so that a later show or cancelDialogForLoading can close it;
     * null when none is showing.
     */
    private static Dialog mLoadingDialog;
    /**
     * Set only by the variant without a message, so it is null after a dialog shown with a
     * message.
     */
    private static RotateAnimation rotateAnimation;

    public ZwLoadingDialog() {
    }

    /**
     * Each call first cancels the dialog still shown, so cancelDialogForLoading closes the only one.
     */
    public static Dialog showDialogForLoading(Activity activity, String msg, boolean is_cancel) {
        cancelDialogForLoading();
        View v = LayoutInflater.from(activity).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_loading"), null);
        TextView tv = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_loadview_msg"));
        tv.setText(msg);
        mLoadingDialog = new Dialog(activity, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        // is_cancel governs only the back key; a touch outside never closes this dialog.
        mLoadingDialog.setCancelable(is_cancel);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();
        return mLoadingDialog;
    }

    public static Dialog showDialogForLoading(Activity activity) {
        cancelDialogForLoading();
        View v = LayoutInflater.from(activity).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_loading"), null);
        TextView tv = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_loadview_msg"));
        tv.setText("加载中...");
        ImageView ivLoading = v.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_loading"));
        // Pivots at half the view's own width and height, so the image spins about its centre: one
        // full turn every 1000 ms at linear speed, restarting without end.
        rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivLoading.setAnimation(rotateAnimation);
        ivLoading.startAnimation(rotateAnimation);

        mLoadingDialog = new Dialog(activity, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        // Unlike the message variant, this one is always cancellable with the back key.
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        mLoadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();
        return mLoadingDialog;
    }

    public static void cancelDialogForLoading(){
        if (mLoadingDialog != null){
            // The endless animation is cancelled before the dialog is closed, and both fields are
            // nulled so a second call does nothing.
            if(rotateAnimation != null){
                rotateAnimation.cancel();
                rotateAnimation = null;
            }
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    /**
     * Per-instance dialog, separate from the static mLoadingDialog, so cancelDialogForLoading
     * never closes it.
     */
    private Dialog mCustomLoadingDialog;

    public Dialog showCustomDialogForLoading(Activity activity) {
        initCustomDiaLoading(activity,"加载中...");
        return mCustomLoadingDialog;
    }

    public Dialog showCustomDialogForLoading(Activity activity,String msg) {
        initCustomDiaLoading(activity,msg);
        return mCustomLoadingDialog;
    }


    private void initCustomDiaLoading(Activity activity,String msg) {

        View v = LayoutInflater.from(activity).inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_loading"), null);
        TextView tv = v.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_loadview_msg"));
        tv.setText(msg);

        mCustomLoadingDialog = new Dialog(activity, ZwUtils.addRInfo("style", "fenledor_CustomDialog"));
        mCustomLoadingDialog.setCancelable(true);
        mCustomLoadingDialog.setCanceledOnTouchOutside(false);
        // An application window of the activity: the system alert type needs overlay permission.
        mCustomLoadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);

        mCustomLoadingDialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.MATCH_PARENT));
        mCustomLoadingDialog.show();
    }

    /**
     * Cancels the dialog but keeps the reference.
     */
    public void cancelCustomDialogForLoading(){
        if (mCustomLoadingDialog != null){
            mCustomLoadingDialog.cancel();
        }
    }

}
