/*
 * Routes the SDK's logout, exit, setup, screen orientation, role-data upload and payment calls
 * through one lazily created singleton. Setup and orientation write into static fields of
 * ZwBaseInfo, which other classes read later. A payment first shows a loading dialog and requests
 * an order from the server. On success it keeps the order and the pay params on the singleton,
 * where the getters expose them, then hands off to either the web pay activity or the pay plugin.
 * Results go back to the game through ZwSDK.onResult as a numeric code plus a message.
 */
package com.fenledor.mobile.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.game.sdk.plugin.FenledorPay;
import com.fenledor.mobile.activity.ZwWebPayActivity;
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwAppInfo;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwLoadingDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.api.PayImplApi;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.entity.ZwOrder;
import com.fenledor.mobile.net.entity.ZwOrderBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.utils.HandlerThreadUtils;
import com.fenledor.mobile.utils.ZwUtils;

public class ZwControlCenter {

    /**
     * Holds the order from the latest successful pay or auth-pay response; it is null until then,
     * and logout does not clear it.
     */
    private ZwOrder order;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ZwControlCenter instance;

    /**
     * Set at the start of each pay call, before the order request, so it holds the latest attempt
     * even when that request fails.
     */
    private ZwPayParams payParams;

    /**
     * Set by submitExtraData before its upload, so it holds the latest role data whether or not
     * the upload succeeds.
     */
    private ZwUserExtraData extraData;

    public static ZwControlCenter getInstance() {
        if (instance == null) {
            instance = new ZwControlCenter();
        }
        return instance;
    }

    public ZwOrder getOrder() {
        return order;
    }

    public ZwPayParams getPayParams() {
        return payParams;
    }

    public ZwUserExtraData getUserExtraData() {
        return extraData;
    }

    /**
     * Clears the cached token first, then removes the float menu. Setting the auto-login flag to
     * false makes ZwLoginControl.isAutoLogin return false, so the next sdkLogin opens command
     * login instead of auto login.
     */
    public void sdkLogout(Activity activity) {
        setUserInfoNull();
        //关闭悬浮按钮 logo
        ZwLoginControl.getInstance().stopFloatView();
        //关闭自动登录
        ZwUtils.setSharePreferences(activity, "fenledor_auto_login", false);
        //用户登出
        ZwSDK.getInstance().onResult(8, "logout success");
        //清空倒计时面板
        HandlerThreadUtils.getInstance().removeCallbacks();
    }

    public void sdkExit(Activity activity) {
        ZwSDK.getInstance().onResult(36, "exit success");
    }

    /**
     * Copies the app info into static globals. The VIP link built in ZwLoginControl reads gGame_id
     * and gGame_pkg from these fields, so they hold null until this runs.
     */
    public void intTal(ZwAppInfo info) {
        ZwBaseInfo.gContext = info.getCtx();
        ZwBaseInfo.gGame_id = info.getGame_id();
        ZwBaseInfo.gGame_pkg = info.getGame_pkg();
        ZwBaseInfo.gPartner_id = info.getPartner_id();
        ZwBaseInfo.gAd_mark = info.getAd_mark();
    }

