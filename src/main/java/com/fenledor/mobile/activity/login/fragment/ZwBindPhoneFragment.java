/*
 * Binds a phone number to the user in ZwBaseInfo.gUser: one button asks CodeCountDownUtils to send
 * a code, and another checks the number and code locally and posts them through
 * LoginImplAPI.bindingPhone. goType is read when the view is built and again after a successful
 * bind; it decides whether a close mark is shown and where a success leads. In the login flow a
 * success either pushes ZwBindCardFragment by casting the host to ZwSelectLoginActivity or hands
 * the user to ZwLoginControl.callbackCp. From the user center it just closes.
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
import com.fenledor.mobile.utils.CodeCountDownUtils;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 绑定手机. goType 0: 登录流程中(open_bind 要求), 绑定后按需进入实名认证, 否则通知游戏登录成功;
 * goType 1: 从用户中心打开, 可关闭, 绑定后关闭.
 */
public class ZwBindPhoneFragment extends Fragment {

    // 绑定手机验证码类型, 与 LoginImplAPI.bindingPhone 发送的一致
    private static final String CODE_TYPE = "bindphone";

    private LoginPhoneEditText phoneEditText;
    private LoginCodeEditText codeEditText;
    private Button btGetCode;
    private CodeCountDownUtils mCodeCountDown;
    /**
     * Created the first time card checking is needed and reused on later binds, so its isSave is
     * the value held at that moment.
     */
    private ZwBindCardFragment bindCardFragment;
    private String mPhone, mCode;
    private boolean isSave;
    /**
     * Stays 0, the login flow, unless set; setGoType must run before the view is created for the
     * close mark to follow it.
     */
    private int goType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_bind_phone"), container, false);
        view.setClickable(true);
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        ImageView ivClose = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_close"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        phoneEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_bind_phone"));
        codeEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_bind_code"));
        btGetCode = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_bind_code"));
        // Made anew with each view and cancelled in onDestroyView, so it does not outlive the
        // button it drives.
        mCodeCountDown = new CodeCountDownUtils(60000, 1000, btGetCode);
        Button btSure = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_bind_sure"));

        tvTitle.setText("绑定手机");
        // 登录流程中必须绑定, 不能返回; 用户中心打开时可关闭
        ivBack.setVisibility(View.GONE);
        // Only goType 1 shows the close mark; in the login flow neither back nor close is offered.
        if (goType == 1) {
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(closeListener);
        }
        btGetCode.setOnClickListener(getCodeListener);
        btSure.setOnClickListener(bindListener);
        return view;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    public void setGoType(int goType) {
        this.goType = goType;
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    private View.OnClickListener getCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                // The trimmed phone is handed over as typed; unlike the bind button, this listener
                // makes no format check of its own.
                mCodeCountDown.sendCode(getActivity(), phoneEditText.getText().toString().trim(), CODE_TYPE);
            }
        }
    };

    private View.OnClickListener bindListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ZwUtils.isFastClick()) {
                mPhone = phoneEditText.getText().toString().trim();
                mCode = codeEditText.getText().toString().trim();
                // Checked in order: an empty number, a number ZwUtils.isMobile rejects, then an
                // empty code. The first failure shows its toast, and nothing is sent.
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtil.showShort(getActivity(), "手机号不能为空");
                } else if (!ZwUtils.isMobile(mPhone)) {
                    ToastUtil.showShort(getActivity(), "请输入正确的手机号");
                } else if (TextUtils.isEmpty(mCode)) {
                    ToastUtil.showShort(getActivity(), "验证码不能为空");
                } else {
                    bindPhone(mPhone, mCode);
                }
            }
        }
    };

    private void bindPhone(String phone, String code) {
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.bindingPhone(ZwBaseInfo.gUser.getUser_id(), phone, code, new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (userBean != null) {
                    if (userBean.getCode() == 200) {
                        // Marked on the shared user before branching, so every success path sees
                        // the phone as bound.
                        ZwBaseInfo.gUser.setIs_bind_phone(1);
                        // Tested first, so a bind from the user center closes the screen even when
                        // the ID check is still pending.
                        if (goType == 1) {
                            // 用户中心绑定
                            ToastUtil.showShort(getActivity(), "手机绑定成功");
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else if (ZwBaseInfo.gUser.getOpen_bind() == 1 && ZwBaseInfo.gUser.getIs_idcard_check() == 0) {
                            // 还需要实名认证
                            goBindCard();
                        } else {
                            // Reached when open_bind is not 1 or the ID check is already done; the
                            // user goes to the game with the isSave flag this fragment holds.
                            ZwLoginControl.getInstance().callbackCp(ZwConnectSDK.getInstance().getActivity(), ZwBaseInfo.gUser, isSave);
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    } else {
                        // A non-200 answer keeps the form open with the server's message so the
                        // user can retry.
                        ToastUtil.showShort(getActivity(), userBean.getMsg());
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

    private void goBindCard() {
        if (getActivity() != null) {
            // The first call adds and shows the card fragment; later calls pass false to
            // hideOthersFragment and reuse it instead of adding another.
            if (bindCardFragment == null) {
                bindCardFragment = new ZwBindCardFragment();
                // Copied once at creation, so later setSave calls on this fragment do not reach
                // the card fragment.
                bindCardFragment.setSave(isSave);
                ((ZwSelectLoginActivity) getActivity()).addFragment(bindCardFragment);
                ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(bindCardFragment, true);
            } else {
                ((ZwSelectLoginActivity) getActivity()).hideOthersFragment(bindCardFragment, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCodeCountDown != null) {
            // Cancelled along with the view; the field is cleared here and rebuilt by the next
            // onCreateView.
            mCodeCountDown.cancel();
            mCodeCountDown = null;
        }
    }
}
