/*
 * Sets up the ad SDK from the static values in PangleId and the debug flag, then starts loading a
 * reward video once setup succeeds. One shared instance is created lazily by getInstance.
 * buildConfig reads PangleId.appId and appName, so those fields must be assigned before initPangle
 * runs. On success the reward ad singleton is asked to load; on failure the error is only logged.
 * OnDestory passes straight through to the reward ad singleton.
 */
package galveria.Ads;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

public class PangleController {

    /**
     * Shared instance, null until the first getInstance call.
     */
    private static PangleController controller;
    private static final String TAG = "PangleController";

    /**
     * The outer null test skips the lock once the instance exists; the inner test under the class
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static PangleController getInstance() {
        if (controller == null) {
            synchronized (PangleController.class) {
                if (controller == null) {
                    controller = new PangleController();
                }
            }
        }
        return controller;
    }

    /**
     * The activity is captured by the callback, so the first reward video load after a successful
     * setup uses the same activity.
     */
    public void initPangle(final  Activity context,boolean isDebug) {
        TTAdSdk.init(context, buildConfig(isDebug), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Log.d("穿山甲", " 初始化002= initPangle  success");
                Log.d("穿山甲", " 初始化003= onCreate  ");
                // Loading starts only after setup reports success, so an ad can be cached before
                // the first show.
                PangleRewardAd.getInstance().loadPangleRewardAd(context);
            }

            @Override
            public void fail(int i, String s) {
                // A failure is only logged, and no ad load is started.
                Log.d("穿山甲", " 初始化002= initPangle  fail"+ s);
            }
        });
    }


    /**
     * Multi-process support is turned off, and isDebug is passed through unchanged.
     */
    private TTAdConfig buildConfig(boolean isDebug) {
        Log.d("穿山甲 PangleId.appId",PangleId.appId);
        return new TTAdConfig.Builder()
                .appId(PangleId.appId)
                .useTextureView(true)
                .appName(PangleId.appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(isDebug)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .customController(new TTCustomController() {
                    // Controls which device data the SDK may use: wifi state and Android ID keep
                    // the base class answers, and every other override here returns false.
                    @Override
                    public boolean isCanUseWifiState() {
                        return super.isCanUseWifiState();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return super.isCanUseAndroidId();
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }


                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                })
                .build();
    }

    /**
     * Only the cached reward ad reference is cleared; the SDK itself is not shut down here.
     */
    public void OnDestory(){
     PangleRewardAd.getInstance().onDestroy();
    }

}
