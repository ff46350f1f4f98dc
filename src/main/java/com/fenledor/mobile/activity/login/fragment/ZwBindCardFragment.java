/*
 * Collects a real name and an 18-character ID number, checks their form locally and sends them
 * with the current user's id through LoginImplAPI.bindingCard. On a 200 answer it updates the
 * shared ZwBaseInfo.gUser, hands the user to ZwLoginControl.callbackCp with the saved isSave flag
 * and finishes the hosting activity. Any other answer keeps the form open with a toast. setSave
 * must be called before the button is pressed for the flag to reach callbackCp.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.entity.UserBean;
import com.fenledor.mobile.net.entity.UserData;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwLoginControl;
import com.fenledor.mobile.utils.ZwUtils;

/**
 * 实名认证: 真实姓名, 18位身份证号. 认证成功后通知游戏登录成功并关闭.
 */
public class ZwBindCardFragment extends Fragment {

    private EditText nameEditText, numberEditText;
    private boolean isSave;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_fragment_bind_card"), container, false);
        // A clickable root consumes touches so they do not reach views of fragments stacked
        // underneath.
        view.setClickable(true);
        ImageView ivBack = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        nameEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_card_name"));
        numberEditText = view.findViewById(ZwUtils.addRInfo("id", "fenledor_et_card_number"));
        Button btSure = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_card_sure"));

        tvTitle.setText("实名认证");
        // 必须完成实名认证, 不能返回
        ivBack.setVisibility(View.GONE);
        btSure.setOnClickListener(sureListener);
        return view;
    }

    /**
     * Read only when the bind succeeds, so it can be set any time before that; ZwBindPhoneFragment
     * sets it right after creating this fragment.
     */
    public void setSave(boolean save) {
        isSave = save;
    }

    private View.OnClickListener sureListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The form is read only when ZwUtils.isFastClick() returns true.
            if (ZwUtils.isFastClick()) {
                String name = nameEditText.getText().toString().trim();
                String number = numberEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort(getActivity(), "真实姓名不能为空");
                } else if (TextUtils.isEmpty(number)) {
                    ToastUtil.showShort(getActivity(), "身份证号不能为空");
                } else if (number.length() != 18) {
                    ToastUtil.showShort(getActivity(), "身份证号必须为18位");
                } else if (!number.matches("^\\d{17}[\\dXx]$")) {
                    ToastUtil.showShort(getActivity(), "请输入正确的身份证号");
                } else {
                    bindCard(name, number.toUpperCase());
                }
            }
        }
    };

    private void bindCard(String name, String number) {
        ZwLoadingDialog.showDialogForLoading(getActivity());
        LoginImplAPI.bindingCard(ZwBaseInfo.gUser.getUser_id(), name, number, new ZwHttpCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (userBean != null) {
                    if (userBean.getCode() == 200) {
                        UserData data = userBean.getData();
                        if (data != null) {
                            ZwBaseInfo.gUser.setAge(data.getAge());
                            ZwBaseInfo.gUser.setIs_idcard_check(data.getIs_idcard_check());
                        } else {
                            // A 200 answer with no data still marks the check done, so
                            // ZwBindPhoneFragment's is_idcard_check == 0 test will not route back
                            // here.
                            ZwBaseInfo.gUser.setIs_idcard_check(1);
                        }
                        // The activity from ZwConnectSDK is passed, not this fragment's host; the
                        // host is finished right after.
                        ZwLoginControl.getInstance().callbackCp(ZwConnectSDK.getInstance().getActivity(), ZwBaseInfo.gUser, isSave);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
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
}
