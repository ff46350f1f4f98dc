/*
 * Builds request parameters for SDK initialisation and for several kinds of error report, then
 * posts them as encrypted text. Every method follows one pipeline: fill a SortedMap, turn it into
 * a query with AESCBCUtils.asUrlParams, encrypt it, strip newlines, encode the result as URL-safe
 * unwrapped Base64, and pass it to ZwHttpUtil.postText with the caller's callback. initSDK and the
 * five crash methods start from BaseHasMap.getBaseInfo, while initPem sends only three game
 * identifiers. The crash methods also write the shared ZwBaseInfo game fields, and they differ
 * from one another only in the event value they send.
 */
package com.fenledor.mobile.net.api;

import android.app.Activity;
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
import java.util.TreeMap;

public class InitAPI {
    /**
     * Sends the base fields plus an install value to "app/init". The callback is handed only to
     * postText, so if encryption returns null, the user sees a toast and the callback is never
     * passed on.
     */
    public static <T> void initSDK(final Activity context, int screenType, final ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(context);
        // screenType is turned into a string by concatenation, so 1 is sent as "1"; put replaces
        // any install key the base map already holds.
        params.put("install", screenType + "");
        Log.d("fenledor", "params: " + params.toString());
        String encrypted = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (encrypted != null) {
            // Line breaks in the encrypted text are removed before encoding so they do not enter
            // the payload; URL_SAFE turns bytes 0xFB 0xFF into "-_8=" instead of "+/8=", keeping
            // the padding, and NO_WRAP keeps the body on one line.
            String body = Base64.encodeToString(encrypted.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("app/init", body, callback);
        }
        else
            ToastUtil.showLong(context, "请求网络失败，-202");
    }
    /**
     * Unlike the other methods, this one starts from an empty TreeMap and sends only game_id,
     * game_pkg and partner_id to "api/init1". It reads the ZwBaseInfo statics as they stand, so it
     * depends on an earlier assignment; the crash methods and AppLogUtil.buttonBuriedPoint perform
     * such assignments. TreeMap accepts null values, so a null field is put rather than rejected.
     */
    public static <T> void initPem(final Activity context,  final ZwHttpCallback<T> callback) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("game_id", ZwBaseInfo.gGame_id);
        params.put("game_pkg", ZwBaseInfo.gGame_pkg);
        params.put("partner_id", ZwBaseInfo.gPartner_id);
        Log.d("fenledor", "params: " + params.toString());
        String encrypted = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        // When encrypt returns null, no request is made; a long toast with code -202 is shown and
        // the callback is not invoked.
        if (encrypted != null) {
            String body = Base64.encodeToString(encrypted.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("api/init1", body, callback);
        }
        else
            ToastUtil.showLong(context, "请求网络失败，-202");
    }

    /**
     * Order matters here: the ZwBaseInfo game fields and ad mark are assigned before getBaseInfo
     * is called, and they stay in the statics afterwards, where later calls such as initPem read
     * them.
     */
    public static <T> void crashLog(Context ctx,String crashLog,final ZwHttpCallback<T> callback) {
        ZwBaseInfo.gGame_id = ZwSDKTools.getMetaData(ctx, "zw_game_id");
        ZwBaseInfo.gGame_pkg = ZwSDKTools.getMetaData(ctx, "zw_game_pkg");
        ZwBaseInfo.gPartner_id = ZwSDKTools.getMetaData(ctx, "zw_partner_id");
        ZwBaseInfo.gAd_mark = ZwSDK.getInstance().getMarkID();
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ctx);
        // The crash text is encoded twice, once for this debug line and once for the map, so a
        // large log pays for two encodings.
        Log.d("fenledor","error: "+ Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        // Base64.DEFAULT wraps lines, so the logdata value contains newlines before the whole
        // query is encrypted. A null crashLog string throws here.
        params.put("logdata",Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        // logtype and event replace any keys of the same name from the base map, because Map.put
        // overwrites.
        params.put("logtype","trace");
        params.put("event","shantui_log");
        // getZWToken is called up to three times; when it returns null, the user fields are the
        // string "0", so both keys are present in either branch.
        if(ZwSDK.getInstance().getZWToken() != null){
            params.put("user_id",String.valueOf(ZwSDK.getInstance().getZWToken().getUserID()));
            params.put("username",ZwSDK.getInstance().getZWToken().getUsername());
        }else{
            params.put("user_id","0");
            params.put("username","0");

        }
        // Role fields come from the extra data held by the control center; without it, all four
        // keys are "0", so every request carries roleid, rolename, serverid and server_name.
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
        // Only key names are logged, never their values.
        Log.d("fenledor","params: "+ params.keySet());
        Log.d("fenledor","asUrlParams："+params.keySet());
        // Newline removal happens only after encryption, so it applies to the ciphertext and not
        // to the wrapped logdata inside the query.
        String encrypted = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (encrypted != null) {
            String body = Base64.encodeToString(encrypted.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/logs", body, callback);
        }
        else
            ToastUtil.showLong(ctx, "请求网络失败，-202");
    }

    /**
     * Same flow as crashLog, but the event is "oaidErrorLog"; the user fields again come from the
     * token object rather than ZwBaseInfo.gUser.
     */
    public static <T> void crashOAIDLog(Context ctx,String crashLog,final ZwHttpCallback<T> callback) {
        ZwBaseInfo.gGame_id = ZwSDKTools.getMetaData(ctx, "zw_game_id");
        ZwBaseInfo.gGame_pkg = ZwSDKTools.getMetaData(ctx, "zw_game_pkg");
        ZwBaseInfo.gPartner_id = ZwSDKTools.getMetaData(ctx, "zw_partner_id");
        ZwBaseInfo.gAd_mark = ZwSDK.getInstance().getMarkID();
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ctx);
        Log.d("fenledor","error: "+ Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        // Base64.DEFAULT output grows by 4 characters for every 3 input bytes and breaks lines
        // every 76 characters, so a 57-byte log fills exactly one line plus its trailing newline.
        params.put("logdata",Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        params.put("logtype","trace");
        // The event string is the only field that sets this report apart from the other crash
        // methods.
        params.put("event","oaidErrorLog");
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
        Log.d("fenledor","params: "+ params.keySet());
        Log.d("fenledor","asUrlParams："+params.keySet());
        String encrypted = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (encrypted != null) {
            String body = Base64.encodeToString(encrypted.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/logs", body, callback);
        }
        else
            ToastUtil.showLong(ctx, "请求网络失败，-202");
    }

    /**
     * Identical to crashOAIDLog except for the event value; a null crashLog throws at the first
     * encode, before any request is made.
     */
    public static <T> void crashNotGetOAIDLog(Context ctx,String crashLog,final ZwHttpCallback<T> callback) {
        ZwBaseInfo.gGame_id = ZwSDKTools.getMetaData(ctx, "zw_game_id");
        ZwBaseInfo.gGame_pkg = ZwSDKTools.getMetaData(ctx, "zw_game_pkg");
        ZwBaseInfo.gPartner_id = ZwSDKTools.getMetaData(ctx, "zw_partner_id");
        ZwBaseInfo.gAd_mark = ZwSDK.getInstance().getMarkID();
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ctx);
        Log.d("fenledor","error: "+ Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        params.put("logdata",Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        params.put("logtype","trace");
        // This event name is the only change; the surrounding steps match crashOAIDLog line for
        // line.
        params.put("event","oaidNotGetErrorLog");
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
        Log.d("fenledor","params: "+ params.keySet());
        Log.d("fenledor","asUrlParams："+params.keySet());
        String encrypted = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (encrypted != null) {
            String body = Base64.encodeToString(encrypted.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/logs", body, callback);
        }
        else
            ToastUtil.showLong(ctx, "请求网络失败，-202");
    }

    public static <T> void crashCacheOAIDLog(Context ctx,String crashLog,final ZwHttpCallback<T> callback) {
        ZwBaseInfo.gGame_id = ZwSDKTools.getMetaData(ctx, "zw_game_id");
        ZwBaseInfo.gGame_pkg = ZwSDKTools.getMetaData(ctx, "zw_game_pkg");
        ZwBaseInfo.gPartner_id = ZwSDKTools.getMetaData(ctx, "zw_partner_id");
        ZwBaseInfo.gAd_mark = ZwSDK.getInstance().getMarkID();
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ctx);
        Log.d("fenledor","error: "+ Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        params.put("logdata",Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        params.put("logtype","trace");
        params.put("event","oaidCacheErrorLog");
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
        Log.d("fenledor","params: "+ params.keySet());
        Log.d("fenledor","asUrlParams："+params.keySet());
        String encrypted = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        if (encrypted != null) {
            String body = Base64.encodeToString(encrypted.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/logs", body, callback);
        }
        else
            ToastUtil.showLong(ctx, "请求网络失败，-202");
    }
    /**
     * Last of the five near-identical reporters, sending event uuidCacheErrorLog. None of them
     * calls a shared helper, so any change to the common steps, such as the field fallbacks or the
     * encoding, has to be made in each copy and in AppLogUtil.buttonBuriedPoint.
     */
    public static <T> void crashCacheUUIDLog(Context ctx,String crashLog,final ZwHttpCallback<T> callback) {
        ZwBaseInfo.gGame_id = ZwSDKTools.getMetaData(ctx, "zw_game_id");
        ZwBaseInfo.gGame_pkg = ZwSDKTools.getMetaData(ctx, "zw_game_pkg");
        ZwBaseInfo.gPartner_id = ZwSDKTools.getMetaData(ctx, "zw_partner_id");
        ZwBaseInfo.gAd_mark = ZwSDK.getInstance().getMarkID();
        SortedMap<String, String> params = BaseHasMap.getBaseInfo(ctx);
        Log.d("fenledor","error: "+ Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        params.put("logdata",Base64.encodeToString(crashLog.getBytes(), Base64.DEFAULT));
        params.put("logtype","trace");
        params.put("event","uuidCacheErrorLog");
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
        Log.d("fenledor","params: "+ params.keySet());
        Log.d("fenledor","asUrlParams："+params.keySet());
        String encrypted = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(params));
        // On success, the body is posted and any result reaches the caller only through the
        // callback given to postText; with a null ciphertext, nothing is sent.
        if (encrypted != null) {
            String body = Base64.encodeToString(encrypted.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/logs", body, callback);
        }
        else
            ToastUtil.showLong(ctx, "请求网络失败，-202");
    }
}
