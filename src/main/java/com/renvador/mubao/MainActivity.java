/*
 * Hosts the game page in a native player view and bridges it to the ZwPlatform login and payment
 * SDK and to a rewarded-ad controller. onCreate calls initGame, which checks for GL ES 2.0,
 * configures the player, reads preloadPath and version from the launching intent, registers the
 * diagnostic interfaces, loads the page, and then lets enterGame register the game's named JS
 * events. JS sends JSON strings, which the handlers parse and hand to ZwPlatform or the ad
 * classes. Results go back to JS through callExternalInterface under Java2Js_* or
 * TTRewardVideoAd-js. The SDK is initialised only after JS reports that loading is done, and login
 * starts only after a successful init.
 */
package com.renvador.mubao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.game.sdk.verify.ZwToken;
import com.fenledor.mobile.platform.ZwInitListener;
import com.fenledor.mobile.platform.ZwPlatform;

import net.sf.json.JSONObject;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

import galveria.Ads.PangleController;
import galveria.Ads.PangleId;
import galveria.Ads.PangleRewardAd;

public class MainActivity extends Activity {
    private static final String _TAG = "[一念剑仙][android]";
    private final String TAG = "MainActivity";
    TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);

    private EgretNativeAndroid nativeAndroid;
    /**
     * Public static handle to the most recently created instance, assigned in onCreate before
     * initGame runs, so other classes can reach the running activity.
     */
    public static MainActivity mainIns;

    /**
     * Version extra from the launching intent, null when the extra is absent, and returned to JS
     * by the Js2Java_loaded handler.
     */
    private String version;

    private static View MainViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainIns = this;
        initGame();
    }

    /**
     * Order matters here: config fields and external interfaces are set before initialize loads
     * the page, and the root layout is shown only after initialize succeeds. Either early return
     * leaves the activity with no content view.
     */
    private void initGame(){
        nativeAndroid = new EgretNativeAndroid(this);

        /**
         * 检查设备是否支持 OpenGL ES 2.0
         * Check that the device supports OpenGL ES 2.0.
         */
        if (nativeAndroid.checkGlEsVersion()) {
        } else {
            // nativeAndroid is already assigned at this point, so onPause and onResume still call
            // into it after this return.
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 配置启动项然后初始化
         * Config launch items then initialize.
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, and that null is passed on unchanged as
        // preloadPath and later as the version sent to JS.
        String preloadPath = intent.getStringExtra("preloadPath");
        version = intent.getStringExtra("version");
        Log.d(_TAG, "##########################preloadPath =" + preloadPath);
        Log.d(_TAG, "##########################version =" + version);

        nativeAndroid.config.preloadPath = preloadPath;
        /**
         * 注册外部接口
         * Register external interface.
         */
        setExternalInterfaces();

        String url = "https://tool.egret-labs.org/Weiduan/game/index.html";
        if (!nativeAndroid.initialize(url)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        setContentView(nativeAndroid.getRootFrameLayout());
        enterGame();

    }
    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key skips the default handling that would finish the
        // activity. All other keys keep the framework behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * sendToNative echoes the message back under sendToJS with a prefix, so "hi" returns as "Get
     * message: hi". The three @ names only log what the player reports.
     */
    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("MainActivity", "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("MainActivity", "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("MainActivity", "Get @onError: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e("MainActivity", "Get @onJSError: " + message);
            }
        });
    }

    /**
     * Runs only after a successful initialize and adds the game-specific handlers from initJSEvent
     * on top of the diagnostic ones.
     */
    private void enterGame() {
        setExternalInterfaces();
        initJSEvent();
    }

    protected void chongzhi(String data){

    }

    //需要使用js发来的事件，就在这里注册并实现函数
    public void initJSEvent(){

        //-------------- 游戏loading完成 ---------------
        //  js2java  '游戏loading完成'
        //  java2js  版本号
        nativeAndroid.setExternalInterface("Js2Java_loaded", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){

                Log.d(_TAG, "游戏loading完成。 初始化sdk");
                Log.d(_TAG, "游戏loading完成。 初始化sdk 视频广告信息"+message);

                // The message must be JSON with appName, appId and rewardVideo_CodeId. getString
                // throws when a key is missing, and in that case neither the SDK init nor the
                // version reply takes place.
                JSONObject json = JSONObject.fromObject(message);

                // These are stored in PangleId's static fields before zy_initSDK runs, and the
                // success path of zy_initSDK initialises the ad controller.
                PangleId.appName = json.getString("appName");
                PangleId.appId = json.getString("appId");
                PangleId.rewardVideo_CodeId = json.getString("rewardVideo_CodeId");

                ZwPlatform.getInstance().zwSetScreenOrientation(2);
                zy_initSDK();

                // Replies with {"version": v}, where v is the intent extra read in initGame.
                JSONObject versionJson = new JSONObject();
                versionJson.put("version",version);
                nativeAndroid.callExternalInterface("Java2Js_version", versionJson.toString());
            }
        });

        //-------------- 播放广告视频 ---------------
        //-------------- 播放广告视频 ---------------
        //-------------- 播放广告视频 ---------------
        //  js2java  '播放视频'
        nativeAndroid.setExternalInterface("Js2Java_playVideo", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                // Uses request code 1. VideoActivity finishes with RESULT_OK when playback
                // completes, and onActivityResult here only forwards to super.
                startActivityForResult(new Intent(MainActivity.this, VideoActivity.class), 1);
                Log.d(_TAG, "js 给我发消息了 8888. ");
            }
        });

        //-------------- 创角 ---------------
        //-------------- 创角 ---------------
        //-------------- 创角 ---------------
        nativeAndroid.setExternalInterface("Js2Java_CreateRole", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.d(_TAG, "创角" + message);
                // The three role handlers differ only in the dataType they pass to submitData:
                // createrole, entergame or levelup.
                submitData("createrole", message);
            }
        });

        //-------------- 点击登陆 ---------------
        //-------------- 点击登陆 ---------------
        //-------------- 点击登陆 ---------------
        //  js2java  '进入游戏'
        nativeAndroid.setExternalInterface("Js2Java_EnterGame", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.d(_TAG, "进入游戏" + message);
                submitData("entergame", message);
            }
        });

        //-------------- 升级 ---------------
        //-------------- 升级 ---------------
        //-------------- 升级 ---------------
        nativeAndroid.setExternalInterface("Js2Java_upLV", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.d(_TAG, "升级" + message);
                submitData("levelup", message);
            }
        });

        //-------------- 激励视频 ---------------
        //-------------- 激励视频 ---------------
        //-------------- 激励视频 ---------------
        nativeAndroid.setExternalInterface("TTRewardVideoAd", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.d(_TAG, "视频广告信息"+message);
                JSONObject json = JSONObject.fromObject(message);
                // Overwrites the code id set by Js2Java_loaded, so each show uses the id from the
                // latest message. A missing key throws before the ad is shown.
                PangleId.rewardVideo_CodeId = json.getString("rewardVideo_CodeId");

                PangleRewardAd.getInstance().showPangleRewardAd(MainActivity.this);

            }
        });

        //-------------- 充值 ---------------
        //-------------- 充值 ---------------
        //-------------- 充值 ---------------
        nativeAndroid.setExternalInterface("toJava_chongzhi", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message){
                Log.d(_TAG, "jsto 充值信息：" + message);

                // The payment JSON is forwarded as received, and parsing and conversion happen in
                // zy_pay.
                zy_pay(message);
            }
        });


    }


    //---------------------------- sdk -------------------------
    //---------------------------- sdk -------------------------
    //---------------------------- sdk -------------------------

    /**
     * 提交角色数据
     *
     * dataType 需要同步的角色信息类型：createrole / entergame / levelup
     */
    private void submitData(String dataType,String data){

        // fromObject throws on text that is not a JSON object, so a malformed message from JS
        // stops here before anything is submitted.
        JSONObject roleJson = JSONObject.fromObject(data);

        String roleId = roleJson.getString("id");
        String roleName = roleJson.getString("name");
        String roleLevel = roleJson.getString("lv");
        String serId = roleJson.getString("serId");
        String serName = roleJson.getString("serName");
        // 读取但不上报，字段缺失时同样会抛出异常
        roleJson.getString("vipLv");
        roleJson.getString("bangpai");

        // Only the server and the role id, name and level come from the message. Money, vip,
        // gender, power, party and profession below are fixed values, and the create time is the
        // moment of this call.
        ZwUserExtraData extraData = new ZwUserExtraData();
        extraData.setDataType(dataType);
        extraData.setServerID(serId);
        extraData.setServerName(serName);
        extraData.setRoleID(roleId);
        extraData.setRoleName(roleName);
        extraData.setRoleLevel(roleLevel);
        extraData.setMoneyNum(1); // 金钱总数
        extraData.setRoleCreateTime(System.currentTimeMillis());

        extraData.setVip("1");
        extraData.setRoleGender(0);
        extraData.setPower("18000");
        extraData.setPartyID("1");
        extraData.setPartyName("工会名称");
        extraData.setPartyMasterID("公会会长ID");
        extraData.setPartyMasterName("公会会长名称");
        extraData.setProfessionID("12");
        extraData.setProfessionName("战士");

        ZwPlatform.getInstance().submitExtraData(extraData);
    }

    public void loginSuccess(String json) {
        Log.i(_TAG, "loginSuccess ===> ");
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();

        // onLoginResult passes the {uid, session_id, data} object it builds from the SDK token,
        // and it is forwarded unchanged.
        nativeAndroid.callExternalInterface("Java2Js_EnterGameOk", json);
    }

    public void loginFail(String json) {
        Log.i(_TAG, "loginFail ===> " + json);
        Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
        // onLoginResult code 5 passes {"msg": "登录失败"}.
        nativeAndroid.callExternalInterface("Java2Js_EnterGameFail", json);
    }
    /**
     * Sends the ad event name back to JS as {"event": event}.
     */
    public void videoAdAward(String event){
        JSONObject json = new JSONObject();
        json.put("event",event);
        nativeAndroid.callExternalInterface("TTRewardVideoAd-js", json.toString());
    }
    /**
     * Sends the same JS notification as videoAdAward and then shows mes as a toast.
     */
    public void __videoAdAward(String event, String mes){

        videoAdAward(event);
        Toast.makeText(this, mes, Toast.LENGTH_SHORT).show();
    }

    /** 初始化SDK */
    private void zy_initSDK() {
        // The SDK reports plain int codes: init uses 1 for success and 2 for failure, login uses 4
        // and 5, and pay uses 10 and 11. Any other init code reaches only the final log, and other
        // login or pay codes do nothing.
        ZwPlatform.getInstance().init(this, new ZwInitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                if (code == 1) {
                    // 初始化成功回调
                    Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
                    Log.d("zwsdk", msg);

                    // Login and ad-controller setup both happen only on this success path, so a
                    // failed init leaves both untouched.
                    zy_login(); //初始化成功后登录

                    PangleController.getInstance().initPangle(MainActivity.this ,true);
                } else if (code == 2) {
                    // 初始化失败回调
                    Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();
                    Log.d("zwsdk", msg);
                }
                Log.d("TAG", "code: " + code + ",msg: " + msg);
            }

            @Override
            public void onLoginResult(int code, ZwToken token) {
                switch(code) {
                    case 4:
                        // 登录成功回调
                        Log.d("TAG", "code: " + code + ",uid: " + token.getUserID());

                        // Maps the token to the names JS expects: userID becomes uid, sdkToken
                        // becomes session_id and token becomes data.
                        JSONObject json = new JSONObject();
                        json.put("uid", token.getUserID());
                        json.put("session_id",token.getSdkToken());
                        json.put("data",token.getToken());

                        loginSuccess(json.toString());
                        break;
                    case 5:{Log.e("TAG", "登录失败");
                        // 登录失败回调
                        JSONObject failJson = new JSONObject();
                        failJson.put("msg", "登录失败");
                        loginFail(failJson.toString());
                    }
                        break;
                }
            }

            // A logout immediately starts login again, which sends the user back into the SDK
            // login flow.
            @Override
            public void onLogout() {
                // 注销后重新登录
                zy_login();
            }

            @Override
            public void onExitSDK(int code, String msg) {
                // 继续游戏 only dismisses the dialog. 退出游戏 calls the SDK's exitGame, finishes the
                // activity and ends the VM with System.exit(0). setCancelable(true) also lets back
                // or an outside tap dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("游戏退出");
                builder.setMessage("是否退出游戏");
                builder.setCancelable(true);
                builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setNeutralButton("退出游戏",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZwPlatform.getInstance().exitGame(MainActivity.this);
                        //退出游戏
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                });
                builder.show();
            }

            @Override
            public void onPayResult(int code, String msg) {
                // Pay results are only logged, and nothing is sent back to JS from here.
                switch(code) {
                    case 10:
                        Log.d("TAG", "success msg: " + msg);
                        // 充值成功回调
                        break;
                    case 11:
                        Log.d("TAG", "fail msg: " + msg);
                        // 充值失败回调
                        break;
                }
            }
        });
    }

    /** 登录 */
    private void zy_login() {
        ZwPlatform.getInstance().login(this);
    }

    /** 调起支付 */
    private void zy_pay(String json) {
        // Every field is read with getInt or getString, which throw on a missing key. roleLevel is
        // read as a string and parsed, so "12" gives 12 and a non-numeric value throws
        // NumberFormatException.
        JSONObject payJson = JSONObject.fromObject(json);
        ZwPayParams params = new ZwPayParams();
        // Integer division drops the remainder: a price of 600 gives 6, and 650 also gives 6.
        params.setPrice(payJson.getInt("price") / 100);
        params.setRoleId(payJson.getString("roleId"));
        params.setRoleName(payJson.getString("roleName"));
        params.setRoleLevel(Integer.parseInt(payJson.getString("roleLevel")));

        params.setServerId(payJson.getString("serverId"));
        params.setServerName(payJson.getString("serverName"));
        params.setProductId(payJson.getString("productId"));
        params.setProductName(payJson.getString("productName"));
        params.setProductDesc(payJson.getString("productDesc"));
        params.setOrderID(payJson.getString("orderId")); //设置合作商订单号
        params.setExtension(payJson.getString("extraInfo")); //设置合作商自定义透传参数

        ZwPlatform.getInstance().pay(this, params);
    }

    /** 提交角色信息 */
    private void zy_createRole() {
        ZwUserExtraData data = new ZwUserExtraData();
        data.setDataType("createrole");
        data.setServerID("123");
        data.setServerName("测试服");
        data.setRoleID("456");
        data.setRoleName("测试名字");
        data.setRoleLevel("1");
        data.setMoneyNum(3000);
        data.setRoleCreateTime(System.currentTimeMillis());

        data.setVip("1");
        data.setRoleGender(0);
        data.setPower("18000");
        data.setPartyID("1");
        data.setPartyName("工会名称");
        data.setPartyMasterID("公会会长ID");
        data.setPartyMasterName("公会会长名称");
        data.setProfessionID("12");
        data.setProfessionName("战士");

        ZwPlatform.getInstance().submitExtraData(data);
    }
    //---------------------------- sdk -------------------------
    //---------------------------- sdk -------------------------
    //---------------------------- sdk -------------------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 系统申请权限成功的回调（requestPermissions()方法）
        // requestCode: 当前请求的标识码
        // permissions: 请求过的所有权限列表
        // grantResults: 请求回调结果
    }

    private void showCPExitView(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("系统提示");
        builder.setMessage("是否退出游戏？");

        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                nativeAndroid.exitGame();
                MainActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void initSdk() {

    }

    private void loginP8() {

    }



}
