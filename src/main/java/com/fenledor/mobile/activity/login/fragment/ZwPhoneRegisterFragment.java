/*
 * Registers a new account by phone number, verification code and password. whereGoto is set by the
 * page that opens this one and decides where back leads. The value "accountLogin" returns to the
 * account-login fragment with the isUserRegisterBack flag; any other value, null included, returns
 * to the login choose page. A link switches to account registration using the same find-or-create
 * pattern as the other login pages. A valid submit goes to register. On a 200 response, register
 * stores the user in ZwBaseInfo.gUser, starts the float view service and finishes the activity; on
 * failure it toasts and reports to ZwSDK. The code countdown helper lives and dies with the view.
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

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.ui.LoginCodeEditText;
import com.fenledor.mobile.ui.LoginPhoneEditText;
import com.fenledor.mobile.ui.LoginPwdEditText;
import com.fenledor.mobile.utils.CodeCountDownUtils;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 手机注册: 手机号, 验证码, 密码. whereGoto 为 "accountLogin" 时返回账号登录页, 否则返回登录首页.
 */
public class ZwPhoneRegisterFragment extends Fragment {

    // 手机注册验证码类型, 获取验证码和注册使用同一个
    private static final String CODE_TYPE = "phonereg";

    private LoginPhoneEditText phoneEditText;
    private LoginCodeEditText codeEditText;
    private LoginPwdEditText pwdEditText;
    private Button btGetCode;
    private CodeCountDownUtils mCodeCountDown;
    /**
     * Created on the first switch to account registration when the fragment manager lists none,
     * and reused afterwards.
     */
    private ZwAccountRegisterFragment accountRegisterFragment;
    /**
     * Values from the last register click. They are overwritten each time, even when validation
     * then fails.
     */
    private String mPhone, mCode, mPassword;
    /**
     * Compared only against "accountLogin"; unset or any other text sends back to the login choose
     * page.
     */
    private String whereGoto;
    // 是否从账号注册页返回过来, 返回账号登录页时带过去
    private boolean isUserRegisterBack;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_register_phone"), container, false);
        // A clickable root consumes touches so they do not reach fragments layered behind this
        // one.
        view.setClickable(true);
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        phoneEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_phone_register"));
        codeEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_phone_register_code"));
        pwdEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_phone_register_pwd"));
        btGetCode = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_phone_register_code"));
        // A fresh helper is made with each view; onDestroyView cancels and clears the previous
        // one.
        mCodeCountDown = new CodeCountDownUtils(60000, 1000, btGetCode);
        Button btRegister = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_phone_register_sure"));
        TextView tvAccountRegister = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_go_account_register"));

