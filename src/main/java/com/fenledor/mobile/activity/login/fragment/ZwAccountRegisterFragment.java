/*
 * Account-name registration form shown inside ZwSelectLoginActivity. The register button checks
 * the inputs in a fixed order and toasts the first rule that fails; if all pass, it calls
 * LoginImplAPI.userRegister behind a loading dialog. A 200 response stores the user in
 * ZwBaseInfo.gUser, starts the float-view service with the new credentials and finishes the host
 * activity. Other responses toast and report code 5 to ZwSDK. The back button switches the host
 * back to the ZwPhoneRegisterFragment page and clears the form.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenledor.mobile.ui.LoginPwdEditText;
import com.fenledor.mobile.ui.LoginUserEditText;
import com.fenledor.mobile.utils.ZwUtils;

public class ZwAccountRegisterFragment extends Fragment {

    private LoginUserEditText userEditText;
    private LoginPwdEditText pwdEditText,resultPwdEditText;
    private LinearLayout lvFocus;
    /**
     * Position of ZwPhoneRegisterFragment in the fragment manager's list; it keeps its last value
     * between clicks and starts at 0.
     */
    private int phoneRegIndex;

    /**
     * Trimmed inputs from the last register click; register also receives them as arguments.
     */
    private String name,password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to the container
        // itself.
        View accountRegister = inflater.inflate(ZwUtils.addRInfo("layout","fenledor_fragment_register_account"), container, false);
        // Pages are stacked in one container, so a clickable root keeps taps from reaching views
        // beneath it.
        accountRegister.setClickable(true);
        ImageView ivBack = accountRegister.findViewById(ZwUtils.addRInfo("id","fenledor_iv_back"));
        TextView tvTop = accountRegister.findViewById(ZwUtils.addRInfo("id","fenledor_tv_login_title"));
        Button btn = accountRegister.findViewById(ZwUtils.addRInfo("id","fenledor_bt_result_account_register"));
        userEditText = accountRegister.findViewById(ZwUtils.addRInfo("id","fenledor_et_account_register"));
        pwdEditText = accountRegister.findViewById(ZwUtils.addRInfo("id","fenledor_et_account_register_pwd"));
        resultPwdEditText = accountRegister.findViewById(ZwUtils.addRInfo("id","fenledor_et_account_register_result_pwd"));
        lvFocus = accountRegister.findViewById(ZwUtils.addRInfo("id","fenledor_lv_account_register_focus"));

        tvTop.setText("账号注册");
        ivBack.setOnClickListener(backListener);
        btn.setOnClickListener(registerListener);

        return accountRegister;
    }

    private View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(ZwUtils.isFastClick()){

                // 获取账号密码控件输入的值
                name = userEditText.getText().toString().trim();
                password = pwdEditText.getText().toString().trim();
                String resultPwd = resultPwdEditText.getText().toString().trim();
                // Checks run in order, and only the first failure is shown. Example: name
                // "player01" with password "abc12" stops at the under-6 length message. Name
                // "player01" with password "player01" passes the length checks. If
                // ZwUtils.isPassword accepts it, it then stops at the name-equals-password
                // message.
                if(TextUtils.isEmpty(name) || TextUtils.isEmpty(password)){
                    ToastUtil.showShort(getActivity(), "账号或者密码不能为空");
                }else if(name.length() < 6 || password.length() < 6){
                    ToastUtil.showShort(getActivity(), "账号密码长度不能小于6位");
                }else if(!ZwUtils.isPassword(password)){
                    ToastUtil.showShort(getActivity(), "密码只能大小写字母和数字");
                } else if(name.length() > 20 || password.length() > 20){
                    ToastUtil.showShort(getActivity(), "账号或者密码长度不能大于20位");
                } else if(!resultPwd.equals(password)){
                    ToastUtil.showShort(getActivity(), "确认密码和密码不一致");
                }else if(name.equals(password)){
                    ToastUtil.showShort(getActivity(), "账号和密码不能一致");
                } else {
                    register(name, password);
                }
            }
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(ZwUtils.isFastClick()){
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Scans the host's fragments to find the phone-register page and, on reaching
                    // a visible one, switches back to that page.
                    for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                        if(fragmentManager.getFragments().get(i).getClass().equals(ZwPhoneRegisterFragment.class)){
                            phoneRegIndex = i;
                        }
                        if(fragmentManager.getFragments().get(i) != null && fragmentManager.getFragments().get(i).isVisible()){
                            // 返回或者点击跳转
                            ((ZwPhoneRegisterFragment)fragmentManager.getFragments().get(phoneRegIndex)).setUserRegisterBack(true);
                            ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(fragmentManager.getFragments().get(phoneRegIndex),false);
                            // Clears the form so a later visit to this page starts empty.
                            clearText();
                        }
                    }
                }
            }
        }
    };

    private void register(String userName, String userPwd){
        // On success the dialog is left open; the host activity's onDestroy dismisses it after
        // finish.
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.userRegister(userName, userPwd, new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                if (userBean != null) {
                    // Only code 200 counts as success; any other code is treated as a rejected
                    // registration.
                    if(userBean.getCode() == 200){
                        ZwBaseInfo.gUser = userBean.getData();
                        // The last argument is false here; auto login passes true for the same
                        // call.
                        ZwLoginControl.getInstance().startFloatViewService(ZwConnectSDK.getInstance().getActivity(),userName,userPwd,false);
                        // The response can arrive after the fragment is detached, when
                        // getActivity() returns null.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }else{
                        ZwLoadingDialog.cancelDialogForLoading();
                        ToastUtil.showShort(getActivity(), userBean.getMsg());
                        // 回调注册失败信息
                        ZwSDK.getInstance().onResult(5,userBean.getMsg());
                        ZwSDK.getInstance().onResult(40,"register failed");
                    }
                }else{
                    // An empty response only toasts and sends no result to ZwSDK.
                    ZwLoadingDialog.cancelDialogForLoading();
                    ToastUtil.showShort(getActivity(), "服务器返回信息为空，请重试！");
                }
            }

            @Override
            public void onFailed(String message) {
                // A transport failure reports code 5 without a toast.
                ZwLoadingDialog.cancelDialogForLoading();
                ZwSDK.getInstance().onResult(5, message);
            }
        });
    }

    private String whereGoto;
    public String getWhereGoto() {
        return whereGoto;
    }

    public void setWhereGoto(String whereGoto) {
        this.whereGoto = whereGoto;
    }

    private void clearText(){
        userEditText.clear();
        pwdEditText.setText("");
        resultPwdEditText.setText("");
        // Lets the layout hold focus in touch mode once the edit texts have been emptied.
        lvFocus.setFocusableInTouchMode(true);
    }

}
