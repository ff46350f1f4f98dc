/*
 * Connects a game to the Fenledor SDK through one shared instance, routing each operation either
 * to the own-channel controllers (ZwControlCenter, ZwLoginControl) or to the channel user plugin
 * (FenledorUser), depending on the partner id. initSDK stores the activity, builds the app info
 * and starts a device-id lookup. That lookup prefers a cached id, then an OAID, then an id derived
 * from the MediaDrm device unique id, and ends in init, which runs the Baidu init and the server
 * init request. Results from ZwSDK come back through sdkListener, which posts them to the main
 * thread and translates them into ZwInitListener callbacks. Login on other channels first asks the
 * server which login to use, and the answer is kept in status for the login callback.
 */
package com.fenledor.mobile.platform;

import android.app.Activity;
import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKListener;
import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.game.sdk.plugin.FenledorUser;
import com.fenledor.game.sdk.verify.ZwToken;
import com.fenledor.mobile.baidu.BaiduSDK;
import com.fenledor.mobile.base.ZwAppInfo;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwNewVersionDialog;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.api.InitAPI;
import com.fenledor.mobile.net.api.LoginImplAPI;
import com.fenledor.mobile.net.bean.SwitchLoginBean;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.net.entity.InitBean;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.utils.MiitHelper210;
import com.fenledor.mobile.utils.UUIDAppIdsUpdater;
import com.fenledor.mobile.utils.ZwUtils;
import com.fenledor.mobile.utils.Zwsp;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity, listener, install flag and login status that all facade calls share, so
 * callers must use getInstance rather than new.
 */
public class ZwConnectSDK {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ZwConnectSDK mInstance = null;
    /**
     * Set only when initSDK receives a non-null listener; sdkListener forwards every translated
     * result to it.
     */
    private ZwInitListener listener;
    /**
     * Stays 0 until init finds the app not yet active, then becomes 1. It is sent with the init
     * request and to sdkLogin, and when it is 1 initGame skips the forced-update check.
     */
    private int install;
    private Activity activity;
    /**
     * Filled from the switch-login response; 2 selects the channel login, and 1 lets onLoginResult
     * build a token on a non-own channel.
     */
    private int status;

