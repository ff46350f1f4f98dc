/*
 * Keeps the saved account list, which ZwLoginUtil reads back. saveLoginInfo loads the list, drops
 * every entry with the same user name, and puts the new entry first with the current time. It then
 * writes the whole list as a JSON array through FileUitls and stores user, password and auto-login
 * in ZwUtils' shared preferences. getLastLoginInfo picks the entry with the latest time from a
 * list the caller passes in.
 */
package com.fenledor.mobile.utils;

import android.app.Activity;
import android.util.Log;

import com.fenledor.mobile.entity.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZwGetAccountUtil {

    /**
     * 保存登录成功的账号: 放在列表第一位(已有则更新密码和时间), 写入外部存储,
     * 同时保存到 SharedPreferences 并打开自动登录.
     */
    public static void saveLoginInfo(Activity activity, String user, String pwd) {
        // A null list means nothing is saved yet, or the saved text could not be read; both start
        // a new list.
        List<LoginInfo> list = ZwLoginUtil.getLoginInfo(activity);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Walks backward so removing an index does not shift entries still to be checked. Every
        // earlier entry with this name goes, not just the first. user must be non-null, as equals
        // is called on it.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (user.equals(list.get(i).getU())) {
                list.remove(i);
            }
        }
        // The newest login goes to index 0, so the stored order is newest first for entries saved
        // here.
        list.add(0, new LoginInfo(user, pwd, System.currentTimeMillis()));

        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("u", list.get(i).getU());
                item.put("p", list.get(i).getP());
                item.put("time", list.get(i).getTime());
                array.put(item);
            }
            // The file is rewritten whole each time. If JSON building throws, nothing is written,
            // but the preferences below are still saved.
            FileUitls.writeSDcard(array.toString());
        } catch (JSONException e) {
            Log.e("fenledor", "save accounts failed: " + e.getMessage());
        }

        // These preferences and the list are written separately, so they can differ if the file
        // write fails.
        ZwUtils.setSharePreferences(activity, "fenledor_account", user);
        ZwUtils.setSharePreferences(activity, "fenledor_password", pwd);
        ZwUtils.setSharePreferences(activity, "fenledor_auto_login", true);
    }

    /**
     * @return 最近一次使用的账号(时间相同取靠前的), 列表为空时返回 null
     */
    public static LoginInfo getLastLoginInfo(Activity activity, List<LoginInfo> list) {
        LoginInfo last = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Strictly greater keeps the first of equal times: for times [5, 9, 9], index 1 is
                // returned.
                if (last == null || list.get(i).getTime() > last.getTime()) {
                    last = list.get(i);
                }
            }
        }
        return last;
    }
}
