/*
 * Stand-in for the MSA device-id SDK (com.bun.miitmdid.core.MdidSdkHelper), which reads a
 * device's advertising ids. Here the id is the device's own: Settings.Secure ANDROID_ID, or, when
 * that is empty, a stable UUID made from the package name and Build fields. Results are handed
 * over synchronously on the caller's thread. Logs under the tag "MSA".
 *  - InitCert(context, certificate): true for a non-empty certificate (kept for later InitSdk calls).
 *  - InitSdk(context, log, oaid, vaid, aaid, listener): 1008616 without an accepted certificate;
 *    otherwise listener.onSupport(supplier with the id as OAID) and 1008610.
 *  - InitSdk(context, log, com.bun.supplier listener): the older call (no certificate): OnSupport(true,
 *    supplier with OAID = the id, VAID and AAID derived from it) and 1008610.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {

    static final String TAG = "MSA";

    public static final int SDK_VERSION_CODE = 20230202;

    private static final int RESULT_OK = 1008610;
    private static final int RESULT_CERT_ERROR = 1008616;

    private static volatile boolean sCertAccepted;
    private static volatile long sGlobalTimeout = 5000;

    private MdidSdkHelper() {
    }

    public static boolean InitCert(Context context, String certificate) {
        sCertAccepted = !TextUtils.isEmpty(certificate);
        Log.d(TAG, "InitCert: " + (sCertAccepted ? "accepted" : "empty certificate"));
        return sCertAccepted;
    }

    public static void setGlobalTimeout(long timeoutMs) {
        sGlobalTimeout = timeoutMs;
        Log.d(TAG, "setGlobalTimeout: " + timeoutMs);
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (!sCertAccepted) {
            Log.w(TAG, "InitSdk: cert not init or check not pass");
            return RESULT_CERT_ERROR;
        }
        String oaid = isGetOAID ? deviceId(context) : "";
        if (isSDKLogOn) {
            Log.d(TAG, "InitSdk: oaid=" + oaid + " (timeout " + sGlobalTimeout + " ms)");
        }
        if (listener != null) {
            listener.onSupport(new IdSupplierImpl(true, false, oaid));
        }
        return RESULT_OK;
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, com.bun.supplier.IIdentifierListener listener) {
        return initLegacy(context, isSDKLogOn, listener);
    }

    static int initLegacy(Context context, boolean isSDKLogOn, com.bun.supplier.IIdentifierListener listener) {
        final String oaid = deviceId(context);
        final String vaid = derivedId("vaid|" + Build.MANUFACTURER + "|" + oaid);
        final String aaid = derivedId("aaid|" + (context != null ? context.getPackageName() : "") + "|" + oaid);
        if (isSDKLogOn) {
            Log.d(TAG, "InitSdk (legacy): oaid=" + oaid + " vaid=" + vaid + " aaid=" + aaid);
        }
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public String getVAID() {
                    return vaid;
                }

                @Override
                public String getAAID() {
                    return aaid;
                }
            });
        }
        return RESULT_OK;
    }

    /**
     * ANDROID_ID, or a stable UUID from the package name and Build fields when it is empty.
     */
    static String deviceId(Context context) {
        String id = null;
        if (context != null) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (RuntimeException e) {
                Log.w(TAG, "ANDROID_ID not readable: " + e);
            }
        }
        if (TextUtils.isEmpty(id)) {
            id = derivedId((context != null ? context.getPackageName() : "") + "|" + Build.BRAND + "|"
                    + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE + "|" + Build.FINGERPRINT);
        }
        return id;
    }

    private static String derivedId(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
