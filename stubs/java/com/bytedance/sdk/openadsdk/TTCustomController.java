/*
 * Stand-in for the Pangle ad SDK's TTCustomController (com.bytedance.sdk.openadsdk): the app's
 * answers about which device data the SDK may use. Everything is allowed unless a subclass
 * overrides the method; TTAdSdk.init reads and logs the answers.
 */
package com.bytedance.sdk.openadsdk;

public class TTCustomController {

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean alist() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }
}
