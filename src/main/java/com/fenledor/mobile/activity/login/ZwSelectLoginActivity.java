/*
 * Hosts the login-flow fragments in one container and switches between them with a slide
 * animation. onCreate reads the launch intent and adds at most one starting fragment: the privacy
 * page when isPrivacy is set, a page picked by loginType otherwise, or the choose page when
 * loginType is absent. Fragments call back into hideOthersFragment to switch pages, after first
 * passing any new fragment to addFragment so later switches can hide it. The list `fragments` is
 * the state shared by these three methods. The back key's first press is swallowed, so the user
 * leaves only through the fragments' own controls.
 */
package com.fenledor.mobile.activity.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.fenledor.mobile.activity.login.fragment.ZwAutoLoginFragment;
import com.fenledor.mobile.activity.login.fragment.ZwBindCardFragment;
import com.fenledor.mobile.activity.login.fragment.ZwBindPhoneFragment;
import com.fenledor.mobile.activity.login.fragment.ZwChangePwdFragment;
import com.fenledor.mobile.activity.login.fragment.ZwLoginChooseFragment;
import com.fenledor.mobile.activity.login.fragment.ZwSwitchAccountFragment;
import com.fenledor.mobile.activity.privacy.ZwServicePrivacyFragment;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;
import java.util.List;

public class ZwSelectLoginActivity extends FragmentActivity {

    /**
     * Replaced by a fresh transaction on every hideOthersFragment call and committed there.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Every fragment placed in the container; hideOthersFragment shows the matching one and hides
     * the rest, so a fragment left out of this list is never hidden again.
     */
    private List<Fragment> fragments;

    /**
     * Each page field is set only when that page is chosen at startup, and stays null otherwise.
     */
    private ZwLoginChooseFragment chooseFragment;
    private ZwAutoLoginFragment autoLoginFragment;
    private ZwSwitchAccountFragment switchAccountFragment;
    private ZwBindPhoneFragment bindPhoneFragment;
    private ZwChangePwdFragment zwChangePwdFragment;
    private ZwBindCardFragment bindCardFragment;
    private ZwServicePrivacyFragment servicePrivacyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复旧的fragment，下面按intent重新添加
        super.onCreate(null);
        Log.d("fenledor", "onCreate: "+ZwBaseInfo.gContext);
        setContentView(ZwUtils.addRInfo("layout","fenledor_activity_select_login"));

        fragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<>();

        // 选择那个页面显示
        String loginType = getIntent().getStringExtra("loginType");
        // Missing extras fall back to false and 0, so a plain launch gets an unsaved,
        // default-route page.
        boolean isSave = getIntent().getBooleanExtra("isSave",false);
        boolean isPrivacy = getIntent().getBooleanExtra("isPrivacy",false);
        int phoneGoType = getIntent().getIntExtra("phoneGoType",0);
        int changePwdGoType = getIntent().getIntExtra("changePwdGoType",0);

        // isPrivacy takes priority, so loginType is ignored when both are given.
        if(isPrivacy){
            servicePrivacyFragment = new ZwServicePrivacyFragment();
            fragments.add(servicePrivacyFragment);
            hideOthersFragment(servicePrivacyFragment,true);
        }else if (loginType != null) {
            if (loginType.equals("command")) {  // 命令打开SDK
                chooseFragment = new ZwLoginChooseFragment();
                fragments.add(chooseFragment);
                hideOthersFragment(chooseFragment,true);
            } else if (loginType.equals("auto")) {  // 自动登录
                autoLoginFragment = new ZwAutoLoginFragment();
                fragments.add(autoLoginFragment);
                hideOthersFragment(autoLoginFragment,true);
            } else if (loginType.equals("bind")) {  // 绑定手机
                bindPhoneFragment = new ZwBindPhoneFragment();
                // isSave and phoneGoType are handed over before the fragment is added, so they are
                // set before its views are built.
                bindPhoneFragment.setSave(isSave);
                bindPhoneFragment.setGoType(phoneGoType);
                fragments.add(bindPhoneFragment);
                hideOthersFragment(bindPhoneFragment,true);
            } else if (loginType.equals("card")) {  // 用户绑定身份证
                bindCardFragment = new ZwBindCardFragment();
                bindCardFragment.setSave(isSave);
                fragments.add(bindCardFragment);
                hideOthersFragment(bindCardFragment,true);
            }else if(loginType.equals("twoInstall")){  // 二次安装
                switchAccountFragment = new ZwSwitchAccountFragment();
                switchAccountFragment.setTwoInstall(true);
                fragments.add(switchAccountFragment);
                hideOthersFragment(switchAccountFragment,true);
            }else if(loginType.equals("changePwd")){ // 修改密码
                zwChangePwdFragment = new ZwChangePwdFragment();
                zwChangePwdFragment.setGoType(changePwdGoType);
                fragments.add(zwChangePwdFragment);
                hideOthersFragment(zwChangePwdFragment,true);
            }
        } else {
            // 正常打开SDK
            chooseFragment = new ZwLoginChooseFragment();
            fragments.add(chooseFragment);
            hideOthersFragment(chooseFragment,true);
        }
    }

    /**
     * 页面切换 去除其他fragment
     *
     * @param showFragment 当前显示的Fragment
     * @param add          是否替换叠加Fragment
     */
    public void hideOthersFragment(Fragment showFragment, boolean add) {
        transaction = fragmentManager.beginTransaction();
        // The four animations are, in order, enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(ZwUtils.addRInfo("anim","fenledor_slide_right_in"),
                ZwUtils.addRInfo("anim","fenledor_slide_left_out"),
                ZwUtils.addRInfo("anim","fenledor_slide_left_in"),
                ZwUtils.addRInfo("anim","fenledor_slide_right_out"));
        // Pass true only for a fragment not yet in the container; switching back to an existing
        // page must pass false.
        if (add) {
            transaction.add(ZwUtils.addRInfo("id","main_container_content"), showFragment);
        }
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                // A fragment that was added but is not in the list is untouched by this loop and
                // stays as it is.
                if (showFragment.equals(fragments.get(i))) {
                    transaction.show(fragments.get(i));
                } else {
                    transaction.hide(fragments.get(i));
                }
            }
        }
        transaction.commit();
    }

    /**
     * Must be called before hideOthersFragment(fragment, true) for pages created later by
     * fragments. Otherwise the new page is missing from the list and later switches cannot hide
     * it.
     */
    public void addFragment(Fragment fragment) {
        if (fragments != null) {
            fragments.add(fragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed; repeat events from a held key still go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        //取消加载样式
        ZwLoadingDialog.cancelDialogForLoading();
        super.onDestroy();
    }


}
