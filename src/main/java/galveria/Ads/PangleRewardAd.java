/*
 * Loads and shows one rewarded video at a time and keeps it in a singleton field.
 * loadPangleRewardAd sends a request, and when the ad arrives it stores it and attaches a
 * listener. That listener reports outcomes to MainActivity.mainIns as "close", "complete", "award"
 * and "skip". A load error is reported through __videoAdAward with "fail" and the error code.
 * Closing an ad clears it and starts the next load right away, so a later show normally finds a
 * fresh ad. If no ad is cached, showPangleRewardAd loads one instead of showing.
 */
package galveria.Ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renvador.mubao.MainActivity;

public class PangleRewardAd {

    /**
     * Holds the last loaded ad. It is null before the first load and again after a close or
     * onDestroy, and showPangleRewardAd checks it.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private static final String TAG = "穿山甲视频广告";

    /**
     * Replaced on every load with a loader made from the given activity.
     */
    private TTAdNative ttAdNative;

    private static PangleRewardAd rewardAd;

    public static PangleRewardAd getInstance(){
        if(rewardAd==null){
            synchronized (PangleRewardAd.class){
                if(rewardAd==null){
                    rewardAd=new PangleRewardAd();
                }
            }
        }
        return  rewardAd;
    }


    /**
     * The activity is captured by the listeners, so the reload after a close uses the same
     * activity.
     */
    public  void loadPangleRewardAd(final Activity activity) {
         ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(PangleId.rewardVideo_CodeId) //广告ID
                // 模版广告期望的宽高,单位dp
                .setExpressViewAcceptedSize(500, 500)
                // 设置激励视频标识,服务器校验的userid
                .setUserID("tag123")
                // 设置激励视频标识,服务器校验的扩展信息
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL) // 设置广告样式为横屏还是竖屏
                .setAdLoadType(TTAdLoadType.PRELOAD) // 激励视频 ，加载模式
                .build();

        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "激励加载失败------ " + "code = " +code+"   messsge = "+message);
                // The numeric error code is sent as a string, for example code 5 becomes "5".
                MainActivity.mainIns.__videoAdAward("fail",code+"");
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "激励加载Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.e(TAG, "激励加载Callback --> onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "激励加载成功------");
                // A new load overwrites this field, so an ad that has not been shown is replaced.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    public void onAdShow() {
                        Log.d(TAG, "rewardVideoAd show------");
                    }

                    public void onAdVideoBarClick() {
                        Log.d(TAG, "rewardVideoAd bar click------");
                    }

                    public void onAdClose() {
                        Log.d(TAG, "rewardVideoAd close------");
                        // The field is cleared and a new load is started before the caller is told
                        // about the close, so the next show does not reuse the finished ad.
                        mttRewardVideoAd = null;
                        loadPangleRewardAd(activity);
                        MainActivity.mainIns.videoAdAward("close");
                    }

                    public void onVideoComplete() {
                        Log.d(TAG, "rewardVideoAd complete------");
                        MainActivity.mainIns.videoAdAward("complete");
                    }

                    public void onVideoError() {
                        Log.e(TAG, "rewardVideoAd error------");
                    }

                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        Log.e(TAG, "发放奖励------ " );
                        // Only the "award" signal is sent; the reward amount, name and error
                        // arguments are not passed on.
                        MainActivity.mainIns.videoAdAward("award");
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                        Log.e(TAG, "onRewardArrived------ " );
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "rewardVideoAd SkippedVideo------");
                        MainActivity.mainIns.videoAdAward("skip");
                    }
                });


            }
        });


    }

    /**
     * When nothing is cached, this only starts a load and shows nothing, so the caller has to call
     * again once loading has finished.
     */
    public void showPangleRewardAd(Activity activity) {
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
        } else {
            loadPangleRewardAd(activity);
        }
    }

    /**
     * Only the ad reference is dropped; the loader created in loadPangleRewardAd stays in its
     * field.
     */
    public  void  onDestroy(){
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd = null;
        }
    }

}
