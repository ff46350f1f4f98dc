/*
 * Drives the login flow and owns the floating logo menu shown after login. sdkLogin chooses a
 * login mode and opens ZwSelectLoginActivity with a matching loginType extra. After login,
 * startFloatViewService or phoneStartFloatViewService reports login or register and applies the
 * play-time checks on the shared ZwBaseInfo.gUser. Then isBinding either sends the user back to
 * that activity to bind a phone or ID card, or finishes in callbackCp. callbackCp shows the float
 * menu, passes the login JSON to ZwSDK and shows a welcome toast. Only one menu is held in
 * mFloatMenu: stopFloatView destroys it, and startFloatView builds one only when none exists.
 */
package com.fenledor.mobile.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.activity.ZwCommonWebActivity;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.dialog.ZwUserDialog;
import com.fenledor.mobile.entity.LoginInfo;
import com.fenledor.mobile.floatview.ZwFloatItem;
import com.fenledor.mobile.floatview.ZwFloatLogoMenu;
import com.fenledor.mobile.floatview.ZwFloatMenuView;
import com.fenledor.mobile.log.AppLogUtil;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.entity.UserData;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.utils.HandlerThreadUtils;
import com.fenledor.mobile.utils.JsonUtil;
import com.fenledor.mobile.utils.Md5Utils;
import com.fenledor.mobile.utils.ZwDialogUtils;
import com.fenledor.mobile.utils.ZwGetAccountUtil;
import com.fenledor.mobile.utils.ZwLoginUtil;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZwLoginControl {

    private static ZwLoginControl instance;
    /**
     * These titles are both the labels and the keys of the switch in showFloat's click listener,
     * and each one lines up by index with menuIcons. Renaming a title requires the matching case
     * to change as well.
     */
    private String[] MENU_ITEMS = new String[]{"用户中心", "客服", "VIP验证", "关闭"};
    /**
     * Drawable ids are looked up by name. Entry 0 is overwritten on every startFloatView call.
     */
    private int[] menuIcons = new int[]{ZwUtils.addRInfo("drawable", "fenledor_menu_account")
            , ZwUtils.addRInfo("drawable", "fenledor_menu_fb")
            , ZwUtils.addRInfo("drawable", "fenledor_menu_vip")
            , ZwUtils.addRInfo("drawable", "fenledor_menu_close")};
    private ZwFloatLogoMenu mFloatMenu;
    /**
     * Cleared and refilled on each startFloatView call.
     */
    private ArrayList<ZwFloatItem> itemList = new ArrayList<>();

    public static ZwLoginControl getInstance() {
        if (instance == null) {
            instance = new ZwLoginControl();
        }
        return instance;
    }

    public void sdkLogin(Activity activity, int preLogin) {
        // When restricted_login is true, the call only logs and no login screen opens.
        if (!ZwBaseInfo.restricted_login) {
            login(activity, preLogin);
        } else {
            //restricted_login 为 true 不允许登录,为false 允许登录
            Log.e("fenledor", "no login");
        }
    }

    /**
     * Any existing float menu is removed first. The mode is "twoInstall" when preLogin is 1 and at
     * least one account is saved; otherwise "auto" if the auto-login flag is set, else "command".
     * For example, preLogin 1 with no saved accounts falls through to the auto or command check.
     */
    private void login(Activity activity, int preLogin) {
        stopFloatView();
        if (preLogin == 1 && getAccountList(activity).size() != 0) {
            //二次安装且本地已有账号
            Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
            intent.putExtra("loginType", "twoInstall");
            activity.startActivity(intent);
        }else {
            if (isAutoLogin(activity)) {
                //自动登录
                Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                intent.putExtra("loginType", "auto");
                activity.startActivity(intent);
            } else {
                //命令登录
                Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                intent.putExtra("loginType", "command");
                activity.startActivity(intent);
            }
        }
    }

    //查询用户本地登录的账号密码数据
    private List<LoginInfo> getAccountList(Activity activity) {
        List<LoginInfo> mLoginInfoList = ZwLoginUtil.getLoginInfo(activity);
        // A null result becomes an empty list, so the size check in login never sees null.
        if (mLoginInfoList == null) {
            mLoginInfoList = new ArrayList<>();
        }
        return mLoginInfoList;
    }

    /**
     * Credentials are saved only when both the name and the password are non-empty. isSave picks
     * the login report over the register report; both send gUser's user id.
     */
    public void startFloatViewService(Activity activity, String userName, String pwd, boolean isSave) {
        ZwLoadingDialog.cancelDialogForLoading();
        if (!(TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd))) {
            //保存用户的账号密码
            ZwGetAccountUtil.saveLoginInfo(activity, userName, pwd);
        }
        //上报
        if (isSave) {
            Log.e("fenledor", "fenledor channel login");
            ZwSDK.getInstance().onResult(45, ZwBaseInfo.gUser.getUser_id());
        } else {
            Log.e("fenledor", "fenledor channel register");
            ZwSDK.getInstance().onResult(44, ZwBaseInfo.gUser.getUser_id());
        }

        //未成年 且 回调允许游玩时长为 0 落地页
        if (ZwBaseInfo.gUser.getCount_open() == 1 && ZwBaseInfo.gUser.getRemained_ts() == 0 && ZwBaseInfo.gUser.getAge() == 0) {
            //登录弹窗
            ZwBaseInfo.gUser.setForce_bind(3);
            ZwDialogUtils.loginDialog(activity, ZwBaseInfo.gUser.getMsg());
            return;
        }
        //落地页处理
        if ((ZwBaseInfo.gUser.getCount_open() == 1 || ZwBaseInfo.gUser.getNight_open_sign_out() == 1)
                && ZwBaseInfo.gUser.getRemained_ts() == 0
                && ZwBaseInfo.gUser.getAge() > 0 && ZwBaseInfo.gUser.getAge() < 18) {
            ZwDialogUtils.exitDialog(activity, ZwBaseInfo.gUser.getMsg());
            return;
        }
        // isBinding only posts its screen changes with a delay, so the countdown below starts
        // first even when a bind screen follows.
        isBinding(activity, ZwBaseInfo.gUser, isSave);
        //未成年处理
        if ((ZwBaseInfo.gUser.getCount_open() == 1 || ZwBaseInfo.gUser.getNight_open_sign_out() == 1) && ZwBaseInfo.gUser.getAge() < 18) {
            HandlerThreadUtils.getInstance().startThread(activity, ZwBaseInfo.gUser.getCheck_ts());
        }
    }
    //需要保存手机号,隐藏账号密码
    public void phoneStartFloatViewService(Activity activity, boolean isSave) {
        ZwLoadingDialog.cancelDialogForLoading();
        //上报
        if (isSave) {
            Log.e("fenledor", "fenledor channel login");
            ZwSDK.getInstance().onResult(45, ZwBaseInfo.gUser.getUser_id());
        } else {
            Log.e("fenledor", "fenledor channel register");
            ZwSDK.getInstance().onResult(44, ZwBaseInfo.gUser.getUser_id());
        }

        //未成年 且 回调允许游玩时长为 0 落地页
        if (ZwBaseInfo.gUser.getCount_open() == 1 && ZwBaseInfo.gUser.getRemained_ts() == 0 && ZwBaseInfo.gUser.getAge() == 0) {
            //登录弹窗
            ZwBaseInfo.gUser.setForce_bind(3);
            ZwDialogUtils.loginDialog(activity, ZwBaseInfo.gUser.getMsg());
            return;
        }
        //落地页处理
        if ((ZwBaseInfo.gUser.getCount_open() == 1 || ZwBaseInfo.gUser.getNight_open_sign_out() == 1)
                && ZwBaseInfo.gUser.getRemained_ts() == 0
                && ZwBaseInfo.gUser.getAge() > 0 && ZwBaseInfo.gUser.getAge() < 18) {
            ZwDialogUtils.exitDialog(activity, ZwBaseInfo.gUser.getMsg());
            return;
        }
        isBinding(activity, ZwBaseInfo.gUser, isSave);
        //未成年处理
        if ((ZwBaseInfo.gUser.getCount_open() == 1 || ZwBaseInfo.gUser.getNight_open_sign_out() == 1) && ZwBaseInfo.gUser.getAge() < 18) {
            HandlerThreadUtils.getInstance().startThread(activity, ZwBaseInfo.gUser.getCheck_ts());
        }
    }

    public void startFloatView(Activity activity) {
        itemList.clear();
        // show_mp_btn comes from the SDK's init data. When it is 1, a true "lookEmail" preference
        // gives the plain account icon and a false one gives the email variant. Any other value
        // always gives the plain icon.
        int show_mp_btn = ZwSDK.getInstance().getInitData().getData().getShow_mp_btn();
        if (show_mp_btn == 1) {
            // 开启公众号按钮时根据保存的状态选择图标
            if (ZwUtils.getStringKeyForBoolValue(activity, "lookEmail")) {
                menuIcons[0] = ZwUtils.addRInfo("drawable", "fenledor_menu_account");
            } else {
                menuIcons[0] = ZwUtils.addRInfo("drawable", "fenledor_menu_account_email");
            }
        } else {
            menuIcons[0] = ZwUtils.addRInfo("drawable", "fenledor_menu_account");
        }
        // The loop is bounded by menuIcons.length, so MENU_ITEMS must be at least as long; both
        // hold four entries. Each item's id is its index plus one as a string, so index 0 gets
        // "1".
        for (int i = 0; i < menuIcons.length; i++) {
            itemList.add(new ZwFloatItem(MENU_ITEMS[i], 0x99000000, 0x99000000, BitmapFactory.decodeResource(activity.getResources(), menuIcons[i]), String.valueOf(i + 1)));
        }
        // An existing menu is kept as it is. Only after stopFloatView has nulled the field is a
        // new menu built, with a logo chosen by the same show_mp_btn and "lookEmail" rule.
        if(mFloatMenu == null){
            if (ZwSDK.getInstance().getInitData().getData().getShow_mp_btn() == 1) {
                // 开启公众号按钮时根据保存的状态选择图标
                if (ZwUtils.getStringKeyForBoolValue(activity, "lookEmail")) {
                    showFloat(activity, ZwUtils.addRInfo("drawable", "fenledor_float_girl"));
                } else {
                    showFloat(activity, ZwUtils.addRInfo("drawable", "fenledor_float_girl_new"));
                }
            } else {
                //没有就默认展示
                showFloat(activity, ZwUtils.addRInfo("drawable", "fenledor_float_girl"));
            }
        }

    }

    private void showFloat(final Activity activity, int logoResId) {
        // Builds and shows the menu in one chain and keeps it in mFloatMenu, which the click
        // handlers below use to close it.
        mFloatMenu = new ZwFloatLogoMenu.Builder()
                .withActivity(activity)
                .logo(BitmapFactory.decodeResource(activity.getResources(), logoResId))
                .drawCicleMenuBg(true)
                .backMenuColor(0xffe4e3e1)
                .setBgDrawable(activity.getResources().getDrawable(ZwUtils.addRInfo("drawable", "fenledor_game_float_menu_bg")))
                .setFloatItems(itemList)
                //默认打开悬浮按钮的位置
                .defaultLocation(0)
                .drawRedPointNum(false)//是否绘制菜单红点的数量
                .showWithListener(new ZwFloatMenuView.OnMenuClickListener() {
                    @Override
                    public void onItemClick(int position, String title) {
                        // Clicks are dispatched by title text rather than by position, so the
                        // cases must match MENU_ITEMS exactly.
                        switch (title) {
                            case "关闭":
                                mFloatMenu.openOrCloseMenu();
                                break;
                            case "客服":
                                //补充埋点
                                AppLogUtil.buttonBuriedPoint(activity, "goService", new ZwHttpCallback<BaseResponse>() {
                                    @Override
                                    public void onSuccess(BaseResponse data) {
                                        if (data != null) {
                                            Log.e("fenledor", "goService上报成功！");
                                        }
                                    }

                                    @Override
                                    public void onFailed(String msg) {
                                        Log.e("fenledor", "goService上报失败: " + msg);
                                    }
                                });
                                //打开客服页面
                                String url = ZwSDK.getInstance().getInitData().getData().getQq_server();
                                Intent intent = new Intent(activity, ZwCommonWebActivity.class);
                                intent.putExtra("url", url);
                                activity.startActivity(intent);
                                break;
                            case "VIP验证":
                                //拼接用户id、游戏id、包名、过期时间、token和来源，并附加签名
                                Date date = new Date();
                                //获取10分钟后的时间
                                Date afterDate = new Date(date.getTime() + 600000);
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append("uid");
                                stringBuffer.append("=");
                                //用户id
                                stringBuffer.append(ZwBaseInfo.gUser.getUser_id());
                                stringBuffer.append("&");
                                stringBuffer.append("game_id");
                                stringBuffer.append("=");
                                //游戏id
                                stringBuffer.append(ZwBaseInfo.gGame_id);
                                stringBuffer.append("&");
                                stringBuffer.append("game_pkg");
                                stringBuffer.append("=");
                                //游戏包名
                                stringBuffer.append(ZwBaseInfo.gGame_pkg);
                                stringBuffer.append("&");
                                stringBuffer.append("expired_in");
                                stringBuffer.append("=");
                                //过期时间
                                stringBuffer.append(String.valueOf(afterDate.getTime() / 1000));
                                stringBuffer.append("&");
                                stringBuffer.append("token");
                                stringBuffer.append("=");
                                //token令牌
                                stringBuffer.append(ZwBaseInfo.gUser.getSdk_token());
                                stringBuffer.append("&");
                                stringBuffer.append("source");
                                stringBuffer.append("=");
                                stringBuffer.append("sdk");
                                // The sign is computed from this map but sent next to the query
                                // string built above, so both must carry the same six values.
                                // expired_in is taken from the same afterDate, so the two copies
                                // are equal.
                                Map<String, String> params = new HashMap<>();
                                params.put("uid", ZwBaseInfo.gUser.getUser_id());
                                params.put("game_id", ZwBaseInfo.gGame_id);
                                params.put("game_pkg", ZwBaseInfo.gGame_pkg);
                                params.put("expired_in", String.valueOf((afterDate.getTime() / 1000)));
                                params.put("source", "sdk");
                                params.put("token", ZwBaseInfo.gUser.getSdk_token());
                                //签名
                                String postMapSign = Md5Utils.sginServer(params);
                                // Spaces are stripped from the sign before it is appended as the
                                // last query parameter.
                                postMapSign = postMapSign.replace(" ", "");
                                //跳转vip页面
                                String vipUrl = "https://api.service.example/vipvalidate/index/index?" + stringBuffer.toString() + "&sign=" + postMapSign;
                                Intent vipIntent = new Intent(activity, ZwCommonWebActivity.class);
                                vipIntent.putExtra("url", vipUrl);
                                activity.startActivity(vipIntent);
                                break;
                            case "用户中心":
                                // The menu is toggled closed before the user dialog opens.
                                mFloatMenu.openOrCloseMenu();
                                ZwUserDialog.showDialog(activity);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void dismiss() {

                    }
                });
    }

    public void stopFloatView() {
        // Safe to call when no menu exists. The field is nulled, so the next startFloatView builds
        // a fresh menu.
        if (mFloatMenu != null) {
            mFloatMenu.destroyFloat();
        }
        this.mFloatMenu = null;
    }

    public void show(Context context, String userName) {
        ToastUtil.showShort(context, userName + ",欢迎进入游戏");
    }

    /**
     * open_bind 1 requires a phone first, then an ID card; 2 requires only a phone; 3 requires
     * only an ID card; any other value finishes at once. For example, open_bind 1 with a bound
     * phone but is_idcard_check 0 opens "card". isSave is forwarded so the later finish can report
     * login or register.
     */
    public void isBinding(final Activity activity, UserData userData, final boolean isSave) {
        if (userData.getOpen_bind() == 1) {
            //开启绑定说明开启才处理,未开启直接走sdk
            if (userData.getIs_bind_phone() == 0) {
                //未绑定手机,绑定弹窗
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //打开登录框
                        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                        intent.putExtra("isSave", isSave);
                        intent.putExtra("loginType", "bind");
                        activity.startActivity(intent);
                    }
                }, 100);
            } else if (userData.getIs_idcard_check() == 0) {
                //未填写身份证
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //打开登录框
                        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                        intent.putExtra("isSave", isSave);
                        intent.putExtra("loginType", "card");
                        activity.startActivity(intent);
                    }
                }, 100);
            } else {
                callbackCp(activity, userData, isSave);
            }
        } else if (userData.getOpen_bind() == 2) {
            //绑定手机号码
            if (userData.getIs_bind_phone() == 0) {
                //未绑定手机,绑定弹窗
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //打开登录框
                        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                        intent.putExtra("isSave", isSave);
                        intent.putExtra("loginType", "bind");
                        activity.startActivity(intent);
                    }
                }, 100);
            } else {
                callbackCp(activity, userData, isSave);
            }
        } else if (userData.getOpen_bind() == 3) {
            //绑定真实身份证
            if (userData.getIs_idcard_check() == 0) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //打开登录框
                        Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                        intent.putExtra("isSave", isSave);
                        intent.putExtra("loginType", "card");
                        activity.startActivity(intent);
                    }
                }, 100);
            } else {
                callbackCp(activity, userData, isSave);
            }
        } else {
            callbackCp(activity, userData, isSave);
        }
    }

    public void callbackCp(Activity activity, UserData userInfo, boolean isSave) {
        //开启悬浮按钮
        startFloatView(activity);
        // The JSON is built from the global gUser, not from the userInfo parameter; only the toast
        // uses userInfo.
        String result = JsonUtil.getThirdLoginParam(ZwBaseInfo.gUser.getUser_id(), ZwBaseInfo.gUser.getUsername(), ZwBaseInfo.gUser.getAccess_token(), ZwBaseInfo.gUser.getSdk_token());
        ZwSDK.getInstance().onLoginResult(result);
        //显示欢迎提示
        show(activity, userInfo.getUsername());
        if (isSave) {
            Log.e("fenledor", "fenledor login");
            ZwSDK.getInstance().onResult(4, ZwBaseInfo.gUser.getUser_id());
        } else {
            Log.e("fenledor", "fenledor register");
            ZwSDK.getInstance().onResult(39, ZwBaseInfo.gUser.getUser_id());
        }
    }

    /**
     * Reads the same preference that sdkLogout in ZwControlCenter sets to false.
     */
    public boolean isAutoLogin(Context context) {
        return ZwUtils.getStringKeyForBoolValue(context, "fenledor_auto_login");
    }

}
