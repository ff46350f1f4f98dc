/*
 * Builds and sends the account requests: password, phone and quick login, registration, SMS codes,
 * password reset and change, phone and ID binding, and role data uploads. Each method starts from
 * the shared base parameter map and adds its own fields. All but switchLogin then encrypt the map
 * as URL parameters, strip newlines, Base64-encode the result URL-safe without wrapping, and post
 * it as text to an endpoint through the shared HTTP helper, whose callback receives the reply. If
 * encryption returns null, nothing is sent and a long toast with error -202 is shown. switchLogin
 * instead adds an MD5-based sign field and posts the plain map.
 */
package com.fenledor.mobile.net.api;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.ZwUserExtraData;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.net.utils.ZwHttpUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.utils.AESCBCUtils;
import com.fenledor.mobile.utils.Md5Utils;

import java.util.SortedMap;

public class LoginImplAPI {
    /**
     * 统一登录
     */
    @SuppressWarnings("unchecked")
    public static <T> void login(String username, String password, ZwHttpCallback<T> callBack) {
        // The base map is built from the context held by ZwSDK rather than a passed-in one, so
        // that context must already be set before login is called.
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        map.put("username", username);
        map.put("password", password);
        // Only key names are logged here, so the username and password values do not reach the
        // log.
        Log.d("fenledor", "params: " + map.keySet());
        // Encryption covers the whole map, base fields included, rendered as URL parameters; a
        // null result is the only failure this method checks for.
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            // Newlines in the cipher text are removed before encoding; URL_SAFE uses - and _ in
            // place of + and /, and NO_WRAP adds no line breaks, so the body is one unbroken
            // token. getBytes uses the platform default charset.
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("account/login", encodedata, callBack);
        } else {
            // On this path the toast goes to the activity held by ZwConnectSDK and the callback is
            // never invoked, so a caller waiting on it gets no reply.
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 手机号登录
     */
    @SuppressWarnings("unchecked")
    public static <T> void phonelogin(String phone, String code, ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        map.put("phone", phone);
        // The fixed code_type "loginphone" is sent with the code so the server can tell which kind
        // of SMS code it is checking. The code argument is sent as "code".
        map.put("code_type", "loginphone");
        map.put("code", code);
        Log.d("fenledor", "params: " + map.keySet());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            // Same encrypt-and-encode path as login, sent to the phone login endpoint.
            ZwHttpUtil.getInstance().postText("account/phonelogin", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 切换登录
     */
    public static <T> void switchLogin(ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        // The sign is computed over the base map before the sign key is added, so it does not
        // cover itself; any spaces in the result are stripped.
        String sing = Md5Utils.sgin(map).replace(" ", "");
        map.put("sign", sing);
        // This request uses post with the plain map instead of the encrypted text path the other
        // methods use, so no -202 toast case exists here.
        ZwHttpUtil.getInstance().post("user/channelfixlogin", map, callBack);
    }

    /**
     * 快速登录
     */
    @SuppressWarnings("unchecked")
    public static <T> void quickLogin(Activity context, ZwHttpCallback<T> callBack) {
        // Unlike most methods here, the base map comes from the passed activity, and no fields are
        // added, so the request carries only base info.
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(context);
        // The whole map is logged, values included, not just the key names.
        Log.d("fenledor", "params: " + map.toString());

        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("account/quick", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 手机号注册
     */
    @SuppressWarnings("unchecked")
    public static <T> void phoneRegister(String phone, String code, String type, String password, ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        map.put("phone", phone);
        map.put("code", code);
        // code_type comes from the caller here, while phonelogin, forgetPassword and bindingPhone
        // send the fixed values loginphone, findpwd and bindphone.
        map.put("code_type", type);
        map.put("password", password);
        Log.d("fenledor", "params: " + map.keySet());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("account/phoneReg", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 获取短信验证码
     */
    @SuppressWarnings("unchecked")
    public static <T> void getCode(String phone, String type, ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        map.put("phone", phone);
        // The type passed here is sent as code_type, the same key that phoneRegister fills from
        // its caller and the other code checks fill with fixed values.
        map.put("code_type", type);
        Log.d("fenledor", "params: " + map.toString());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/sms", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 游戏注册
     */
    @SuppressWarnings("unchecked")
    public static <T> void userRegister(String username, String password, ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        map.put("username", username);
        map.put("password", password);
        Log.d("fenledor", "params: " + map.keySet());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("account/reg", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 忘记密码
     */
    @SuppressWarnings("unchecked")
    public static <T> void forgetPassword(String phone, String code, String newpassword, ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        map.put("phone", phone);
        map.put("code", code);
        map.put("code_type", "findpwd");
        map.put("password", newpassword);
        // The single new password fills both password and confirm_password, so the two fields sent
        // are always equal.
        map.put("confirm_password", newpassword);
        Log.d("fenledor", "params: " + map.keySet());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("account/forgotPwd", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 修改密码
     */
    @SuppressWarnings("unchecked")
    public static <T> void modifyPassword(String userName, String oldPassword, String password, String cPassword, ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        map.put("username", userName);
        // Field names shift in this request: the old password goes under password and the new one
        // under new_password.
        map.put("password", oldPassword);
        map.put("new_password", password);
        // cPassword is sent as given, with no local comparison against password.
        map.put("confirm_password", cPassword);
        Log.d("fenledor", "params: " + map.keySet());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("account/editpwd", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 绑定手机
     */
    @SuppressWarnings("unchecked")
    public static <T> void bindingPhone(String userId, String phone, String code, ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        map.put("user_id", userId);
        map.put("phone", phone);
        map.put("code", code);
        map.put("code_type", "bindphone");
        Log.d("fenledor", "params: " + map.keySet());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("account/bindPhone", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 实名认证
     */
    @SuppressWarnings("unchecked")
    public static <T> void bindingCard(String userid, String name, String number, ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        map.put("user_id", userid);
        map.put("real_name", name);
        map.put("idcard", number);
        // Only key names are logged, so the real name and ID number values stay out of the log.
        Log.d("fenledor", "params: " + map.keySet());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("account/bindIdcard", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 上传数据
     */
    @SuppressWarnings("unchecked")
    public static <T> void submitExtraData(final ZwUserExtraData data, ZwHttpCallback<T> callBack) {
        final SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        // User ID and name are read from the token held by ZwSDK, which must already be set; the
        // ID is turned into text by concatenation with an empty string.
        map.put("user_id", ZwSDK.getInstance().getZWToken().getUserID() + "");
        map.put("username", ZwSDK.getInstance().getZWToken().getUsername());
        map.put("logtype", data.getDataType());
        map.put("roleid", data.getRoleID());
        map.put("rolelevel", data.getRoleLevel());
        map.put("rolename", data.getRoleName());
        // The server ID is turned into text the same way as the user ID.
        map.put("serverid", data.getServerID() + "");
        map.put("server_name", data.getServerName());
        Log.d("fenledor", "params: " + map.toString());
        // The cipher text is held in data_end because data already names the role data parameter.
        String data_end = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data_end != null) {
            String encodedata = Base64.encodeToString(data_end.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/logs", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }
}
