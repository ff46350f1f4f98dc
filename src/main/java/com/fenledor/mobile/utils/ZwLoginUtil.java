/*
 * Reads the saved account list that ZwGetAccountUtil writes, from the JSON array text returned by
 * FileUitls.readSDcard. Entries without a user name are skipped. Null is returned for no text,
 * unreadable JSON, or a list that ends up empty, so callers only need to test for null.
 */
package com.fenledor.mobile.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.fenledor.mobile.entity.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZwLoginUtil {

    /**
     * 读取保存在外部存储(FileUitls)中的账号列表, 卸载重装后仍然存在.
     *
     * @return 账号列表, 没有保存的账号时返回 null
     */
    public static List<LoginInfo> getLoginInfo(Activity activity) {
        String text = FileUitls.readSDcard();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<LoginInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String u = item.optString("u");
                // Blank names are dropped, so a saved entry with no "u" never reaches the account
                // dropdown.
                if (TextUtils.isEmpty(u)) {
                    continue;
                }
                // optString gives "" for a missing password and optLong gives 0 for a missing
                // time, so such an entry loses to any timed one in getLastLoginInfo.
                list.add(new LoginInfo(u, item.optString("p"), item.optLong("time")));
            }
        } catch (JSONException e) {
            Log.e("fenledor", "saved accounts unreadable: " + e.getMessage());
            // A single malformed element throws here and discards the whole list, not just that
            // entry.
            return null;
        }
        // If every entry was skipped, this returns null instead of an empty list, the same as
        // having no file.
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }
}
