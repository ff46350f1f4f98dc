/*
 * A CountDownTimer tied to a get-code button. sendCode checks the phone number, shows the loading
 * dialog and asks LoginImplAPI for a code of the given type. Only a success reply with code 200
 * calls start(). Each tick then disables the button and shows the whole seconds left, and onFinish
 * enables it and restores its label. One instance holds one button, so the button's own click
 * handler must call sendCode on the instance built for it.
 */
package com.fenledor.mobile.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;

import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.utils.ToastUtil;

/**
 * 获取验证码按钮的倒计时: 计时中按钮不可点并显示剩余秒数, 结束后恢复.
 */
public class CodeCountDownUtils extends CountDownTimer {

    private Button button;

    public CodeCountDownUtils(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    /**
     * 校验手机号, 请求该类型的短信验证码, 发送成功后开始倒计时.
     */
    public void sendCode(final Activity activity, String phone, String codeType) {
        // An empty number, and then one that fails ZwUtils.isMobile, each return after a toast,
        // with no request and no loading dialog.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(activity, "手机号码不能为空");
            return;
        }
        if (!ZwUtils.isMobile(phone)) {
            ToastUtil.showShort(activity, "请输入正确的手机号");
            return;
        }
        ZwLoadingDialog.showDialogForLoading(activity);
        LoginImplAPI.getCode(phone, codeType, new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                // The loading dialog is closed first in both callbacks, so it never stays up after
                // a reply or a failure.
                ZwLoadingDialog.cancelDialogForLoading();
                if (data != null) {
                    // Any other code leaves the button as it is, so the user can ask again at
                    // once.
                    if (data.getCode() == 200) {
                        start();
                    }
                    // The server's message is shown whether or not the countdown started, so it
                    // reports both success and refusal.
                    ToastUtil.showShort(activity, data.getMessage());
                } else {
                    ToastUtil.showShort(activity, "服务器返回信息为空，请重试！");
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(activity, "服务器请求失败：" + msg);
            }
        });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division floors, so 4500 ms left shows "4秒".
        button.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText("获取验证码");
    }
}
