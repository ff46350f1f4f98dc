/*
 * Builds the shared request parameters: game and partner values from ZwBaseInfo's static fields,
 * device details from DeviceUtil, fixed SDK and platform values, and the current time. Each call
 * returns a new key-sorted map, so callers can add their own keys without affecting other
 * requests. Its SortedMap type matches the map parameter of ZwHttpUtil's form-post methods.
 */
package com.fenledor.mobile.net.base;

import android.content.Context;
import android.util.Log;

import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.utils.DeviceUtil;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.SortedMap;
import java.util.TreeMap;

public class BaseHasMap {

    public static SortedMap<String, String> getBaseInfo(Context context) {
        // A TreeMap iterates keys in ascending string order, so the order of the entries never
        // depends on the order of the put calls.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("game_id", ZwBaseInfo.gGame_id);
        params.put("game_pkg", ZwBaseInfo.gGame_pkg);
        params.put("partner_id", ZwBaseInfo.gPartner_id);
        params.put("ad_mark", ZwBaseInfo.gAd_mark);

        // equals is called on the static field itself, so gPartner_id must be non-null here. When
        // it equals "211" the uuid comes from getMarkParams; for any other value it comes from the
        // cached device id.
        if (ZwBaseInfo.gPartner_id.equals("211")){
            params.put("uuid", DeviceUtil.getMarkParams(context));
        }else{
            params.put("uuid", DeviceUtil.getCachedDeviceId(context));
        }

        params.put("android_id", DeviceUtil.getAndroidId(context));
        params.put("udid", DeviceUtil.getUniquePsuedoID());
        params.put("meid", DeviceUtil.getMeid(context));
        // Spaces are replaced after brand and model are joined, so both parts are covered: brand
        // "Xiaomi" and model "Mi 9" give "Xiaomi_Mi_9".
        String phone_brand = (DeviceUtil.getBrand() + "_" + DeviceUtil.getModel()).replace(" ", "_");
        params.put("phone_brand", phone_brand);
        if (DeviceUtil.checkIsNotRealPhone(context)) {
            params.put("is_emulator", "1");
        } else {
            params.put("is_emulator", "0");
        }

        params.put("mac", DeviceUtil.getMacAddress(context));
        Log.e("fenledor：", "mac："+ DeviceUtil.getMacAddress(context));
        params.put("network_type", DeviceUtil.getNetworkType(context));
        params.put("os_version", DeviceUtil.getSystemVersion());
        params.put("sdk_version", "3.0.0");
        params.put("game_version", ZwUtils.getGameVersionCode(context));
        params.put("platform_id", "0");
        // Unix time in whole seconds as a decimal string; integer division drops the milliseconds,
        // so 1700000000999 ms becomes "1700000000".
        params.put("time", System.currentTimeMillis() / 1000 + "");
        return params;
    }
}
