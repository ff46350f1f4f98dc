package com.fenledor.game.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ZwSDKTools {

    /**
     * A manifest meta-data value as text. aapt keeps a number such as "354" as an int, so the value is
     * turned into a String whatever its type. Null when the key or the meta-data is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // Only NameNotFoundException is caught; a null context throws to the caller.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A key present with a null value also returns null.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("fenledor", "meta-data " + key + ": " + e.getMessage());
        }
        return null;
    }
}
