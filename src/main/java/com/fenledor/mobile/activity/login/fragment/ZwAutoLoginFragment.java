/*
 * Shows the stored account name, then logs in with the stored credentials after a short countdown
 * unless the user switches account first. A Timer posts a message once a second to a main-thread
 * Handler, which lowers `duration` by 1000 and starts LoginImplAPI.login once it drops below zero.
 * A successful login stores the user, starts the float-view service and finishes the host
 * activity; failures toast and report code 5 to ZwSDK. The switch button cancels the countdown and
 * shows a ZwSwitchAccountFragment through the host activity.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ZwAutoLoginFragment extends Fragment {

    private String account;
    private Timer mTimer;
    private TimerTask mTask;

    /**
     * Milliseconds of countdown left. Ticks at 0 s, 1 s and 2 s take it from 2000 to 1000, 0 and
     * -1000, so login starts on the third tick, about 2 seconds after the view is created.
     */
    private long duration = 2000;

    /**
     * Created on the first switch click and reused for later clicks.
     */
    private ZwSwitchAccountFragment switchAccountFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View autoLoginView = inflater.inflate(ZwUtils.addRInfo("layout","fenledor_fragment_auto_login"), container, false);
        // Keeps taps from reaching views beneath this page in the shared container.
        autoLoginView.setClickable(true);

        if (getActivity() != null) {
            account = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_account");
        }
        Button btnSwitch = autoLoginView.findViewById(ZwUtils.addRInfo("id","fenledor_switch"));
        TextView tvAccount = autoLoginView.findViewById(ZwUtils.addRInfo("id","fenledor_tv_auto_account"));
        // Shows the account read from the stored "fenledor_account" value.
        tvAccount.setText(account);
        btnSwitch.setOnClickListener(switchListener);

        startTimer();
        return autoLoginView;
    }

    // 倒计时结束后使用保存的账号密码自动登录
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks arriving after detach are skipped without lowering the countdown.
            if(getActivity() != null){
                duration -= 1000;
                if (duration < 0){
                    // Stopping first means the login request is sent only once, even if further
                    // ticks were already queued.
                    stopTimer();
                    // Credentials are read again from storage at login time rather than from the
                    // field set in onCreateView.
                    String account = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_account");
                    String password = ZwUtils.getStringKeyForValue(getActivity(), "fenledor_password");
                    LoginImplAPI.login(account, password, new ZwHttpCallback<UserBean>() {
                        @Override
                        public void onSuccess(UserBean userBean) {
                            if (userBean == null) {
                                // A null response is routed through onFailed, so it gets the same
                                // toast and code 5 report.
                                onFailed("服务器返回信息为空，请重试！");
                                return;
                            }
                            if(userBean.getCode() == 200){
                                ZwBaseInfo.gUser = userBean.getData();
                                // Passes true as the last argument, where the register flow passes
                                // false.
                                ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(),account,password,true);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }else {
                                if (getActivity() != null) {
                                    ToastUtil.showShort(getActivity(), userBean.getMsg());
                                }
                                ZwSDK.getInstance().onResult(5, userBean.getMsg());
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            if (getActivity() != null) {
                                ToastUtil.showShort(getActivity(), message);
                            }
                            ZwSDK.getInstance().onResult(5, message);
                        }
                    });
                }
            }
        }
    };

    private View.OnClickListener switchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(ZwUtils.isFastClick()){

                if (getActivity() != null) {

                    // The first click creates, registers and adds the page; later clicks only show
                    // it again with add false.
                    if (switchAccountFragment == null) {
                        switchAccountFragment = new ZwSwitchAccountFragment();
                        ((ZwSelectLoginActivity) getActivity()).addFragment(switchAccountFragment);
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(switchAccountFragment,true);
                    } else {
                        ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(switchAccountFragment,false);
                    }
                    // Cancelling after the switch means the automatic login never fires once the
                    // user chooses another account.
                    stopTimer();
                }
            }
        }
    };

    private void startTimer(){
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the timer's background thread, so the tick is forwarded to
                // mHandler to touch the UI and fragment state.
                mHandler.sendEmptyMessage(1);
            }
        };
        // The first tick is immediate and later ticks come every 1000 ms.
        mTimer.schedule(mTask, 0, 1000);
    }

    private void stopTimer() {
        // Each part is nulled after cancelling, so repeated calls from the handler, the switch
        // click and onDestroy do nothing extra.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTask) {
            mTask.cancel();
            mTask = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no login starts after the fragment is destroyed.
        stopTimer();
    }
}
