/*
 * Stand-in for the Pangle ad SDK's TTAdManager (com.bytedance.sdk.openadsdk): makes TTAdNative
 * loaders. createAdNative only keeps the context, so it works before init and inside field
 * initializers of an activity that is not attached yet.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(final Context context) {
        return new TTAdNative() {
            /**
             * Loads at once: with a code id the listener gets onRewardVideoAdLoad, then
             * onRewardVideoCached() and onRewardVideoCached(ad); without one onError(20001, ...).
             */
            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                if (listener == null) {
                    Log.w(TTAdSdk.TAG, "loadRewardVideoAd without listener: ignored");
                    return;
                }
                if (adSlot == null || adSlot.codeId == null || adSlot.codeId.length() == 0) {
                    Log.e(TTAdSdk.TAG, "loadRewardVideoAd: no ad code id");
                    listener.onError(20001, "no ad code id");
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd(adSlot);
                Log.d(TTAdSdk.TAG, "reward video loaded: codeId=" + adSlot.codeId + " loadType=" + adSlot.adLoadType
                        + " orientation=" + adSlot.orientation + " size=" + adSlot.expressWidth + "x" + adSlot.expressHeight);
                // Pangle answers a load later, after a network fetch; this stub runs all three
                // callbacks at once, inside this call.
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        };
    }
}
