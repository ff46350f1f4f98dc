/*
 * Bridges the game SDK's result callbacks to BaiduAction event reporting and to a matching server
 * log. initSDK reads the app id and secret key from manifest meta-data, hands the OAID to
 * BaiduAction and registers a listener on ZwSDK. Later result codes route to the purchase, role
 * and register reporters. The purchase and register paths each log one BaiduAction event and then
 * send a LogAPI request whose log_data is the JSON built by encodeLogResult from the stored
 * fields. One lazily created instance holds that state.
 */
package com.fenledor.mobile.baidu;

import android.content.Context;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;
import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKListenerAdapter;
import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.entity.BaseResponse;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.utils.ZwUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduSDK {

    /**
     * Created on the first getInstance call and reused afterwards; initSDK fills its APPID and
     * APP_SECRET_KEY fields.
     */
    private static BaiduSDK instance;
    private static String TAG = "zwbaidu";
    private String APPID;
    private String APP_SECRET_KEY;
    private int sixCount;

    public static BaiduSDK getInstance() {
        if (instance == null) {
            instance = new BaiduSDK();
        }
        return instance;
    }

    /**
     * 百度 初始化
     * @param context 参数
     */
    public void initSDK(Context context,String oaid){
        // Order matters: the listener registered in init leads to encodeLogResult, which reads the
        // APPID and APP_SECRET_KEY that getParams sets.
        getParams(context);
        init(context,oaid);
    }

    /**
     * 获取参数
     * @param context 参数
     */
    private void getParams(Context context){
        APPID = ZwSDKTools.getMetaData(context, "BAIDU_APP_ID");
        APP_SECRET_KEY = ZwUtils.getStringFromMetaData(context,"BAIDU_APP_SECRET_KEY");
        Log.d("fenledor", "APPID: "+ APPID);
        // Logs only whether the key was found, not the key itself.
        Log.d("fenledor", "APPSecret set: "+(APP_SECRET_KEY != null));
    }

    /**
     *  初始化数据及监听
     * @param context 参数
     */
    private void init(final Context context,String oaid){
        // The OAID is set on BaiduAction before the listener below can log any event.
        BaiduAction.setOaid(oaid);

        Log.d("fenledor", "baidu sdk init");
        // Codes other than 10, 42 and 44 fall through the switch and report nothing.
        ZwSDK.getInstance().setSDKListener(new ZwSDKListenerAdapter(){
            @Override
            public void onResult(int code, String msg) {
                switch (code){
                    case 10:
                        // Code 10 leads to the purchase report, using the pay params held by
                        // ZwControlCenter.
                        uploadBaidu();
                        break;
                    //創建角色 or 升級成功
                    case 42:
                        Log.d("fenledor", "extra data");
                        // The role data comes from ZwControlCenter, not from msg; setUpdateLevel
                        // returns early when it is null.
                        setUpdateLevel(ZwControlCenter.getInstance().getUserExtraData());
                        Log.d("fenledor", "baidu extra data report success");
                        break;
                    //註冊成功
                    case 44:
                        Log.d("fenledor", "register success");
                        // For code 44, msg is passed on as the uid argument.
                        setRegister("register", msg,true);
                        Log.d("fenledor", "baidu register report success");
                        break;
                }
            }
        });
    }

    /**
     * 上传支付
     */
    private void uploadBaidu(){
        Log.d(TAG,"pay success");
        // is_success is always true on this path, since it is reached only from result code 10.
        purchase(ZwControlCenter.getInstance().getPayParams(),true);
        Log.d("fenledor", "baidu pay report success");
    }

    /**
     * 注册
     * @param method 参数
     * @param uid 参数
     */
    private void setRegister(String method , String uid,boolean is_success){
        Log.d("fenledor", "setRegister");
        Log.d("fenledor", "method: " + method);
        Log.d("fenledor", "uid: " + uid);
        // The REGISTER action is logged before the server request, which carries order "0" and
        // price 0.
        BaiduAction.logAction("REGISTER");
        LogAPI.log(ZwSDK.getInstance().getContext(),encodeLogResult(is_success, method, "0", 0),method ,uid,new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                // Only the response code is logged.
                Log.d("TAG", "code: "+data.getCode());
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * 支付
     * @param params 参数
     * @param is_success 参数
     */
    private void purchase(ZwPayParams params, boolean is_success){
        Log.d("fenledor", "purchase: " + is_success);
        Log.d("fenledor", "price: " +params.getPrice());
        JSONObject actionParam = new JSONObject();
        try {
            //price = 分
            actionParam.put("purchase_money", params.getPrice()*100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only printed; the PURCHASE action is still logged with whatever
        // actionParam holds.
        BaiduAction.logAction("PURCHASE",actionParam);
        // The LogAPI report carries the integer price, while the Baidu action carries
        // that value times 100.
        LogAPI.log(ZwSDK.getInstance().getContext(),encodeLogResult(is_success, "pay", params.getOrderID(), params.getPrice()),"pay" ,ZwBaseInfo.gUser.getUser_id(),new ZwHttpCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                Log.d("TAG", "code: "+data.getCode());
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * 上报数据
     * @param data 参数
     */
    private void setUpdateLevel(ZwUserExtraData data){
        Log.d("fenledor", "setUpdateLevel");
        // Returns without reporting when no extra data is held; any data type other than
        // createrole or levelup is likewise ignored.
        if(data == null)return;
        if(data.getDataType().equals("createrole")){
            Log.d("fenledor", "create_gamerole");
            BaiduAction.logAction("CREATE_ROLE");
        }else if(data.getDataType().equals("levelup")){
            Log.d("fenledor", "level_gamerole");
            BaiduAction.logAction("UPGRADE");
        }
    }

    /**
     * Builds the log_data JSON string shared by the register and pay reports, taking appid from
     * APPID and appName from APP_SECRET_KEY. If put throws, the fields already added are kept and
     * the string is still returned.
     */
    private String encodeLogResult(boolean is_success, String type, String order, int price) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("appid", APPID);
            ext.put("appName", APP_SECRET_KEY);
            ext.put("isSuccess", is_success);
            ext.put("type", type);//fixme “register”(注册回调)；"pay"(充值扣费回调)
            ext.put("order", order);//fixme:  注册回调订单号传0
            ext.put("price", price);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext.toString();
    }
}
