/*
 * Static helpers for the SDK. They cover resource ids by name, one private SharedPreferences file,
 * a half-second click gate, phone and password format checks, whether WeChat is installed, and the
 * host app's icon, version code and target SDK. addRInfo reads from ZwBaseInfo.gContext, so that
 * must be set before any SDK view or dialog is built. The other helpers use the Context they are
 * given.
 */
package com.fenledor.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.mobile.base.ZwBaseInfo;

import java.util.regex.Pattern;

public class ZwUtils {

    /**
     * Every getter and setter here uses this one file, so a key written by one setter is read back
     * by the getter of the same type.
     */
    private static final String SP_NAME = "fenledor_sdk_sp";
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Static, so one gate is shared by every caller: a click on one button can block a click on
     * another within the delay.
     */
    private static long lastClickTime;

    /**
     * The id of an SDK resource by type and name, looked up in ZwBaseInfo.gContext's package.
     */
    public static int addRInfo(String type, String name) {
        // getIdentifier returns 0 when no resource has that type and name, and using 0 as an id
        // fails later, where it is used.
        return ZwBaseInfo.gContext.getResources().getIdentifier(name, type, ZwBaseInfo.gContext.getPackageName());
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        // commit writes synchronously on the calling thread, so the value is stored before the
        // next line runs.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static void setSharePreferences(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        // An unset key reads as false; a key written as a String makes getBoolean throw a
        // ClassCastException.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static String getStringKeyForValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // An unset key reads as "" rather than null.
        return sp.getString(key, "");
    }

    public static String getStringFromMetaData(Context context, String key) {
        return ZwSDKTools.getMetaData(context, key);
    }

    /**
     * True when the last accepted click is at least half a second ago; callers act only on true.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // With the last accepted click at 1000 ms, a click at 1400 returns false and keeps 1000; a
        // click at 1500 returns true and stores 1500. The first call always passes, because
        // lastClickTime starts at 0.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isMobile(String phone) {
        // Must be 1, then 3 to 9, then nine digits: "13912345678" passes, while "12912345678" or a
        // 10-digit number fails. Null fails without a match.
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * Letters and digits only.
     */
    public static boolean isPassword(String password) {
        // The + needs at least one character, so "" fails, as do spaces and symbols.
        return password != null && Pattern.matches("^[A-Za-z0-9]+$", password);
    }

    public static boolean isWxInstall(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is the false case.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Drawable getAppIcon(Context context) {
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the app's own package cannot be found; versionCode is the int field, so only the
        // low 32 bits of a long version code are kept.
        return info == null ? 0 : info.versionCode;
    }

    public static String getGameVersionCode(Context context) {
        // The same number as a decimal string, "0" when unknown.
        return String.valueOf(getVersionCode(context));
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