        tvTitle.setText("手机注册");
        ivBack.setOnClickListener(backListener);
        btGetCode.setOnClickListener(getCodeListener);
        btRegister.setOnClickListener(registerListener);
        tvAccountRegister.setOnClickListener(accountRegisterListener);
        return view;
    }

    /**
     * Read when the back arrow is tapped, so it must be set before then. ZwLoginChooseFragment
     * sets "loginChoose" every time it shows this page.
     */
    public void setWhereGoto(String whereGoto) {
        this.whereGoto = whereGoto;
    }

    /**
     * Forwarded only when back leads to ZwLoginAccountFragment; it is ignored on the route to the
     * choose page.
     */
    public void setUserRegisterBack(boolean userRegisterBack) {
        isUserRegisterBack = userRegisterBack;
    }

    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Walks the manager's fragments in order and shows the first one matching the
                    // target chosen by whereGoto. If none matches, this page stays.
                    for (int j = 0; j < fragmentManager.getFragments().size(); j++) {
                        Fragment fragment = fragmentManager.getFragments().get(j);
                        // The whereGoto test sits inside the loop. In the accountLogin case, a
                        // ZwLoginChooseFragment listed earlier is therefore skipped rather than
                        // shown.
                        if ("accountLogin".equals(whereGoto)) {
                            // 从账号登录页进入, 返回账号登录页
                            if (fragment.getClass().equals(ZwLoginAccountFragment.class)) {
                                ((ZwLoginAccountFragment) fragment).setUserRegisterBack(isUserRegisterBack);
                                ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragment, false);
                                return;
                            }
                        } else if (fragment.getClass().equals(ZwLoginChooseFragment.class)) {
                            ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragment, false);
                            return;
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener accountRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // 账号注册
                if (getActivity() != null) {
                    // An instance already in the fragment manager is preferred over the cached
                    // field. A new fragment is added and shown with true; a cached one is shown
                    // again with false.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    for (int j = 0; j < fragmentManager.getFragments().size(); j++) {
                        if (fragmentManager.getFragments().get(j).getClass().equals(ZwAccountRegisterFragment.class)) {
                            ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragmentManager.getFragments().get(j), false);
                            return;
                        }
                    }
                    if (accountRegisterFragment == null) {
                        accountRegisterFragment = new ZwAccountRegisterFragment();
                        ((ZwSelectLoginActivity) getActivity()).addFragment(accountRegisterFragment);
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(accountRegisterFragment, true);
                    } else {
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(accountRegisterFragment, false);
                    }
                }
            }
        }
    };

    private View.OnClickListener getCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // Requests a code with the same CODE_TYPE that register sends later, using the
                // trimmed phone with no local format check first.
                mCodeCountDown.sendCode(getActivity(), phoneEditText.getText().toString().trim(), CODE_TYPE);
            }
        }
    };

    private View.OnClickListener registerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                mPhone = phoneEditText.getText().toString().trim();
                mCode = codeEditText.getText().toString().trim();
                mPassword = pwdEditText.getText().toString().trim();
                // Same order as the other password forms. For example, a trimmed "abc12" passes
                // the empty check and fails the under-six check, so the character rule is never
                // reached for it.
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.showShort(getActivity(), "手机号不能为空");
                } else if (!ZwUtils.isMobile(mPhone)) {
                    ToastUtil.showShort(getActivity(), "请输入正确的手机号");
                } else if (TextUtils.isEmpty(mCode)) {
                    ToastUtil.showShort(getActivity(), "验证码不能为空");
                } else if (TextUtils.isEmpty(mPassword)) {
                    ToastUtil.showShort(getActivity(), "密码不能为空");
                } else if (mPassword.length() < 6) {
                    ToastUtil.showShort(getActivity(), "密码不能少于6位");
                } else if (mPassword.length() > 20) {
                    ToastUtil.showShort(getActivity(), "密码不能大于20位");
                } else if (!ZwUtils.isPassword(mPassword)) {
                    ToastUtil.showShort(getActivity(), "密码只能大小写字母和数字");
                } else {
                    register(mPhone, mCode, mPassword);
                }
            }
        }
    };

    private void register(final String phone, String code, final String password) {
        ZwLoadingDialog.showDialogForLoading(getActivity());
        // CODE_TYPE travels with the code; it is the same value getCodeListener passed to
        // sendCode.
        LoginImplAPI.phoneRegister(phone, code, CODE_TYPE, password, new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                if (userBean != null) {
                    // A 200 response must carry non-null data, because getData() is dereferenced
                    // right after it is stored in gUser.
                    if (userBean.getCode() == 200) {
                        ZwBaseInfo.gUser = userBean.getData();
                        // 以服务器返回的账号名保存, 没有时用手机号
                        String userName = TextUtils.isEmpty(userBean.getData().getUsername()) ? phone : userBean.getData().getUsername();
                        // Starts the float view service from ZwConnectSDK's activity with the
                        // chosen account name and the typed password, then finishes the host
                        // activity if it is still attached.
                        ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(), userName, password, false);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        // A rejected registration closes the dialog, toasts the server message and
                        // then reports to ZwSDK twice: first code 5 with that message, then code
                        // 40.
                        ZwLoadingDialog.cancelDialogForLoading();
                        ToastUtil.showShort(getActivity(), userBean.getMsg());
                        // 回调注册失败信息
                        ZwSDK.getInstance().onResult(5, userBean.getMsg());
                        ZwSDK.getInstance().onResult(40, "register failed");
                    }
                } else {
                    // A null body is toasted but not reported to ZwSDK, unlike the other failure
                    // paths.
                    ZwLoadingDialog.cancelDialogForLoading();
                    ToastUtil.showShort(getActivity(), "服务器返回信息为空，请重试！");
                }
            }

            @Override
            public void onFailed(String message) {
                // A transport failure closes the dialog, toasts and reports only code 5, without
                // the code 40 callback.
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(getActivity(), message);
                ZwSDK.getInstance().onResult(5, message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled with the view and cleared, so the next onCreateView starts a new helper bound
        // to the new button.
        if (mCodeCountDown != null) {
            mCodeCountDown.cancel();
            mCodeCountDown = null;
        }
    }
}
