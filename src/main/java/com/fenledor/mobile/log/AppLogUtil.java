/*
 * Sends one button-click tracking event to the "message/logs" endpoint. buttonBuriedPoint
 * refreshes the game identifiers held in ZwBaseInfo statics, merges them with the base request
 * fields, and adds user and role fields. It then encrypts the query, Base64-encodes it and posts
 * it through ZwHttpUtil. The remaining instance methods have empty bodies.
 */
package com.fenledor.mobile.log;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.net.utils.ZwHttpUtil;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.utils.AESCBCUtils;

import java.util.SortedMap;

public class AppLogUtil {

    public static <T> void buttonBuriedPoint(Context ctx,String event,final ZwHttpCallback<T> callback) {
        // These static fields are shared across the process and are overwritten on every call,
        // before BaseHasMap.getBaseInfo builds the map; InitAPI.initPem reads the same three
        // fields.
        ZwBaseInfo.gGame_id = ZwSDKTools.getMetaData(ctx, "zw_game_id");
        ZwBaseInfo.gGame_pkg = ZwSDKTools.getMetaData(ctx, "zw_game_pkg");
        ZwBaseInfo.gPartner_id = ZwSDKTools.getMetaData(ctx, "zw_partner_id");
        ZwBaseInfo.gAd_mark = ZwSDK.getInstance().getMarkID();
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ctx);
        // This payload key is "log_data", while the InitAPI crash methods send their payload under
        // "logdata".
        params.put("log_data","buttonBuriedPoint");
        params.put("logtype","trace");
        params.put("event",event);
        // The logged-in user comes from ZwBaseInfo.gUser here, not from the token object that the
        // InitAPI crash methods use; with no user, both fields are sent as the string "0".
        if(ZwBaseInfo.gUser != null){
            params.put("user_id",String.valueOf(ZwBaseInfo.gUser.getUser_id()));
            params.put("username",ZwBaseInfo.gUser.getUsername());
        }else{
            params.put("user_id","0");
            params.put("username","0");

        }
        // getUserExtraData is called once per field; if no role data has been submitted, all four
        // role keys fall back to "0".
        if(ZwControlCenter.getInstance().getUserExtraData() != null){
            params.put("roleid",ZwControlCenter.getInstance().getUserExtraData().getRoleID());
            params.put("rolename",ZwControlCenter.getInstance().getUserExtraData().getRoleName());
            params.put("serverid",ZwControlCenter.getInstance().getUserExtraData().getServerID());
            params.put("server_name",ZwControlCenter.getInstance().getUserExtraData().getServerName());
        }else{
            params.put("roleid","0");
            params.put("rolename","0");
            params.put("serverid","0");
            params.put("server_name","0");
        }
        Log.e("fenledor","params: "+ params.keySet());
        String encrypted = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (encrypted != null) {
            // Newlines are stripped from the ciphertext first, then it is encoded URL-safe with no
            // wrapping, so bytes 0xFB 0xFF become "-_8=" rather than "+/8=".
            String body = Base64.encodeToString(encrypted.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/logs", body, callback);
        }
        else
            ToastUtil.showLong(ctx, "请求网络失败，-202");
    }

    public void init(Activity context){

    }

    public void onResume(Activity context){

    }

    public void onPause(Activity context){

    }

    public void submitExtraData(ZwUserExtraData userExtraData){

    }

    public void pay(){

    }

    public void setRegister(String userId) {

    }

    public void setLogin(String userId) {

    }

    public void getOrder(ZwPayParams payParams) {

    }
}
