/*
 * Lets the signed-in user change their password. onCreateView builds the form and wires two click
 * listeners. sureListener checks the three inputs in a fixed order and stops at the first failure,
 * so only a fully valid form reaches modifyPassword. modifyPassword sends the request for the
 * account held in ZwBaseInfo.gUser and keeps a loading dialog open until either callback runs. On
 * a 200 response it stores the new password through ZwGetAccountUtil and finishes the host
 * activity. setGoType must be called before the view is created, because goType is read only while
 * the view is being built.
 */
package com.fenledor.mobile.activity.login.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.ui.LoginPwdEditText;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 修改当前登录账号的密码: 旧密码, 新密码, 确认密码. goType 1 为从用户中心打开(显示关闭).
 */
public class ZwChangePwdFragment extends Fragment {

    /**
     * Bound in onCreateView; sureListener reads and trims their text again on every confirm click.
     */
    private LoginPwdEditText oldPwdEditText, newPwdEditText, confirmPwdEditText;
    /**
     * Read once in onCreateView: 1 hides the back arrow and shows the close icon, while any other
     * value, including the default 0, leaves both icons as the layout defines them.
     */
    private int goType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resources are looked up by type and name through ZwUtils.addRInfo instead of generated R
        // constants. The root is inflated unattached because the fragment manager adds it to the
        // container itself.
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_change_pwd"), container, false);
        // A clickable root consumes touch events, so taps on empty areas do not fall through to
        // views stacked behind this fragment.
        view.setClickable(true);
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        ImageView ivClose = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_close"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        oldPwdEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_change_old_pwd"));
        newPwdEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_change_new_pwd"));
        confirmPwdEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_change_confirm_pwd"));
        Button btSure = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_change_pwd_sure"));

        tvTitle.setText("修改密码");
        if (goType == 1) {
            // 用户中心打开: 关闭回到游戏
            ivBack.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
        }
        // Back and close share one listener, so whichever icon is visible finishes the whole host
        // activity instead of returning to a previous page.
        ivBack.setOnClickListener(closeListener);
        ivClose.setOnClickListener(closeListener);
        btSure.setOnClickListener(sureListener);
        return view;
    }

    public void setGoType(int goType) {
        this.goType = goType;
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Acts only when ZwUtils.isFastClick() returns true. getActivity() is checked because
            // it returns null once the fragment is detached.
            if (ZwUtils.isFastClick()) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    private View.OnClickListener sureListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                String oldPwd = oldPwdEditText.getText().toString().trim();
                String newPwd = newPwdEditText.getText().toString().trim();
                String confirmPwd = confirmPwdEditText.getText().toString().trim();
                // Checks run in this order and only the first failure is toasted. For example, a
                // new password typed as "  abc12  " is trimmed to five characters and stops at the
                // under-six check, and 21 characters stops at the over-twenty check, before the
                // character and confirm checks run.
                if (TextUtils.isEmpty(oldPwd)) {
                    ToastUtil.showShort(getActivity(), "旧密码不能为空");
                } else if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.showShort(getActivity(), "新密码不能为空");
                } else if (newPwd.length() < 6) {
                    ToastUtil.showShort(getActivity(), "密码不能少于6位");
                } else if (newPwd.length() > 20) {
                    ToastUtil.showShort(getActivity(), "密码不能大于20位");
                } else if (!ZwUtils.isPassword(newPwd)) {
                    ToastUtil.showShort(getActivity(), "密码只能大小写字母和数字");
                } else if (!confirmPwd.equals(newPwd)) {
                    ToastUtil.showShort(getActivity(), "确认密码和密码不一致");
                } else if (oldPwd.equals(newPwd)) {
                    ToastUtil.showShort(getActivity(), "新密码不能和旧密码一致");
                } else {
                    // confirmPwd is sent as well, though by this point it always equals newPwd.
                    modifyPassword(oldPwd, newPwd, confirmPwd);
                }
            }
        }
    };

    private void modifyPassword(String oldPwd, final String newPwd, String confirmPwd) {
        // gUser must already hold the logged-in account. Its username is captured before the
        // request so the callback saves under the same name.
        final String userName = ZwBaseInfo.gUser.getUsername();
        // The dialog opened here is closed first thing in both onSuccess and onFailed.
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.modifyPassword(userName, oldPwd, newPwd, confirmPwd, new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                ZwLoadingDialog.cancelDialogForLoading();
                // A null body, a non-200 code and a transport failure each end in a toast and
                // leave the form open for another attempt.
                if (data != null) {
                    if (data.getCode() == 200) {
                        ToastUtil.showShort(getActivity(), "密码修改成功");
                        // Saving and finishing happen only while the fragment is still attached;
                        // otherwise only the success toast is attempted.
                        if (getActivity() != null) {
                            // 保存新密码, 自动登录使用
                            ZwGetAccountUtil.saveLoginInfo(getActivity(), userName, newPwd);
                            getActivity().finish();
                        }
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
}
