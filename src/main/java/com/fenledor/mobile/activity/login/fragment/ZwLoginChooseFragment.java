/*
 * Serves as the entry page of the login flow with three actions: quick play, account login and
 * phone registration. The two navigation buttons first look for an existing instance of the target
 * fragment in the fragment manager and re-show it. They create and add a new one only when none is
 * listed. The phone-register path also resets that fragment's return target to this page every
 * time. Quick play asks for confirmation through ZwMoreUserDialog when accounts are already stored
 * locally. quickLogin then requests a new account, stores it in ZwBaseInfo.gUser, starts the float
 * view service and finishes the activity, reporting failures to ZwSDK.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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
import com.fenledor.mobile.dialog.ZwLoginListener;
import com.fenledor.mobile.dialog.ZwMoreUserDialog;
import com.fenledor.mobile.entity.LoginInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.utils.ZwLoginUtil;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.List;

/**
 * 登录首页: 快速游戏, 账号登录, 手机注册. 参数 "isAuto" 为 true 时(从切换账号页进入)显示返回.
 */
public class ZwLoginChooseFragment extends Fragment {

    /**
     * Created lazily on the first account-login click that finds no instance in the fragment
     * manager, and reused after that.
     */
    private ZwLoginAccountFragment loginAccountFragment;
    /**
     * Same lazy pattern as loginAccountFragment, for the phone-register page.
     */
    private ZwPhoneRegisterFragment phoneRegisterFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_login_choose"), container, false);
        // A clickable root consumes touches so they do not fall through to fragments layered
        // behind this one.
        view.setClickable(true);
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        Button btQuickLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_quick_login"));
        Button btAccountLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_account_login"));
        Button btPhoneRegister = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_phone_register"));

        tvTitle.setText("欢迎登录");
        // Missing arguments count as false, so the back arrow stays hidden unless the page was
        // opened with isAuto set to true.
        boolean isAuto = getArguments() != null && getArguments().getBoolean("isAuto", false);
        if (isAuto) {
            ivBack.setVisibility(View.VISIBLE);
            // The listener is attached only when the arrow is visible.
            ivBack.setOnClickListener(backListener);
        } else {
            ivBack.setVisibility(View.GONE);
        }
        btQuickLogin.setOnClickListener(quickLoginListener);
        btAccountLogin.setOnClickListener(accountLoginListener);
        btPhoneRegister.setOnClickListener(phoneRegisterListener);
        return view;
    }

    /**
     * Returns to the ZwSwitchAccountFragment already in the fragment manager. If none is listed,
     * the click does nothing.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // 返回切换账号
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    for (int j = 0; j < fragmentManager.getFragments().size(); j++) {
                        if (fragmentManager.getFragments().get(j).getClass().equals(ZwSwitchAccountFragment.class)) {
                            ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragmentManager.getFragments().get(j), false);
                            return;
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener quickLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // A null or empty saved-account list skips the dialog and logs in at once.
                // Otherwise quickLogin runs only from the dialog's login callback, which closes
                // the dialog first.
                List<LoginInfo> loginInfoList = ZwLoginUtil.getLoginInfo(getActivity());
                if (loginInfoList != null && !loginInfoList.isEmpty()) {
                    // 本地已有账号, 先提示再快速登录
                    ZwMoreUserDialog.showDialog(getActivity(), new ZwLoginListener() {

                        @Override
                        public void login() {
                            ZwMoreUserDialog.cancelDialog();
                            quickLogin();
                        }
                    });
                } else {
                    quickLogin();
                }
            }
        }
    };

    private View.OnClickListener accountLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // 账号登录
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    for (int j = 0; j < fragmentManager.getFragments().size(); j++) {
                        if (fragmentManager.getFragments().get(j).getClass().equals(ZwLoginAccountFragment.class)) {
                            ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragmentManager.getFragments().get(j), false);
                            return;
                        }
                    }
                    // Reached only when the search above finds nothing, so a listed instance
                    // always wins over the cached field. A new fragment is added to the host and
                    // then shown with true. A cached one is shown again with false and is not
                    // added again, even if the manager no longer lists it.
                    if (loginAccountFragment == null) {
                        loginAccountFragment = new ZwLoginAccountFragment();
                        ((ZwSelectLoginActivity) getActivity()).addFragment(loginAccountFragment);
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(loginAccountFragment, true);
                    } else {
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(loginAccountFragment, false);
                    }
                }
            }
        }
    };

    private View.OnClickListener phoneRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // 手机注册
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    for (int j = 0; j < fragmentManager.getFragments().size(); j++) {
                        // whereGoto is reset to "loginChoose" on both the found and the created
                        // path. This means the register page's back button returns here even if
                        // another page set a different target earlier.
                        if (fragmentManager.getFragments().get(j).getClass().equals(ZwPhoneRegisterFragment.class)) {
                            ((ZwPhoneRegisterFragment) fragmentManager.getFragments().get(j)).setWhereGoto("loginChoose");
                            ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragmentManager.getFragments().get(j), false);
                            return;
                        }
                    }
                    if (phoneRegisterFragment == null) {
                        phoneRegisterFragment = new ZwPhoneRegisterFragment();
                        phoneRegisterFragment.setWhereGoto("loginChoose");
                        ((ZwSelectLoginActivity) getActivity()).addFragment(phoneRegisterFragment);
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(phoneRegisterFragment, true);
                    } else {
                        phoneRegisterFragment.setWhereGoto("loginChoose");
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(phoneRegisterFragment, false);
                    }
                }
            }
        }
    };

    /**
     * 快速登录: 服务器新建一个游客账号, 按注册处理(isSave 为 false).
     */
    private void quickLogin() {
        // The dialog is closed at the start of both callbacks.
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.quickLogin(getActivity(), new ZwHttpCallback<UserBean>() {

            @Override
            public void onSuccess(UserBean user) {
                ZwLoadingDialog.cancelDialogForLoading();
                // Success needs all three: a body, code 200 and non-null data. Anything else takes
                // the failure branch.
                if (user != null && user.getCode() == 200 && user.getData() != null) {
                    ZwBaseInfo.gUser = user.getData();
                    Log.d("fenledor", "quick login: " + user.getData().getUsername());
                    // Uses the activity held by ZwConnectSDK, not this fragment's host, which is
                    // finished right after. The final false is the isSave flag named in the
                    // Javadoc.
                    ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(),
                            user.getData().getUsername(), user.getData().getPassword(), false);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // A null body falls back to a fixed message, while a rejected body passes the
                    // server's message on. Either message is toasted and reported to ZwSDK with
                    // result code 5.
                    String msg = user == null ? "服务器返回信息为空，请重试！" : user.getMsg();
                    ToastUtil.showShort(getActivity(), msg);
                    ZwSDK.getInstance().onResult(5, msg);
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                // A transport failure is toasted and reported with the same code 5 used for a
                // rejected response.
                ToastUtil.showShort(getActivity(), msg);
                ZwSDK.getInstance().onResult(5, msg);
            }
        });
    }
}
