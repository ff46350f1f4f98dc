/*
 * Polls a remote online-check endpoint for the logged-in user at a fixed interval. When the server
 * answers with a restricting state, it stops polling, marks login as restricted, shows a dialog
 * and logs the user out. One shared instance holds a single Handler and Runnable pair, and
 * startThread runs the first check at once; the runnable then reposts itself every time seconds.
 * Each check makes its HTTP call on a new background thread and passes the parsed state back to
 * the main thread.
 */
package com.fenledor.mobile.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.fenledor.game.sdk.ZwSDK;
import com.fenledor.game.sdk.util.HttpUtils;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.net.base.BaseHasMap;
import com.fenledor.mobile.platform.ZwPlatform;

import java.util.SortedMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerThreadUtils {

    private Handler mHandler;
    private Runnable runnable;
    private static HandlerThreadUtils instance;

    /**
     * The instance is created lazily on first call, and later calls return the same object, so all
     * callers share one polling state.
     */
    public static HandlerThreadUtils getInstance() {
        if (instance == null) {
            instance = new HandlerThreadUtils();
        }
        return instance;
    }

    public void startThread(final Activity context, final int time) {
        Log.d("fenledor", "start time:" + time);
            // A second call while polling is active does nothing, so the first call's interval and
            // activity stay in effect until removeCallbacks clears both fields.
            if (mHandler == null && runnable ==null){
                Log.d("fenledor", "start .....:" + time);
                // new Handler() binds to the calling thread's Looper, so startThread must be
                // called on a thread that has one; each check is then posted to that thread.
                mHandler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        HandlerThreadUtils.this.checkOnline(context);
                        // The delay converts seconds to milliseconds, e.g. time 60 reposts after
                        // 60000 ms. The request runs on its own thread, so the next check does not
                        // wait for the previous response.
                        mHandler.postDelayed(this, time * 1000);
                    }
                };
                mHandler.post(runnable);

            }
    }

    public void removeCallbacks() {
        if (mHandler != null || runnable != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
            runnable = null;
        }
    }

    private void checkOnline(final Activity activity) {

        // The sign is computed last, over the base info plus user_id and age, so a parameter added
        // after it would not be covered. ZwBaseInfo.gUser must be non-null here.
        final SortedMap<String, String> params = BaseHasMap.getBaseInfo(activity);
        params.put("user_id", ZwBaseInfo.gUser.getUser_id());
        params.put("age",ZwBaseInfo.gUser.getAge()+"");
        params.put("sign", Md5Utils.sgin(params));

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtils.httpGet("http://sdk.gamehub.example/v1/game/checkonline", params);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a response whose code is 200 is acted on; other codes and JSON parse
                    // errors are only logged.
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int state = data.getInt("state");
                        String msg = data.getString("msg");
                        handleOnlineState(activity, state, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("fenledor", result);
            }
        }).start();
    }

    private void handleOnlineState(final Activity activity, final int state, final String msg) {
        // State handling is moved to the main thread because it shows dialogs and calls logout.
        // Any state other than 1 or 2 leaves polling running.
        ZwSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Both restricting states stop polling before showing UI, so no further check
                // fires. State 2 also sets force_bind to 3 and shows the login dialog instead of
                // the exit dialog.
                if (state == 1) {
                    removeCallbacks();
                    ZwBaseInfo.restricted_login = true;
                    ZwDialogUtils.exitDialog(activity, msg);
                    ZwPlatform.getInstance().logout(activity);
                } else if (state == 2) {
                    removeCallbacks();
                    ZwBaseInfo.gUser.setForce_bind(3);
                    ZwBaseInfo.restricted_login = true;
                    ZwDialogUtils.loginDialog(activity, msg);
                    ZwPlatform.getInstance().logout(activity);

                }
            }
        });

    }

}
