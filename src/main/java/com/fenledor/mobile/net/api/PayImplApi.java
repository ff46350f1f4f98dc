/*
 * Sends payment requests for the current user. getOrder and sengPay encrypt the map, Base64-encode
 * it URL-safe and post it as text, showing a -202 toast when encryption returns null. getAuthOrder
 * and checkOrder instead add an MD5-based sign to the plain map and send it with post and postMap.
 * getOrder and getAuthOrder send the same order fields, taken from the pay params plus the user
 * from the SDK token, and differ only in endpoint and transport.
 */
package com.fenledor.mobile.net.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.fenledor.game.sdk.ZwPayParams;
import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.mobile.net.ZwHttpCallback;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.net.utils.ToastUtil;
import com.fenledor.mobile.net.utils.ZwHttpUtil;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.utils.AESCBCUtils;
import com.fenledor.mobile.utils.Md5Utils;

import java.util.SortedMap;

/**
 * 支付
 */

public class PayImplApi {
    /**
     * 获取下订单
     */
    public static <T> void getOrder(Activity context, ZwPayParams payParams, ZwHttpCallback<T> zwHttpCallback) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(context);
        // User ID and name come from the token held by ZwSDK, so a token must be set before an
        // order is created.
        map.put("user_id", ZwSDK.getInstance().getZWToken().getUserID() + "");
        map.put("username", ZwSDK.getInstance().getZWToken().getUsername());
        map.put("product_id", payParams.getProductId());
        map.put("product_name", payParams.getProductName());
        map.put("productdesc", payParams.getProductDesc());
        // Price and role level become text by concatenation with an empty string, so their string
        // form is what the server receives.
        map.put("money", payParams.getPrice() + "");
        map.put("roleid", payParams.getRoleId());
        map.put("rolename", payParams.getRoleName());
        map.put("rolelevel", payParams.getRoleLevel() + "");
        map.put("cp_order_id", payParams.getOrderID());
        map.put("server_id", payParams.getServerId());
        map.put("server_name", payParams.getServerName());
        map.put("extension", payParams.getExtension());
        Log.d("fenledor", "params: " + map.toString());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("order/create", encodedata, zwHttpCallback);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 上报支付金额
     */
    @SuppressWarnings("unchecked")
    public static <T> void sengPay(Context context, String amount, ZwHttpCallback<T> callBack) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(context);
        // The amount string is sent exactly as passed, with no check or formatting here.
        map.put("amount", amount);
        Log.d("fenledor", "params: " + map.toString());
        String data = AESCBCUtils.getInstance().encrypt(AESCBCUtils.asUrlParams(map));
        if (data != null) {
            String encodedata = Base64.encodeToString(data.replace("\n", "").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            ZwHttpUtil.getInstance().postText("message/sendPay", encodedata, callBack);
        } else {
            ToastUtil.showLong(ZwConnectSDK.getInstance().getActivity(), "请求网络失败，-202");
        }
    }

    /**
     * 渠道下单
     */
    public static <T> void getAuthOrder(Activity context, ZwPayParams payParams, ZwHttpCallback<T> zwHttpCallback) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(context);
        map.put("user_id", ZwSDK.getInstance().getZWToken().getUserID() + "");
        map.put("username", ZwSDK.getInstance().getZWToken().getUsername());
        map.put("product_id", payParams.getProductId());
        map.put("product_name", payParams.getProductName());
        map.put("productdesc", payParams.getProductDesc());
        map.put("money", payParams.getPrice() + "");
        map.put("roleid", payParams.getRoleId());
        map.put("rolename", payParams.getRoleName());
        map.put("rolelevel", payParams.getRoleLevel() + "");
        map.put("cp_order_id", payParams.getOrderID());
        map.put("server_id", payParams.getServerId());
        map.put("server_name", payParams.getServerName());
        map.put("extension", payParams.getExtension());
        // The sign is computed over every field added above but before the sign key itself; it is
        // then trimmed and all inner spaces are removed.
        String sing = Md5Utils.sgin(map);
        sing = sing.trim();
        sing = sing.replace(" ", "");
        map.put("sign", sing);
        // The order goes unencrypted through post with the signed map, so no -202 toast path
        // exists for channel orders.
        ZwHttpUtil.getInstance().post("channel/order", map, zwHttpCallback);
    }

    /**
     * 查询订单
     */
    public static <T> void checkOrder(String orderId, ZwHttpCallback<T> zwHttpCallback) {
        SortedMap<String, String> map = BaseHasMap.getBaseInfo(ZwSDK.getInstance().getContext());
        // Only the order ID is added to the base map before signing.
        map.put("orderid", orderId);
        String sing = Md5Utils.sgin(map);
        sing = sing.trim();
        sing = sing.replace(" ", "");
        map.put("sign", sing);
        // This request uses postMap rather than the post used by getAuthOrder and switchLogin.
        ZwHttpUtil.getInstance().postMap("order/check", map, zwHttpCallback);
    }
}
