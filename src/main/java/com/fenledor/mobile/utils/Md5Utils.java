/*
 * Signs request parameters by joining them into a name=value&name=value string and hashing that
 * string with MD5 together with a key. sgin follows the map's own iteration order and skips empty
 * names or values, so the same entries in a different order give a different string. sginServer
 * sorts the entries itself, lowercases the keys, and appends a fixed "&key=" suffix before
 * hashing.
 */
package com.fenledor.mobile.utils;

import android.text.TextUtils;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.utils.EncryptUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Md5Utils {
    private static final String PARAMETER_SEPARATOR = "&";  //请求参数之间的分割符
    private static final String NAME_VALUE_SEPARATOR = "=";  //请求参数名与值之间的分隔符
    /**
     * MD5加密请求参数
     *
     * @param params 请求参数(集合)
     */

    public static String sgin(Map<String, String> params) {
        // The charset is UTF-8, which the platform always supports. If encoding ever failed, this
        // would stay null and the text "null" plus the key would be hashed.
        String paramsUrlEncode = null;
        try {
              paramsUrlEncode = urlParamsFormat(params,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

       // The key is appended with no separator, e.g. "a=1&b=2" with key K hashes "a=1&b=2K".
       return EncryptUtils.md5(paramsUrlEncode+ZwBaseInfo.MD5Key);
    }
    public static String sginServer(Map<String, String> params) {
       // If formatUrlMap returns null, string concatenation hashes "null&key=..." instead.
       return EncryptUtils.md5(formatUrlMap(params, true, true)+"&key=YOUR_SERVER_KEY");
    }


    /**
     * 格式化urlEncode请求参数
     *
     * @param params
     * @param charset
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String urlParamsFormat(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        // Pairs with an empty name or value are dropped entirely, and both parts are URL-encoded,
        // so spaces become "+"; e.g. {a:"x y", b:""} gives "a=x+y".
        StringBuilder builder = new StringBuilder();
        for (String name : params.keySet()) {
            String value = params.get(name);
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value))
                continue;
            //需要对请求参数中的键值进行URLEncoder
            name = URLEncoder.encode(name, charset);
            value = URLEncoder.encode(value, charset);
            // The separator is written before every pair except the first, so there is no trailing
            // "&", and a map with only empty entries gives "".
            if (builder.length() > 0)
                builder.append(PARAMETER_SEPARATOR);
            builder.append(name).append(NAME_VALUE_SEPARATOR).append(value);
        }
        return builder.toString();
    }


    // Object -> String 参数组成
    public static String formatUrlMap(Map<String, String> paraMap, boolean urlEncode, boolean keyToLower) {
        // Any exception returns null instead of a partial string, e.g. a null key during the sort
        // or a null value when urlEncode is true.
        String buff = "";
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<>(paraMap.entrySet());
            // 对所有传入参数按照字段名从小到大排序
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    // Keys are ordered by case-sensitive String.compareTo on the original keys,
                    // even when keyToLower lowercases them later, so "B" sorts before "a".
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            StringBuilder buf = new StringBuilder();
            // 构造URL 键值对的格式
            for (Map.Entry<String, String> item : infoIds) {
                // Only empty keys are skipped; empty values are kept as "key=", which differs from
                // urlParamsFormat.
                if (!TextUtils.isEmpty(item.getKey())) {
                    String key = item.getKey();
                    String val = item.getValue();
                    if (urlEncode) {
                        val = URLEncoder.encode(val, "utf-8");
                    }
                    if (keyToLower) {
                        buf.append(key.toLowerCase() + "=" + val);
                    } else {
                        buf.append(key + "=" + val);
                    }
                    buf.append("&");
                }
            }
            buff = buf.toString();
            if (!buff.isEmpty()) {
                // Removes the "&" appended after the last pair; e.g. {b:"2", a:"1"} gives
                // "a=1&b=2".
                buff = buff.substring(0, buff.length() - 1);
            }
        } catch (Exception e) {
            return null;
        }
        return buff;
    }



}
