/*
 * Builds the login result JSON with the keys uid, user_name, access_token and sdk_token. Android's
 * JSONObject.put with a null value removes that key, so a null argument leaves its field out of
 * the string.
 */
package com.fenledor.mobile.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * The login result handed to ZwSDK.onLoginResult: uid, user_name, access_token, sdk_token.
     */
    public static String getThirdLoginParam(String uid, String username, String accessToken, String sdkToken) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("user_name", username);
            json.put("access_token", accessToken);
            json.put("sdk_token", sdkToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
