/*
 * Sends one encrypted trace log to the server's message/logs endpoint. log first refreshes the
 * game id, package, partner id and ad mark in ZwBaseInfo, then starts from BaseHasMap's base
 * parameters. It adds the caller's log_data and event plus user and role fields, AES-encrypts the
 * URL-style parameter string and posts it Base64-encoded, reporting through the given callback.
 */
package com.fenledor.mobile.baidu;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.net.utils.ZwHttpUtil;
import com.fenledor.mobile.platform.ZwControlCenter;
import com.fenledor.mobile.utils.AESCBCUtils;

import java.util.SortedMap;

public class LogAPI {

    public static <T>void log(Context context, String log_data, String event, String event_id, ZwHttpCallback<T> zwHttpCallback) {


        // These globals are rewritten on every call, before the base parameters are built.
        ZwBaseInfo.gGame_id = ZwSDKTools.getMetaData(context, "zw_game_id");
        ZwBaseInfo.gGame_pkg = ZwSDKTools.getMetaData(context, "zw_game_pkg");
        ZwBaseInfo.gPartner_id = ZwSDKTools.getMetaData(context, "zw_partner_id");
        ZwBaseInfo.gAd_mark = ZwSDK.getInstance().getMarkID();

        // A SortedMap, so the keys iterate in sorted order when asUrlParams joins them.
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(context);

        params.put("log_data", log_data);
        params.put("logtype", "trace");//log_type
        // The event name gets a prefix: "register" becomes "baidulog_register" and "pay" becomes
        // "baidulog_pay".
        params.put("event", "baidulog" + "_"+event);//事件id
        // Without a token, user_id and username fall back to the string "0"; the role fields below
        // do the same when no extra data is held.
        if(ZwSDK.getInstance().getZWToken() != null){
            params.put("user_id",String.valueOf(ZwSDK.getInstance().getZWToken().getUserID()));
            params.put("username",ZwSDK.getInstance().getZWToken().getUsername());
        }else{
            params.put("user_id","0");
            params.put("username","0");
        }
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

        String paramsString = AESCBCUtils.asUrlParams(params);
        Log.e("fenledor", "params: " + params.keySet());
        String encrypted = AESCBCUtils.getInstance().encrypt(paramsString);
        // When encrypt returns null, no request is sent and a toast is shown instead, so the
        // callback is never invoked.
        if (encrypted != null) {
            // Newlines are stripped from the ciphertext, which is then Base64-encoded again with
            // NO_WRAP and URL_SAFE, so the body has no line breaks and uses - and _ in place of +
            // and /.
            encrypted = encrypted.replace("\n", "");
            String body = Base64.encodeToString(encrypted.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);

            ZwHttpUtil.getInstance().postText("message/logs", body, zwHttpCallback);
        } else {
            ToastUtil.showLong(context, "请求网络失败，-202");
        }
    }
}
