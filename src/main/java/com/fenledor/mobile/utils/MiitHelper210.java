/*
 * Fetches a certificate from the server, installs it into the Mdid SDK, and then starts the SDK to
 * obtain the OAID for a UUIDAppIdsUpdater. getDeviceIds triggers getPem, whose success callback
 * sets the certificate once per instance, sets a 5000 ms global timeout, starts the SDK, and maps
 * its return code to onFailed calls. The identifier itself arrives later through onSupport. If the
 * certificate request fails, the code shows a toast, asks the system to restart the package, and
 * reports -1.
 */
package com.fenledor.mobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.InitAPI;
import com.fenledor.mobile.net.bean.PemBean;
import com.fenledor.mobile.net.utils.ToastUtil;

public class MiitHelper210 implements IIdentifierListener {
    public static final String TAG = "DemoHelper";
    private final UUIDAppIdsUpdater appIdsUpdater;
    // 证书文件名
    public static final String ASSET_FILE_NAME_CERT = "com.example.oaidtest2.cert.pem";
    // 与所用SDK版本对应，不一致时会打印警告
    public static final int HELPER_VERSION_CODE = 20230202;
    // 证书是否已初始化
    private boolean isCertInit = false;
    // 是否开启SDK日志
    public boolean isSDKLogOn = true;
    public MiitHelper210(UUIDAppIdsUpdater appIdsUpdater) {
        int sdk = MdidSdkHelper.SDK_VERSION_CODE;
        // A version mismatch only logs a warning; construction still goes on.
        if (sdk != HELPER_VERSION_CODE) {
            Log.w(TAG, "SDK version not match.");
        }
        this.appIdsUpdater = appIdsUpdater;
    }
    /*
        获取设备标识（仅OAID）。
     */
    public void getDeviceIds(Activity cxt) {
        // Only the OAID flag is true, so VAID and AAID are not requested.
        getPem(cxt, true, false, false);
    }
    /**
     * 从服务端获取证书后初始化证书及SDK
     * @param isGetOAID 是否获取OAID
     * @param isGetVAID 是否获取VAID
     * @param isGetAAID 是否获取AAID
     */
    private void getPem(final Activity cxt, final boolean isGetOAID, final boolean isGetVAID, final boolean isGetAAID) {
        InitAPI.initPem(cxt, new ZwHttpCallback<PemBean>() {
            @Override
            public void onSuccess(PemBean data) {
                if (data == null) {
                    appIdsUpdater.onFailed(-1, "cert data null");
                    return;
                }
                // An empty certificate only shows a toast, and InitCert is still tried with it.
                // data.getData() must be non-null, or this line throws.
                if (TextUtils.isEmpty(data.getData().getContent())) {
                    ToastUtil.showShort(cxt, "Certificate is empty, please check!");
                }
                // isCertInit lives on the instance, so a successful InitCert runs once per helper;
                // a failed one is tried again on the next call.
                if (!isCertInit) {
                    // Catching Error keeps an Error raised inside the SDK from escaping the
                    // callback; the step then counts as not done.
                    try {
                        isCertInit = MdidSdkHelper.InitCert(cxt, data.getData().getContent());
                    } catch (Error error) {
                        error.printStackTrace();
                    }
                    if (!isCertInit) {
                        Log.w(TAG, "getDeviceIds: cert init failed");
                    }
                }
                // errorCode stays 0 if InitSdk throws an Error, and 0 falls through to the
                // unknown-code branch.
                int errorCode = 0;
                try {
                    MdidSdkHelper.setGlobalTimeout(5000);
                } catch (Error error) {
                    error.printStackTrace();
                }
                try {
                    errorCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, isGetOAID, isGetVAID, isGetAAID, MiitHelper210.this);
                } catch (Error error) {
                    error.printStackTrace();
                }
                IdSupplierImpl supplier = new IdSupplierImpl();
                // The mapping follows the log texts. Failure codes go to onFailed with a message.
                // The async and sync-ok codes only log, since the ids come through onSupport.
                // Unknown codes only log, so the updater hears nothing for them.
                if (errorCode == 1008616) {
                    Log.w(TAG, "cert not init or check not pass");
                    appIdsUpdater.onFailed(1008616, "cert not init or check not pass");
                } else if (errorCode == 1008612) {
                    Log.w(TAG, "device not supported");
                    appIdsUpdater.onFailed(1008612, "device not supported");
                } else if (errorCode == 1008613) {
                    Log.w(TAG, "failed to load config file");
                    appIdsUpdater.onFailed(1008613, "failed to load config file");
                } else if (errorCode == 1008611) {
                    Log.w(TAG, "manufacturer not supported");
                    appIdsUpdater.onFailed(1008611, "manufacturer not supported");
                } else if (errorCode == 1008615) {
                    Log.w(TAG, "sdk call error");
                    appIdsUpdater.onFailed(1008615, "sdk call error");
                } else if (errorCode == 1008614) {
                    Log.i(TAG, "result delay (async)");
                } else if (errorCode == 1008610) {
                    Log.i(TAG, "result ok (sync)");
                } else {
                    Log.w(TAG, "getDeviceIds: unknown code: " + errorCode);
                }
            }

            @Override
            public void onFailed(String msg) {
                // The updater is still told about the failure after the restart request, with code
                // -1 and the server message.
                ToastUtil.showLong(cxt, "初始化失败，正在重启APP(Server OnFailed)");
                ActivityManager manager = (ActivityManager)cxt.getSystemService(Context.ACTIVITY_SERVICE);
                manager.restartPackage(cxt.getPackageName());
                appIdsUpdater.onFailed(-1, msg);
            }
        });
    }
    @Override
    public void onSupport(IdSupplier idSupplier) {
        // Both null checks return without telling the updater anything, so the caller gets neither
        // an id nor a failure.
        if (idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }
        if (appIdsUpdater == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }
        // 获取接口是否开启
        boolean isSupported = idSupplier.isSupported();
        // 用户是否限制获取OAID
        boolean isLimited = idSupplier.isLimited();
        // 获取OAID
        String oaid = idSupplier.getOAID();
        StringBuilder ids = new StringBuilder();
        ids.append("support: ").append(isSupported ? "true" : "false").append("\n");
        ids.append("limit: ").append(isLimited ? "true" : "false").append("\n");
        ids.append("OAID: ").append(oaid).append("\n");
        Log.d(TAG, "onSupport: ids: \n" + ids.toString());
        appIdsUpdater.OnIdsAvalid(oaid);
    }
}
