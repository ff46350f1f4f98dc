package com.fenledor.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenledor.mobile.base.ZwBaseInfo;

import java.util.UUID;

/**
 * Device facts sent with every request (BaseHasMap), read from Android's APIs.
 */
public class DeviceUtil {

    /**
     * The uuid of partner 211: the channel mark and the Android id.
     */
    public static String getMarkParams(Context context) {
        // The channel mark and the Android id joined by "_". With no Android id the result ends in
        // "_".
        return ZwBaseInfo.gAd_mark + "_" + getAndroidId(context);
    }

    /**
     * The OAID or generated UUID that ZwConnectSDK caches, else the Android id.
     */
    public static String getCachedDeviceId(Context context) {
        String cached = Zwsp.GetString(context, ZwBaseInfo.gGame_pkg + "fenledor_device_id_cache", "oaid");
        // Only the exact "_default_" value falls back to the Android id. Any other value, even an
        // empty one, is returned as is.
        return cached.equals("_default_") ? getAndroidId(context) : cached;
    }

    /**
     * The Android id (Settings.Secure.ANDROID_ID), "" when the system has none.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Kept non-null so callers can concatenate and compare without checks.
        return id == null ? "" : id;
    }

    /**
     * An id built from the build's board, brand, device and model, the same on every start.
     */
    public static String getUniquePsuedoID() {
        String seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // Phones of the same model and build produce the same seed, so this tells models apart,
        // not devices. nameUUIDFromBytes returns a 36-character type 3 UUID.
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
    }

    /**
     * The MEID; "" without the phone-state permission or a CDMA radio, and before Android 8
     * (TelephonyManager.getMeid is API 26; minSdk is 21).
     */
    public static String getMeid(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getMeid throws SecurityException without READ_PHONE_STATE, and from Android 10 for
            // ordinary apps. Both cases return "".
            String meid = tm == null ? null : tm.getMeid();
            return meid == null ? "" : meid;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean checkIsNotRealPhone(Context context) {
        // Any one match counts: a generic or emulator fingerprint, an emulator model name, or
        // goldfish/ranchu hardware.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null connection info throws here and is caught, so it ends in "". Since Android 6
            // the system returns a fixed placeholder, not the real address.
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * WIFI, MOBILE, OTHER, or NONE without a connection.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting counts as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Ethernet, VPN and other types report OTHER.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