    /**
     * Maps 0 to portrait, 1 to landscape and 3 to sensor landscape. Any other value falls to the
     * default; for example, passing 2 stores SCREEN_ORIENTATION_SENSOR.
     */
    public void setScreenOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case 0:
                //设置竖屏
                ZwBaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 1:
                //设置横屏
                ZwBaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 3:
                //设置重力感应横屏
                ZwBaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            default:
                //设置默认
                ZwBaseInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
        }
    }

    //上报游戏区服 角色信息
    public void submitExtraData(ZwUserExtraData extraData) {
        this.extraData = extraData;
        // The game is notified before the upload starts. The upload result is only logged, and a
        // failure is ignored.
        ZwSDK.getInstance().onResult(42, "sdk submitExtraData");
        LoginImplAPI.submitExtraData(extraData, new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                if (data != null) {
                    Log.d("fenledor", "code: " + data.getCode());
                } else {
                    Log.d("fenledor", "服务器返回失败: ");
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    //普通支付
    public void sdkPay(final Activity activity, final ZwPayParams params) {
        // Only an exact zero price is rejected here. Any other value, including a negative one,
        // goes on to the order request.
        if (params.getPrice() == 0) {
            ToastUtil.showShort(activity, "参数有误，请检查参数！");
            return;
        }
        this.payParams = params;
        ZwLoadingDialog.showDialogForLoading(activity);
        PayImplApi.getOrder(activity, params, new ZwHttpCallback<ZwOrderBean>() {
            @Override
            public void onSuccess(ZwOrderBean data) {
                // The dialog is dismissed first in both callbacks, so it closes whichever branch
                // runs next.
                ZwLoadingDialog.cancelDialogForLoading();
                // The order and its id are stored before openWebPay, because the pay page is opened
                // with no extras.
                if (data.getCode() == 200) {
                    order = data.data;
                    params.setOrderID(data.data.getOrderid());
                    ZwSDK.getInstance().onResult(41, "get order success");
                    openWebPay(activity);
                } else if (data.getCode() == 400) {
                    ToastUtil.showLong(activity, data.getMessage());
                    Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                    intent.putExtra("loginType", "card");
                    activity.startActivity(intent);
                    ZwSDK.getInstance().onResult(11, "get oder fail");
                } else {
                    ZwSDK.getInstance().onResult(11, "get oder fail");
                    ToastUtil.showLong(activity, data.getMessage());
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(activity, msg);
            }
        });
    }

    //授权支付
    public void sdkAuthPay(final Activity activity, final ZwPayParams params) {
        // Unlike sdkPay, there is no price check before the order request.
        this.payParams = params;
        ZwLoadingDialog.showDialogForLoading(activity);
        PayImplApi.getAuthOrder(activity, params, new ZwHttpCallback<ZwOrderBean>() {
            @Override
            public void onSuccess(ZwOrderBean data) {
                ZwLoadingDialog.cancelDialogForLoading();
                if (data.getCode() == 200) {
                    order = data.data;
                    params.setOrderID(data.data.getOrderid());
                    // The server's extension string is written onto the same params object that
                    // the plugin branch passes to pay.
                    params.setExtension(data.data.getExt());
                    ZwSDK.getInstance().onResult(41, "get auth order success");
                    // Pay type 1 goes to the FenledorPay plugin; every other type uses the web pay
                    // page.
                    if (data.data.getPayType() == 1) {
                        FenledorPay.getInstance().pay(params);
                    }else {
                        openWebPay(activity);
                    }
                } else if(data.getCode() == 400){
                    ToastUtil.showLong(activity, data.getMessage());
                    Intent intent = new Intent(activity, ZwSelectLoginActivity.class);
                    intent.putExtra("loginType", "card");
                    activity.startActivity(intent);
                    ZwSDK.getInstance().onResult(11, "get oder fail");
                }else {
                    ToastUtil.showLong(activity, data.getMessage());
                    ZwSDK.getInstance().onResult(11, "get oder fail");
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwLoadingDialog.cancelDialogForLoading();
                ToastUtil.showShort(activity, msg);
            }
        });
    }

    /**
     * Starts the pay activity from the caller's activity with an intent that carries no extras.
     */
    public void openWebPay(Activity activity) {
        Intent intent = new Intent(activity, ZwWebPayActivity.class);
        activity.startActivity(intent);
    }

    public void queryAntiAddiction(Activity activity) {
    }

    /**
     * Reads the stored "fenledor_activate" flag, which none of these methods write.
     */
    public boolean isActive(Context context) {
        return ZwUtils.getStringKeyForBoolValue(context, "fenledor_activate");
    }

    private void setUserInfoNull() {
        // Skipped when no token exists, so logging out before any login only does the other logout
        // steps. Every token field is reset before the user is dropped in ZwSDK.
        if (ZwSDK.getInstance().getZWToken() != null) {
            ZwSDK.getInstance().getZWToken().setExtension(null);
            ZwSDK.getInstance().getZWToken().setSdkUserID(null);
            ZwSDK.getInstance().getZWToken().setSdkUsername(null);
            ZwSDK.getInstance().getZWToken().setToken(null);
            ZwSDK.getInstance().getZWToken().setSuc(false);
            ZwSDK.getInstance().getZWToken().setUserID(0L);
            ZwSDK.getInstance().getZWToken().setUsername(null);
            ZwSDK.getInstance().setUserNull();
        }
    }
}