    public static ZwConnectSDK getInstance() {
        if (mInstance == null) {
            mInstance = new ZwConnectSDK();
        }
        return mInstance;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 初始化
     */
    public void initSDK(Activity activity, ZwInitListener listener) {
        Log.e("fenledor", "研发 initSDK");
        Log.e("fenledor", "activity ： " + activity);
        // The activity is stored and setAppInfo starts before the null-listener check, so the
        // device-id lookup and init request begin even when the method returns early.
        this.activity = activity;
        setAppInfo(activity);
        if (listener == null) {
            Log.d("fenledor", "ZwInitListener must be not null.");
            return;
        }
        this.listener = listener;
        // Registered before ZwSDK.init so that results raised during init already reach
        // sdkListener.
        ZwSDK.getInstance().setSDKListener(sdkListener);
        ZwSDK.getInstance().init(activity);
        ZwSDK.getInstance().onCreate();
    }

    /**
     * Bridges ZwSDK callbacks to the game's ZwInitListener; onResult codes are handled on the main
     * thread, while the other callbacks call the listener on whatever thread ZwSDK uses.
     */
    private ZwSDKListener sdkListener = new ZwSDKListener() {
        @Override
        public void onResult(final int code, final String msg) {
            ZwSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Only the listed codes are forwarded; any other code is dropped without a
                    // callback. For example, initGame's onResult(2, ...) becomes onInitResult(2,
                    // msg), and switchLogin's failure code 5 becomes onLoginResult(5, null).
                    switch (code) {
                        case 1:
                            listener.onInitResult(1, msg);
                            break;
                        case 2:
                            listener.onInitResult(2, msg);
                            break;
                        case 5:
                            listener.onLoginResult(5, null);
                            break;
                        case 8:
                            listener.onLogout();
                            break;
                        case 10:
                            listener.onPayResult(10, msg);
                            break;
                        case 11:
                            listener.onPayResult(11, msg);
                            break;
                        case 36:
                            listener.onExitSDK(36, null);
                            break;
                    }
                }
            });
        }

        @Override
        public void onLoginResult(String result) {
            // Handles the own channel, or another channel whose switch-login status was 1; in any
            // other case the result is ignored.
            if (isFenledor() || getStatus() == 1) {
                ZwToken token = new ZwToken();
                try {
                    // Fields are set in order, so a missing key stops parsing partway: if
                    // "sdk_token" is absent, the user id, name and token are set but setZWToken is
                    // skipped.
                    JSONObject jsonObject = new JSONObject(result);
                    token.setUserID(jsonObject.getLong("uid"));
                    token.setUsername(jsonObject.getString("user_name"));
                    token.setToken(jsonObject.getString("access_token"));
                    token.setSdkToken(jsonObject.getString("sdk_token"));
                    ZwSDK.getInstance().setZWToken(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code 4 is reported even when parsing failed, with a partly filled token.
                listener.onLoginResult(4, token);
            }
        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onAuthResult(ZwToken token) {
            Log.d("fenledor", "suc: " + token.isSuc());
            // A failed auth is reported as code 5 with a null token, the same shape as the login
            // failure from onResult.
            if (!token.isSuc()) {
                listener.onLoginResult(5, null);
                return;
            }
            listener.onLoginResult(4, token);
        }
    };

    /**
     * 登录
     */
    public void loginSDK(Activity activity) {
        ZwSDK.getInstance().setContext(activity);
        // On other channels the server is asked first which login to run; the own channel goes
        // straight to ZwLoginControl with the current install flag.
        if (!isFenledor()) {
            switchLogin(activity);
        } else {
            ZwLoginControl.getInstance().sdkLogin(activity, install);
        }
    }

    /**
     * 注销账号
     */
    public void logout(final Activity activity) {
        // Like the calls below, this posts to the main thread and picks FenledorUser on other
        // channels or ZwControlCenter on the own channel.
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFenledor()) {
                    FenledorUser.getInstance().logout();
                } else {
                    ZwControlCenter.getInstance().sdkLogout(activity);
                }
            }
        });
    }

    public void queryAntiAddiction(final Activity activity) {
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFenledor()) {
                    FenledorUser.getInstance().queryProducts();
                } else {
                    ZwControlCenter.getInstance().queryAntiAddiction(activity);
                }
            }
        });
    }

    /**
     * 提交扩展数据 提交游戏角色信息
     */
    public void submitExtraData(final ZwUserExtraData data) {
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFenledor()) {
                    FenledorUser.getInstance().submitExtraData(data);
                } else {
                    ZwControlCenter.getInstance().submitExtraData(data);
                }
            }
        });
    }


    /**
     * 退出
     */
    public void exitSDK(final Activity activity) {
        Log.e("fenledor", "研发 exit");
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFenledor()) {
                    Log.e("fenledor", "渠道 exit");
                    FenledorUser.getInstance().exit();
                } else {
                    ZwControlCenter.getInstance().sdkExit(activity);
                }
            }
        });
    }

    public void pay(final Activity activity, final ZwPayParams params) {
        // The context is set right away, before the posted payment step runs.
        ZwSDK.getInstance().setContext(activity);
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Both branches go through ZwControlCenter: sdkAuthPay on other channels, sdkPay
                // on the own channel.
                if (!isFenledor()) {
                    ZwControlCenter.getInstance().sdkAuthPay(activity, params);
                } else {
                    ZwControlCenter.getInstance().sdkPay(activity, params);
                }
            }
        });
    }

    private void setAppInfo(final Activity activity) {
        // Game id and partner id come from manifest metadata; the package falls back to ZwSDK's
        // sub channel when the "zw_game_pkg" metadata is empty.
        String pkg = ZwUtils.getStringFromMetaData(activity, "zw_game_pkg");

        ZwAppInfo appInfo = new ZwAppInfo();
        appInfo.setCtx(activity);
        appInfo.setGame_id(ZwSDKTools.getMetaData(activity, "zw_game_id"));
        if (TextUtils.isEmpty(pkg)) {
            appInfo.setGame_pkg(ZwSDK.getInstance().getSubChannel());
        } else {
            appInfo.setGame_pkg(pkg);
        }
        appInfo.setPartner_id(ZwSDKTools.getMetaData(activity, "zw_partner_id"));
        appInfo.setAd_mark(ZwSDK.getInstance().getMarkID());
        ZwControlCenter.getInstance().intTal(appInfo);
        // From Android 10 (Q) the OAID is fetched asynchronously and init runs from the callback;
        // on older versions init runs at once with an empty id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MiitHelper210 miitHelper = new MiitHelper210(new UUIDAppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String oaid) {
                    Log.e("fenledor", "oaid: " + oaid);
                    if (!TextUtils.isEmpty(oaid)) {
                        // The cache key joins ZwBaseInfo.gGame_pkg with a fixed suffix. While the
                        // stored value is still "_default_", a fresh id is worked out; otherwise
                        // the cached id is reused.
                        if (Zwsp.GetString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid").equals("_default_")) {
                            // For the two placeholder OAID forms checked here (dashed and
                            // undashed), the OAID is replaced by an id built from the DRM device
                            // unique id.
                            if (oaid.equals("00000000-0000-0000-0000-000000000000")) {
                                Log.e("fenledor", "HUAWEI要生成UUID");
                                // The DRM scheme UUID is built from two fixed longs. The first 16
                                // bytes of the device id are read as two big-endian longs into a
                                // UUID, and "zw" is put in front; the 36-character UUID text
                                // becomes a 38-character id.
                                UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
                                MediaDrm wvDrm = null;
                                try {
                                    wvDrm = new MediaDrm(widevineUuid);
                                    byte[] widevineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                                    wvDrm.release();
                                    ByteBuffer buffer = ByteBuffer.wrap(widevineId);
                                    long fistLong = buffer.getLong();
                                    long secondLong = buffer.getLong();
                                    UUID uuid = new UUID(fistLong, secondLong);
                                    String zwuuid = "zw" + uuid.toString();
                                    Log.e("fenledor", "uuid：" + zwuuid);
                                    // init runs whether or not the cache write succeeds; a failed
                                    // write also sends a report to the server.
                                    if (Zwsp.AddString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid", zwuuid)) {
                                        init(activity, zwuuid);
                                        Log.e("fenledor", "缓存生成的UUID 成功");
                                    } else {
                                        init(activity, zwuuid);
                                        InitAPI.crashCacheUUIDLog(activity, "uuid Cache failed：", new ZwHttpCallback<BaseResponse>() {
                                            @Override
                                            public void onSuccess(BaseResponse data) {
                                                Log.e("fenledor", "code" + data.getCode());
                                            }

                                            @Override
                                            public void onFailed(String msg) {
                                                Log.e("fenledor", "code" + msg);
                                            }
                                        });
                                    }
                                } catch (UnsupportedSchemeException e) {
                                    e.printStackTrace();
                                    // When the DRM scheme is unsupported, init runs with an empty
                                    // id and nothing is cached.
                                    init(activity, "");
                                }
                            } else if (oaid.equals("00000000000000000000000000000000")) {
                                Log.e("fenledor", "MEiZU要生成UUID");
                                UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
                                MediaDrm wvDrm = null;
                                try {
                                    wvDrm = new MediaDrm(widevineUuid);
                                    byte[] widevineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                                    wvDrm.release();
                                    ByteBuffer buffer = ByteBuffer.wrap(widevineId);
                                    long fistLong = buffer.getLong();
                                    long secondLong = buffer.getLong();
                                    UUID uuid = new UUID(fistLong, secondLong);
                                    String zwuuid = "zw" + uuid.toString();
                                    Log.e("fenledor", "uuid：" + zwuuid);
                                    if (Zwsp.AddString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid", zwuuid)) {
                                        init(activity, zwuuid);
                                        Log.e("fenledor", "缓存生成的UUID 成功");
                                    } else {
                                        init(activity, zwuuid);
                                        InitAPI.crashCacheUUIDLog(activity, "uuid Cache failed：", new ZwHttpCallback<BaseResponse>() {
                                            @Override
                                            public void onSuccess(BaseResponse data) {
                                                Log.e("fenledor", "code" + data.getCode());
                                            }

                                            @Override
                                            public void onFailed(String msg) {
                                                Log.e("fenledor", "code" + msg);
                                            }
                                        });
                                    }
                                } catch (UnsupportedSchemeException e) {
                                    e.printStackTrace();
                                    init(activity, "");
                                }
                            } else {
                                // After a successful cache write, init reads the value back from
                                // the cache, so it gets exactly what was stored.
                                if (Zwsp.AddString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid", oaid)) {
                                    init(activity, Zwsp.GetString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid"));
                                    Log.e("fenledor", "缓存OAID 成功");
                                } else {
                                    init(activity, oaid);
                                    InitAPI.crashCacheOAIDLog(activity, "oaid Cache failed：", new ZwHttpCallback<BaseResponse>() {
                                        @Override
                                        public void onSuccess(BaseResponse data) {
                                            Log.e("fenledor", "code" + data.getCode());
                                        }

                                        @Override
                                        public void onFailed(String msg) {
                                            Log.e("fenledor", "code" + msg);
                                        }
                                    });
                                }

                            }
                        } else {
                            // A cached id takes priority over the OAID just received, which keeps
                            // the id the same from launch to launch.
                            init(activity, Zwsp.GetString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid"));
                            Log.e("fenledor", "缓存oaid/uuid：" + Zwsp.GetString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid"));
                        }
                    } else {
                        // An empty OAID falls back to the cached value, with "" as the default,
                        // and the miss is reported to the server.
                        init(activity, Zwsp.GetString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid", ""));
                        InitAPI.crashNotGetOAIDLog(activity, "oaid can't get：" + oaid, new ZwHttpCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse data) {
                                Log.e("fenledor", "code" + data.getCode());
                            }

                            @Override
                            public void onFailed(String msg) {
                                Log.e("fenledor", "code" + msg);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    Log.e("fenledor", "errorCode: " + errorCode + " msg：" + msg);
                    // Every code other than 1008616 falls back to setZwUUID, which calls init. For
                    // 1008616 neither runs on this path; only the failure report is sent.
                    if (errorCode != 1008616) {
                        setZwUUID(activity);
                    }
                    InitAPI.crashOAIDLog(activity, "oaid get failed：" + errorCode, new ZwHttpCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse data) {
                            Log.e("fenledor", "code" + data.getCode());
                        }

                        @Override
                        public void onFailed(String msg) {
                            Log.e("fenledor", "code" + msg);
                        }
                    });
                }
            });
            miitHelper.getDeviceIds(activity);
        } else {
            init(activity, "");
        }
    }

    /**
     * Uses the same derivation as the branches above, but init runs before the cache write, and a
     * failed write is only reported.
     */
    private void setZwUUID(Activity activity) {
        UUID widevineUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
        MediaDrm wvDrm = null;
        try {
            wvDrm = new MediaDrm(widevineUuid);
            byte[] widevineId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            wvDrm.release();
            ByteBuffer buffer = ByteBuffer.wrap(widevineId);
            long fistLong = buffer.getLong();
            long secondLong = buffer.getLong();
            UUID uuid = new UUID(fistLong, secondLong);
            String zwuuid = "zw" + uuid.toString();
            init(activity, zwuuid);
            Log.e("fenledor", "uuid：" + zwuuid);
            if (Zwsp.AddString(activity, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid", zwuuid)) {
                Log.e("fenledor", "缓存生成的UUID 成功");
            } else {
                InitAPI.crashCacheUUIDLog(activity, "uuid Cache failed：", new ZwHttpCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse data) {
                        Log.e("fenledor", "code" + data.getCode());
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.e("fenledor", "code" + msg);
                    }
                });
            }
        } catch (UnsupportedSchemeException e1) {
            e1.printStackTrace();
            init(activity, "");
        }
    }


    /**
     * 是否为纵玩自有渠道（partner id 为空时按 162 处理）
     */
    public boolean isFenledor() {
        // An empty partner id is written back into the global ZwBaseInfo as "162", so later reads
        // anywhere see "162".
        if (TextUtils.isEmpty(ZwBaseInfo.gPartner_id)) {
            ZwBaseInfo.gPartner_id = "162";
        }
        // True only for partner ids "168" and "162".
        return ZwBaseInfo.gPartner_id.equals("168") || ZwBaseInfo.gPartner_id.equals("162");
    }

    /**
     * Called once per device-id path with the resolved id, which may be "", and passes it to
     * BaiduSDK before the server init.
     */
    public void init(Activity activity, String oaid) {
        // 百度init
        BaiduSDK.getInstance().initSDK(activity, oaid);
        // install is only ever raised to 1 here and never reset, so once the app is seen as not
        // active it stays 1 for this instance.
        if (!ZwControlCenter.getInstance().isActive(activity)) {
            // 第一次安装
            install = 1;
        }
        initGame(activity);
    }

    private void initGame(final Activity activity) {
        // The HTTP result becomes ZwSDK.onResult code 1 or 2, which sdkListener turns into
        // onInitResult.
        InitAPI.initSDK(activity, install, new ZwHttpCallback<InitBean>() {
            @Override
            public void onSuccess(InitBean data) {
                if (data != null) {
                    if (data.getCode() == 200) {
                        // On the first install, the forced-update check is skipped and init
                        // succeeds at once.
                        if (install == 1) {
                            ZwSDK.getInstance().setInitData(data);
                            // The init data and the activation flag are saved before success is
                            // reported, so listeners called by onResult already see them.
                            ZwUtils.setSharePreferences(activity, "fenledor_activate", true);
                            ZwSDK.getInstance().onResult(1, "fenledor sdk init success");
                        } else {
                            Log.e("fenledor", "版本号: " + ZwUtils.getVersionCode(activity));
                            // A force_update_version of 0 turns the check off. Otherwise a value
                            // above the app's version code shows the update dialog and reports no
                            // init result; for example, 12 against version code 10 shows the
                            // dialog.
                            if (data.getData().getForce_update_version() != 0 && data.getData().getForce_update_version() > ZwUtils.getVersionCode(activity)) {
                                ZwNewVersionDialog.showDialog(activity, data.getData().getForce_update_url());
                            } else {
                                ZwSDK.getInstance().setInitData(data);
                                ZwUtils.setSharePreferences(activity, "fenledor_activate", true);
                                ZwSDK.getInstance().onResult(1, "fenledor sdk init success");
                            }
                        }
                    } else {
                        // A non-200 code and a null body both end as code 2; only the null body
                        // also shows a toast.
                        ZwSDK.getInstance().onResult(2, "fenledor sdk init fail");
                    }
                } else {
                    ToastUtil.showShort(activity, "初始化失败！DataNull");
                    ZwSDK.getInstance().onResult(2, "fenledor sdk init fail");
                }
            }

            @Override
            public void onFailed(String msg) {
                ToastUtil.showShort(activity, "初始化失败！" + msg);
                ZwSDK.getInstance().onResult(2, "fenledor sdk init fail");
            }
        });
    }

    /**
     * Delegates to ZwUtils with the given context.
     */
    public int getTargetSdkVersion(Context context) {
        return ZwUtils.getTargetSdkVersion(context);
    }

    private void switchLogin(final Activity activity) {
        // The server decides which login a non-own channel uses.
        LoginImplAPI.switchLogin(new ZwHttpCallback<SwitchLoginBean>() {
            @Override
            public void onSuccess(SwitchLoginBean data) {
                if (data.getCode() == 200) {
                    // status is stored before the branch so that onLoginResult later sees the
                    // value that chose the login path.
                    setStatus(data.getData().getStatus());
                    if (data.getData().getStatus() == 2) {
                        // 渠道登录
                        FenledorUser.getInstance().login();
                    } else {
                        // Any status other than 2 falls back to the own-channel login with the
                        // current install flag.
                        ZwLoginControl.getInstance().sdkLogin(activity, install);
                    }
                } else {
                    // A non-200 reply goes through the same failure path, so the game gets
                    // onLoginResult(5, null) carrying the message "code " plus the server code.
                    onFailed("code " + data.getCode());
                }
            }

            @Override
            public void onFailed(String msg) {
                ZwSDK.getInstance().onResult(5, msg);
            }
        });
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
