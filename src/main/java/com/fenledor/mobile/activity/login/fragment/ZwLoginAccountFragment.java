/*
 * Drives a login screen with two modes on one layout: account-and-password login and
 * phone-plus-SMS-code login, switched by showing and hiding view groups. Each button handler
 * validates input, then hands off to loginSDK, phoneLoginSDK or getCode, which call LoginImplAPI
 * and react in async callbacks. A successful login stores the user in ZwBaseInfo.gUser, starts the
 * float view service through ZwLoginControl and finishes the host activity. Register,
 * forgot-password and back actions reuse fragments already in the activity's support
 * FragmentManager, or create and add them, then show them through
 * ZwSelectLoginActivity.hideOthersFragment. Saved accounts are loaded once in onCreateView and
 * offered in a dropdown popup.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.activity.login.adapter.UserListAdapter;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.entity.LoginInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.ui.LoginCodeEditText;
import com.fenledor.mobile.ui.LoginPhoneEditText;
import com.fenledor.mobile.ui.LoginPwdEditText;
import com.fenledor.mobile.ui.LoginRecentUserEditText;
import com.fenledor.mobile.utils.CodeCountDownUtils;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwLoginUtil;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;
import java.util.List;

public class ZwLoginAccountFragment extends Fragment {

    private LinearLayout llAccountLoghin, llPhoneLogin, llLoginAndRegister;
    private TextView tvTitle, tvForgetPwd, tvAccountLogin, tvPhoneLogin;
    private String mUserName, mPassword;
    private LoginRecentUserEditText userEditText;
    private LoginPwdEditText pwdEditText;
    private LinearLayout lvFocus;
    /**
     * Dropdown built lazily on the first show request and reused for later shows; its width is
     * fixed to the user field's width at that first show.
     */
    private PopupWindow pop;
    /**
     * Saved accounts loaded in getAccountList; after that method runs it is never null, because an
     * empty list replaces a null result, so the adapter always gets a list.
     */
    private List<LoginInfo> mLoginInfoList;
    private UserListAdapter mAdapter;
    private ListView mListView;
    /**
     * Sub-screens cached after creation, so later clicks show the same instance instead of adding
     * another.
     */
    private ZwPhoneRegisterFragment phoneRegisterFragment;
    private ZwForgetPwdFragment forgetPwdFragment;
    /**
     * Set to true when forget-password is clicked while a ZwAccountRegisterFragment is in the
     * fragment manager; no code here sets it back to false.
     */
    private boolean isUserRegister;
    /**
     * Set from outside through setUserRegisterBack; when true it takes priority over
     * isUserRegister for the forgot-password screen.
     */
    private boolean isUserRegisterBack;
    private boolean isOpenRegister;
    /**
     * Position of ZwLoginChooseFragment in the manager's fragment list, as last found by back();
     * starts at 0.
     */
    private int chooseLoginIndex;
    private LoginPhoneEditText phoneEditText;
    private LoginCodeEditText codeEditText;
    private String mPhone, mCode;
    /**
     * Created on the first successful code request and reused; cleared in onDestroyView.
     */
    private CodeCountDownUtils mCodeCountDown;
    private Button btGetCode, btPhoneLogin;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids are looked up by resource name through ZwUtils.addRInfo rather than
        // through generated R constants.
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_login_account"), container, false);
        // A clickable root consumes touch events, so taps on empty areas do not reach views of
        // fragments stacked beneath this one.
        view.setClickable(true);
        //登录控件
        llAccountLoghin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_ll_account_login"));
        llPhoneLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_ll_phone_login"));
        llLoginAndRegister = view.findViewById(ZwUtils.addRInfo("id", "fenledor_ll_bt_login_register"));
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        Button btRegister = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_register"));
        tvForgetPwd = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_forget_pwd"));
        tvAccountLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_go_account_login"));
        TextView tvOtherLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_other_login"));
        tvPhoneLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_go_phone_login"));
        Button btLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_login"));
        btGetCode = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_phone_login_code"));
        tvTitle.setText("账号登录");
        userEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_login_user"));
        pwdEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_login_pwd"));
        lvFocus = view.findViewById(ZwUtils.addRInfo("id", "fenledor_lv_focus"));
        phoneEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_login_phone"));
        codeEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_login_code"));
        btPhoneLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_phone_login"));

        userEditText.setShowOrHideListener(showOrHideListener);
        tvOtherLogin.setOnClickListener(otherLoginListener);
        ivBack.setOnClickListener(backListener);
        btRegister.setOnClickListener(registerListener);
        tvForgetPwd.setOnClickListener(forgetListener);
        btLogin.setOnClickListener(loginListener);
        tvPhoneLogin.setOnClickListener(goPhoneLogin);
        tvAccountLogin.setOnClickListener(goAccountLogin);
        btGetCode.setOnClickListener(getCodeListener);
        btPhoneLogin.setOnClickListener(phoneLoginListener);
        // Must run after the edit texts are found above, because it writes the last saved account
        // into them.
        getAccountList();
        return view;
    }

    /**
     * Does the same as backListener: both return to the login-choice fragment through back().
     */
    private View.OnClickListener otherLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every handler in this class acts only when ZwUtils.isFastClick() returns true, so
            // rapid repeat taps are ignored.
            if (ZwUtils.isFastClick()) {
                // 其它登录
                back();
            }
        }
    };
    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // 返回登录
                back();
            }
        }
    };
    private View.OnClickListener registerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // 免费注册
                if (getActivity() != null) {
                    // Looks for a register fragment already held by the manager; if one is found,
                    // its return target is reset and it is shown, and the early return keeps a
                    // second instance from being added.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    int j;
                    for (j = 0; j < fragmentManager.getFragments().size(); j++) {
                        if (fragmentManager.getFragments().get(j).getClass().equals(ZwPhoneRegisterFragment.class)) {
                            ((ZwPhoneRegisterFragment) fragmentManager.getFragments().get(j)).setWhereGoto("accountLogin");
                            ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragmentManager.getFragments().get(j), false);
                            return;
                        }
                    }
                    // Reached only when the manager holds no ZwPhoneRegisterFragment; true is
                    // passed to hideOthersFragment only right after addFragment for a new
                    // instance.
                    if (phoneRegisterFragment == null) {
                        phoneRegisterFragment = new ZwPhoneRegisterFragment();
                        phoneRegisterFragment.setWhereGoto("accountLogin");
                        ((ZwSelectLoginActivity) getActivity()).addFragment(phoneRegisterFragment);
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(phoneRegisterFragment, true);
                    } else {
                        phoneRegisterFragment.setWhereGoto("accountLogin");
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(phoneRegisterFragment, false);
                    }
                }
            }
        }
    };
    private View.OnClickListener forgetListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // 忘记密码
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    int j;
                    for (j = 0; j < fragmentManager.getFragments().size(); j++) {
                        // Scans the whole list, so any ZwAccountRegisterFragment anywhere in the
                        // manager sets the flag.
                        if (fragmentManager.getFragments().get(j).getClass().equals(ZwAccountRegisterFragment.class)) {
                            isUserRegister = true;
                        }
                    }
                    if (forgetPwdFragment == null) {
                        forgetPwdFragment = new ZwForgetPwdFragment();
                        // The flag is pushed on every click, not only at creation, so a reused
                        // forgot-password fragment gets the current value.
                        if (isUserRegisterBack()) {
                            forgetPwdFragment.setUserRegisterBack(isUserRegisterBack());
                        } else {
                            forgetPwdFragment.setUserRegisterBack(isUserRegister);
                        }
                        ((ZwSelectLoginActivity) getActivity()).addFragment(forgetPwdFragment);
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(forgetPwdFragment, true);
                    } else {
                        if (isUserRegisterBack()) {
                            forgetPwdFragment.setUserRegisterBack(isUserRegisterBack());
                        } else {
                            forgetPwdFragment.setUserRegisterBack(isUserRegister);
                        }
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(forgetPwdFragment, false);
                    }
                }
            }

        }
    };
    private View.OnClickListener goPhoneLogin = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                if (getActivity() != null) {
                    // 手机快速登录
                    llAccountLoghin.setVisibility(View.GONE);
                    tvForgetPwd.setVisibility(View.GONE);
                    llLoginAndRegister.setVisibility(View.GONE);
                    tvPhoneLogin.setVisibility(View.GONE);
                    llPhoneLogin.setVisibility(View.VISIBLE);
                    tvAccountLogin.setVisibility(View.VISIBLE);
                    tvTitle.setText("手机登录");
                }
            }
        }
    };
    private View.OnClickListener goAccountLogin = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                if (getActivity() != null) {
                    // 切换回账号登录
                    llAccountLoghin.setVisibility(View.VISIBLE);
                    tvForgetPwd.setVisibility(View.VISIBLE);
                    llLoginAndRegister.setVisibility(View.VISIBLE);
                    tvPhoneLogin.setVisibility(View.VISIBLE);
                    llPhoneLogin.setVisibility(View.GONE);
                    tvAccountLogin.setVisibility(View.GONE);
                    tvTitle.setText("账号登录");
                }
            }
        }
    };
    // 登录
    private View.OnClickListener loginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // Both values are trimmed before the checks, and the first failing rule shows its
                // toast and stops. For example, user "abc12" (5 chars) fails the length check
                // before the password is examined, and "abcdef" with password "abcdef" passes
                // every length rule but is rejected as identical.
                mUserName = userEditText.getText().toString().trim();
                mPassword = pwdEditText.getText().toString().trim();
                if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword)) {
                    ToastUtil.showShort(getActivity(), "账号/手机号或者密码不能为空");
                } else if (mUserName.length() < 6) {
                    ToastUtil.showShort(getActivity(), "账号或者绑定的手机号不能少于6位");
                } else if (mUserName.length() > 20) {
                    ToastUtil.showShort(getActivity(), "账号或者绑定的手机号不能大于20位");
                } else if (mPassword.length() < 6) {
                    ToastUtil.showShort(getActivity(), "密码不能少于6位");
                } else if (mPassword.length() > 20) {
                    ToastUtil.showShort(getActivity(), "密码不能大于20位");
                } else if (mUserName.equals(mPassword)) {
                    ToastUtil.showShort(getActivity(), "密码和用户名不能一致");
                } else {
                    loginSDK(mUserName, mPassword);
                }
            }
        }
    };

    private View.OnClickListener phoneLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // Checks run in order: empty phone, empty code, the ZwUtils.isMobile format check,
                // then length over 11. A number longer than 11 reaches the length toast only if
                // isMobile accepted it.
                mPhone = phoneEditText.getText().toString().trim();
                mCode = codeEditText.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.showShort(getActivity(), "手机号不能为空");
                } else if (TextUtils.isEmpty(mCode)) {
                    ToastUtil.showShort(getActivity(), " 验证码不能为空");
                } else if (!ZwUtils.isMobile(mPhone)) {
                    ToastUtil.showShort(getActivity(), "请输入正确的手机号");
                } else if (mPhone.length() > 11) {
                    ToastUtil.showShort(getActivity(), "手机号不能大于11位");
                } else {
                    phoneLoginSDK(mPhone, mCode);
                }
            }
        }
    };

    private LoginRecentUserEditText.ShowOrHideListener showOrHideListener = new LoginRecentUserEditText.ShowOrHideListener() {

        @Override
        public void showListener() {
            // If pop is null but mAdapter already exists, nothing is shown; the popup is created
            // and shown only together with a new adapter.
            if (getActivity() != null) {
                if (pop == null) {
                    if (mAdapter == null) {
                        mAdapter = new UserListAdapter(getActivity(), mLoginInfoList);
                        mAdapter.setOnTvClickListener(new UserListAdapter.OnTvClickListener() {

                            @Override
                            public void onTvClick(int position) {
                                // Picking an entry fills both fields from the saved LoginInfo and
                                // calls setShow(false) on the user field after the popup closes.
                                pop.dismiss();
                                mUserName = mLoginInfoList.get(position).getU();
                                mPassword = mLoginInfoList.get(position).getP();
                                userEditText.setText(mLoginInfoList.get(position).getU());
                                pwdEditText.setText(mLoginInfoList.get(position).getP());
                                userEditText.setShow(false);
                            }
                        });
                        mListView = new ListView(getActivity());
                        // Height wraps the list content; the anchor is the user field, so the list
                        // drops down directly below it.
                        pop = new PopupWindow(mListView, userEditText.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                        mListView.setAdapter(mAdapter);
                        pop.showAsDropDown(userEditText);
                    }
                } else {
                    pop.showAsDropDown(userEditText);
                }
            }
        }

        @Override
        public void hideListener() {
            // Hiding only dismisses the popup; the adapter and list view are kept for the next
            // show.
            if (pop != null) {
                pop.dismiss();
            }
        }
    };

    private View.OnClickListener getCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                mPhone = phoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.showShort(getActivity(), "手机号码不能为空");
                } else if (!ZwUtils.isMobile(mPhone)) {
                    ToastUtil.showShort(getActivity(), "请输入正确的手机号");
                } else {
                    getCode();
                }
            }
        }
    };

    /**
     * The loading dialog is shown before the request and cancelled on every callback path. A null
     * body is routed into onFailed so it is reported like a network failure; a code other than 200
     * shows the server message and also reports it to ZwSDK with result 5.
     */
    private void phoneLoginSDK(String mPhone, String mCode) {
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.phonelogin(mPhone, mCode, new ZwHttpCallback<UserBean>() {

            @Override
            public void onSuccess(UserBean user) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (user == null) {
                    onFailed("服务器返回信息为空，请重试！");
                    return;
                }
                // On code 200 the user data goes into the shared ZwBaseInfo.gUser before the float
                // view service starts, and the service gets the activity held by ZwConnectSDK
                // rather than this fragment's activity, which is finished right after.
                if (user.getCode() == 200) {
                    ZwBaseInfo.gUser = user.getData();
                    ZwLoginControl.getInstance().phoneStartFloatViewService(ZwConnectSDK.getInstance().getActivity(),
                            true);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    ZwLoadingDialog.cancelDialogForLoading();
                    if (getActivity() != null) {
                        ToastUtil.showShort(getActivity(), user.getMsg());
                    }
                    // Result 5 is sent for both server rejections and onFailed, so callers of
                    // ZwSDK get one outcome for every failed phone login.
                    ZwSDK.getInstance().onResult(5, user.getMsg());
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ZwSDK.getInstance().onResult(5, msg);
            }
        });
    }

    /**
     * Parameters are final so the callback can pass the same name and password to
     * startFloatViewService after a successful login.
     */
    private void loginSDK(final String name, final String password) {
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.login(name, password, new ZwHttpCallback<UserBean>() {

            @Override
            public void onSuccess(UserBean user) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (user == null) {
                    onFailed("服务器返回信息为空，请重试！");
                    return;
                }
                if (user.getCode() == 200) {
                    // Success path mirrors phoneLoginSDK, except that the credentials are passed
                    // along to the float view service.
                    ZwBaseInfo.gUser = user.getData();
                    ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(), name,
                            password, true);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    ZwLoadingDialog.cancelDialogForLoading();
                    if (getActivity() != null) {
                        ToastUtil.showShort(getActivity(), user.getMsg());
                    }
                    ZwSDK.getInstance().onResult(5, user.getMsg());
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ZwSDK.getInstance().onResult(5, msg);
            }
        });
    }


    /**
     * For each visible fragment in the list, shows the fragment at chooseLoginIndex through
     * hideOthersFragment. The index is the latest choose-fragment position found so far in the
     * loop, or its earlier value. For example, with the list [choose, account] and only account
     * visible, j=0 records index 0, and j=1 shows fragment 0.
     */
    private void back() {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            int j;
            for (j = 0; j < fragmentManager.getFragments().size(); j++) {
                if (fragmentManager.getFragments().get(j).getClass().equals(ZwLoginChooseFragment.class)) {
                    chooseLoginIndex = j;
                }
                if (fragmentManager.getFragments().get(j) != null) {
                    if (fragmentManager.getFragments().get(j).isVisible()) {
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragmentManager.getFragments().get(chooseLoginIndex),
                                false);
                    }
                }
            }
        }
    }

    /**
     * 获取存储在本地账号
     *
     */
    private void getAccountList() {
        // With saved accounts present, the one ZwGetAccountUtil picks as last used fills both
        // fields. Otherwise an empty list is created and the fields are filled from the string
        // values "fenledor_account" and "fenledor_password".
        mLoginInfoList = ZwLoginUtil.getLoginInfo(getActivity());
        if (mLoginInfoList != null) {
            LoginInfo info = ZwGetAccountUtil.getLastLoginInfo(getActivity(), mLoginInfoList);
            userEditText.setText(info.getU());
            pwdEditText.setText(info.getP());
        } else {
            mLoginInfoList = new ArrayList<LoginInfo>();
            userEditText.setText(ZwUtils.getStringKeyForValue(getActivity(), "fenledor_account"));
            pwdEditText.setText(ZwUtils.getStringKeyForValue(getActivity(), "fenledor_password"));
        }
    }


    /**
     * Read by forgetListener on each click to choose which flag is sent to the forgot-password
     * fragment.
     */
    public boolean isUserRegisterBack() {
        return isUserRegisterBack;
    }

    public void setUserRegisterBack(boolean userRegisterBack) {
        isUserRegisterBack = userRegisterBack;
    }

    /**
     * Requests an SMS code for mPhone, which getCodeListener has just set, with the "loginphone"
     * type. A null body and a failure both show a toast. Only a 200 response starts the countdown
     * on btGetCode; otherwise the server message is shown and the button is left as it is.
     */
    private void getCode() {
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.getCode(mPhone, "loginphone", new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (data != null) {
                    if (data.getCode() == 200) {
                        if (mCodeCountDown == null) {
                            // Built once with the button it drives; later successful requests
                            // restart the same instance.
                            mCodeCountDown = new CodeCountDownUtils(60000, 1000, btGetCode);
                        }
                        mCodeCountDown.start();
                        ToastUtil.showShort(getActivity(), data.getMessage());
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onFinish is called directly before cancel, so the countdown's end handling runs even
        // though it is stopped early. Clearing the reference makes the next getCode build a new
        // countdown bound to the button of the newly created view.
        if (mCodeCountDown != null) {
            mCodeCountDown.onFinish();
            mCodeCountDown.cancel();
            mCodeCountDown = null;
        }
    }
}
