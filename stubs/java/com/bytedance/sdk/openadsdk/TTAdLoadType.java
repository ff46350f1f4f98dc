/*
 * Stand-in for the Pangle ad SDK's TTAdLoadType (com.bytedance.sdk.openadsdk): how an ad is
 * loaded; the app only preloads.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
