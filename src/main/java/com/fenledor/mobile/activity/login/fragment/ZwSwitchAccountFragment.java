/*
 * Fragment inside the select-login activity that offers a saved account for one-tap sign-in. On
 * creation it loads stored login records and fills user and pwd from the last-used record, or from
 * two stored preference values when there are no records. Expanding the account text shows a
 * dropdown popup of the records, and picking a row replaces user and pwd. The login button sends
 * the current user and pwd through LoginImplAPI.login. On a 200 code it stores the returned data
 * globally, starts the float view service and finishes the host activity; any other outcome
 * reports code 5 to ZwSDK. The back and other-login controls both switch to a
 * ZwLoginChooseFragment that is created on first use.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.ui.LoginRecentText;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwLoginUtil;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;
import java.util.List;

public class ZwSwitchAccountFragment extends Fragment {

    private LoginRecentText loginRecentText;
    private PopupWindow pop;
    private ListView mListView;
    private UserListAdapter mAdapter;
    /**
     * Saved login records used by the dropdown adapter and its row clicks; once getAccountList has
     * run it is never null, because a null result is replaced with an empty list.
     */
    private List<LoginInfo> mLoginInfoList;
    /**
     * Credentials the login button sends. getAccountList sets them first, and picking a dropdown
     * row overwrites them.
     */
    private String user, pwd;
    /**
     * Created and added to the activity only on the first switch; later switches only change which
     * fragment is visible.
     */
    private ZwLoginChooseFragment loginChooseFragment;
    // 是否是二次登录
    private boolean isTwoInstall;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_login_switch"), container, false);
        // A clickable root consumes touches on its empty areas, so they do not reach views or
        // fragments underneath.
        view.setClickable(true);
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        loginRecentText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_recent_login_account"));
        TextView tvOtherLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_other_login"));
        Button btLogin = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_login"));

        // isTwoInstall is read only here, so setTwoInstall has no effect on the title once the
        // view exists.
        if (isTwoInstall) {
            tvTitle.setText("上次登录的账号");
        } else {
            tvTitle.setText("选择账号");
        }
        tvOtherLogin.setOnClickListener(otherLoginListener);
        ivBack.setOnClickListener(backListener);
        // getAccountList writes into loginRecentText, so it has to run after the view lookups
        // above.
        getAccountList();
        loginRecentText.setShowOrHideListener(showOrHideListener);
        btLogin.setOnClickListener(loginListener);
        return view;
    }

    public void setTwoInstall(boolean twoInstall) {
        isTwoInstall = twoInstall;
    }

    private LoginRecentText.ShowOrHideListener showOrHideListener = new LoginRecentText.ShowOrHideListener() {

        @Override
        public void showListener() {
            if (getActivity() == null) {
                return;
            }

            // The popup, list view and adapter are built together on the first show. The popup
            // width is fixed to the text view's width at that moment, and later shows reuse the
            // same popup.
            if (pop == null) {

                if (mAdapter == null) {
                    mAdapter = new UserListAdapter(getActivity(), mLoginInfoList);
                    mAdapter.setOnTvClickListener(new UserListAdapter.OnTvClickListener() {
                        @Override
                        public void onTvClick(int position) {
                            // A row tap closes the popup, copies that record's account and
                            // password into user and pwd, and shows the account in the text view.
                            pop.dismiss();
                            user = mLoginInfoList.get(position).getU();
                            pwd = mLoginInfoList.get(position).getP();
                            loginRecentText.setText(mLoginInfoList.get(position).getU());
                            loginRecentText.setShow(false);
                        }
                    });
                    mListView = new ListView(getActivity());
                    pop = new PopupWindow(mListView, loginRecentText.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

                    mListView.setAdapter(mAdapter);
                    pop.showAsDropDown(loginRecentText);
                }
            } else {
                pop.showAsDropDown(loginRecentText);
            }

        }

        @Override
        public void hideListener() {
            // Hiding before the first show does nothing, because the popup does not exist yet.
            if (pop != null) {
                pop.dismiss();
            }

        }
    };


    private View.OnClickListener otherLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The action runs only when ZwUtils.isFastClick returns true.
            if (ZwUtils.isFastClick()) {
                goSelectLoginMethod();
            }
        }
    };

    private void goSelectLoginMethod() {
        if (getActivity() != null) {
            // On the first call the choose fragment is built with isAuto set to true and added to
            // the activity. Later calls only bring the existing instance forward; the last
            // argument differs between the two paths.
            if (loginChooseFragment == null) {
                loginChooseFragment = new ZwLoginChooseFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAuto", true);
                loginChooseFragment.setArguments(bundle);
                ((ZwSelectLoginActivity) getActivity()).addFragment(loginChooseFragment);
                ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(loginChooseFragment, true);
            } else {
                ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(loginChooseFragment, false);
            }
            // The popup belongs to the window rather than to this fragment's view, so it is
            // dismissed explicitly to keep it from staying over the fragment now shown.
            if (pop != null) {
                pop.dismiss();
            }
        }
    }


    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                goSelectLoginMethod();
            }
        }
    };

    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                loginSDK(user, pwd);
            }

        }
    };

    private void getAccountList() {
        // With saved records, the record chosen by getLastLoginInfo supplies the credentials.
        // Otherwise the list becomes empty and the credentials come from the stored
        // fenledor_account and fenledor_password values.
        mLoginInfoList = ZwLoginUtil.getLoginInfo(getActivity());
        if (mLoginInfoList != null) {
            LoginInfo lastLoginInfo = ZwGetAccountUtil.getLastLoginInfo(getActivity(), mLoginInfoList);
            user = lastLoginInfo.getU();
            pwd = lastLoginInfo.getP();
            loginRecentText.setText(lastLoginInfo.getU());
        } else {
            mLoginInfoList = new ArrayList<>();
            user = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_account");
            pwd = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_password");
            loginRecentText.setText(user);
        }
    }

    /**
     * A loading dialog stays up for the whole request. It is cancelled on the rejection and
     * failure paths, while on success the host activity is finished instead.
     */
    private void loginSDK(final String name, final String password) {
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.login(name, password, new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean user) {
                // A null body is routed through onFailed, so it gets the same dialog cancelling
                // and code 5 report as a network failure.
                if (user == null) {
                    onFailed("服务器返回信息为空，请重试！");
                    return;
                }
                if (user.getCode() == 200) {
                    // The global user is set before the float view service starts. The service is
                    // given ZwConnectSDK's activity, not this fragment's.
                    ZwBaseInfo.gUser = user.getData();
                    // 启动悬浮球按钮
                    ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(), name, password, true);
                   // getActivity returns null if the fragment was detached while the request was
                   // running.
                   if (getActivity() != null) {
                       getActivity().finish();
                   }
                } else {
                    ZwLoadingDialog.cancelDialogForLoading();
                    if (getActivity() != null) {
                        ToastUtil.showShort(getActivity(), user.getMsg());
                    }
                    // Rejected logins and failed requests both report code 5 with the message to
                    // the SDK result callback.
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
}
