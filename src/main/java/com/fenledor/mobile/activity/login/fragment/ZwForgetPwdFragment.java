/*
 * Resets a forgotten password by phone. The user requests a verification code for the typed
 * number, then fills in the code and a new password. sureListener validates the form in a fixed
 * order before forgetPassword sends it. A 200 response clears the three fields and returns to the
 * account-login fragment already held by the fragment manager, handing back the isUserRegisterBack
 * flag the caller set. The code countdown helper is created with each view and is cancelled and
 * dropped in onDestroyView, so each view gets its own.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.ui.LoginCodeEditText;
import com.fenledor.mobile.ui.LoginPhoneEditText;
import com.fenledor.mobile.ui.LoginPwdEditText;
import com.fenledor.mobile.utils.CodeCountDownUtils;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 忘记密码: 绑定的手机号, 验证码, 新密码. 成功后返回账号登录页.
 */
public class ZwForgetPwdFragment extends Fragment {

    // 找回密码验证码类型, 与 LoginImplAPI.forgetPassword 发送的一致
    private static final String CODE_TYPE = "findpwd";

    private LoginPhoneEditText phoneEditText;
    private LoginCodeEditText codeEditText;
    private LoginPwdEditText pwdEditText;
    private Button btGetCode;
    /**
     * Bound to the get-code button. It is recreated in every onCreateView and released in
     * onDestroyView.
     */
    private CodeCountDownUtils mCodeCountDown;
    /**
     * Hold the values from the last confirm click. They are overwritten on every click, even one
     * that then fails validation.
     */
    private String mPhone, mCode, mPassword;
    // 账号登录页传来的标记, 返回时原样带回
    private boolean isUserRegisterBack;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_forget_pwd"), container, false);
        // A clickable root consumes touches so they do not reach fragments layered behind this
        // one.
        view.setClickable(true);
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        phoneEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_forget_phone"));
        codeEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_forget_code"));
        pwdEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_forget_pwd"));
        btGetCode = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_forget_code"));
        // A new helper is made for each view; the one from the previous view was already cancelled
        // and cleared in onDestroyView.
        mCodeCountDown = new CodeCountDownUtils(60000, 1000, btGetCode);
        Button btSure = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_forget_sure"));

        tvTitle.setText("忘记密码");
        ivBack.setOnClickListener(backListener);
        btGetCode.setOnClickListener(getCodeListener);
        btSure.setOnClickListener(sureListener);
        return view;
    }

    /**
     * Must be set before the user leaves this page, since backAccountLogin reads it at that moment
     * and forwards it to ZwLoginAccountFragment.
     */
    public void setUserRegisterBack(boolean userRegisterBack) {
        isUserRegisterBack = userRegisterBack;
    }

    /**
     * Back does not pop a back stack; it asks the host to show the existing account-login
     * fragment.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                backAccountLogin();
            }
        }
    };

    private View.OnClickListener getCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // The trimmed phone goes straight to sendCode with CODE_TYPE. None of the empty or
                // format checks used on submit run before the code is requested.
                mCodeCountDown.sendCode(getActivity(), phoneEditText.getText().toString().trim(), CODE_TYPE);
            }
        }
    };

    private View.OnClickListener sureListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                mPhone = phoneEditText.getText().toString().trim();
                mCode = codeEditText.getText().toString().trim();
                mPassword = pwdEditText.getText().toString().trim();
                // Checks stop at the first failure: empty phone, phone format, empty code, then
                // the password rules. For example, with a valid phone and code, a trimmed
                // 21-character password passes the empty and under-six checks and is rejected as
                // longer than 20. This form has no confirm field.
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.showShort(getActivity(), "手机号不能为空");
                } else if (!ZwUtils.isMobile(mPhone)) {
                    ToastUtil.showShort(getActivity(), "请输入正确的手机号");
                } else if (TextUtils.isEmpty(mCode)) {
                    ToastUtil.showShort(getActivity(), "验证码不能为空");
                } else if (TextUtils.isEmpty(mPassword)) {
                    ToastUtil.showShort(getActivity(), "新密码不能为空");
                } else if (mPassword.length() < 6) {
                    ToastUtil.showShort(getActivity(), "密码不能少于6位");
                } else if (mPassword.length() > 20) {
                    ToastUtil.showShort(getActivity(), "密码不能大于20位");
                } else if (!ZwUtils.isPassword(mPassword)) {
                    ToastUtil.showShort(getActivity(), "密码只能大小写字母和数字");
                } else {
                    forgetPassword(mPhone, mCode, mPassword);
                }
            }
        }
    };

    private void forgetPassword(String phone, String code, String password) {
        // The loading dialog is closed at the start of both callbacks, before any toast or
        // navigation.
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.forgetPassword(phone, code, password, new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (data != null) {
                    if (data.getCode() == 200) {
                        ToastUtil.showShort(getActivity(), "密码修改成功，请使用新密码登录");
                        // Fields are cleared before leaving, so coming back to this page later
                        // starts from an empty form.
                        clearText();
                        backAccountLogin();
                    } else {
                        ToastUtil.showShort(getActivity(), data.getMessage());
                    }
                } else {
                    ToastUtil.showShort(getActivity(), "服务器返回信息为空，请重试！");
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(getActivity(), "服务器请求失败：" + msg);
            }
        });
    }

    /**
     * Looks for a fragment whose exact class is ZwLoginAccountFragment, so subclasses do not
     * match. It passes that fragment isUserRegisterBack and lets the host show it and hide the
     * rest; the host must be ZwSelectLoginActivity for the cast to hold. If no such fragment is
     * listed, nothing changes and this page stays visible.
     */
    private void backAccountLogin() {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            for (int j = 0; j < fragmentManager.getFragments().size(); j++) {
                if (fragmentManager.getFragments().get(j).getClass().equals(ZwLoginAccountFragment.class)) {
                    ((ZwLoginAccountFragment) fragmentManager.getFragments().get(j)).setUserRegisterBack(isUserRegisterBack);
                    ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragmentManager.getFragments().get(j), false);
                    // Stops at the first match, so only one fragment is shown.
                    return;
                }
            }
        }
    }

    private void clearText() {
        phoneEditText.setText("");
        codeEditText.setText("");
        pwdEditText.setText("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The helper is cancelled together with the view it was built on and the field is cleared;
        // the next onCreateView builds a fresh one.
        if (mCodeCountDown != null) {
            mCodeCountDown.cancel();
            mCodeCountDown = null;
        }
    }
}
