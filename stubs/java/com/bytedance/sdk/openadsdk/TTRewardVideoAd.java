/*
 * Stand-in for the Pangle ad SDK's TTRewardVideoAd (com.bytedance.sdk.openadsdk): one loaded
 * rewarded video. showRewardVideoAd "plays" it at once, synchronously: onAdShow,
 * onVideoComplete, onRewardVerify(true, 1, "reward", 0, ""), onRewardArrived(true, 0, extras with
 * the slot's user id and media extra), onAdClose. An ad plays once; a second show only logs.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String customScenes) {
        if (shown) {
            Log.w(TTAdSdk.TAG, "reward video " + slot.codeId + " already shown: ignored");
            return;
        }
        shown = true;
        Log.d(TTAdSdk.TAG, "show reward video " + slot.codeId + " scenes=" + scenes + "/" + customScenes
                + " in " + activity);
        if (listener == null) {
            Log.w(TTAdSdk.TAG, "reward video shown without interaction listener");
            return;
        }
        // In Pangle these callbacks follow the user watching and closing the ad; here they all
        // fire before show returns.
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(true, 1, "reward", 0, "");
        Bundle extra = new Bundle();
        extra.putString("userID", slot.userID);
        extra.putString("mediaExtra", slot.mediaExtra);
        extra.putString("rewardName", "reward");
        extra.putInt("rewardAmount", 1);
        listener.onRewardArrived(true, 0, extra);
        listener.onAdClose();
    }
}
