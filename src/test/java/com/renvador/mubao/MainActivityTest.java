/*
 * Robolectric tests that drive MainActivity the way the game's JavaScript would: js() delivers a
 * named message to native code, and lastToJs() or the message list of EgretNativeAndroid.current()
 * shows what native code sent back. The loaded message writes ad ids and screen orientation into
 * static fields of PangleId and ZwBaseInfo, starts SDK init, which opens the login screen, and
 * replies with the version. Later ad calls rely on that state. The intro video test goes through
 * the result request that MainActivity starts and the VideoActivity it opens.
 */
package com.renvador.mubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.VideoView;

import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.base.ZwBaseInfo;

import net.sf.json.JSONException;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import galveria.Ads.PangleId;

/** The game host, game loaded, rewarded video and intro video. */
public class MainActivityTest extends AppTestBase {

    /**
     * Carries all three keys the loaded handler reads; the missing-key test sends the same object
     * without rewardVideo_CodeId.
     */
    private static final String LOADED = "{\"appName\":\"mubao\",\"appId\":\"5001\",\"rewardVideo_CodeId\":\"9001\"}";

    @Test
    public void hostsTheGameAndEchoesSendToNative() {
        MainActivity game = startGame();
        // The host's visible texts must include the preloadPath extra from the intent that
        // launched it.
        assertTrue(texts(game.getWindow().getDecorView()).toString().contains(game.getIntent().getStringExtra("preloadPath")));

        js("sendToNative", "hi");
        // Native code answers on the sendToJS channel with the received text after the prefix "Get
        // message: ".
        assertEquals("Get message: hi", lastToJs("sendToJS"));
    }

    @Test
    public void gameLoadedSetsAdsAndOrientationStartsTheSdkAndSendsTheVersion() throws Exception {
        startGame();
        js("Js2Java_loaded", LOADED);

        assertEquals("5001", PangleId.appId);
        assertEquals("9001", PangleId.rewardVideo_CodeId);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, ZwBaseInfo.screenOrientation);
        assertEquals("{\"version\":\"1.0.0\"}", lastToJs("Java2Js_version"));
        // SDK init ends in the login screen.
        assertEquals("command", startNext(ZwSelectLoginActivity.class).getIntent().getStringExtra("loginType"));
    }

    @Test
    public void gameLoadedWithAMissingKeySendsNothing() throws Exception {
        startGame();
        try {
            // fail() below only runs if no JSONException escapes, so the test requires the handler
            // to throw on the missing key.
            js("Js2Java_loaded", "{\"appName\":\"mubao\",\"appId\":\"5001\"}");
            fail();
        } catch (JSONException expected) {
            // getString throws before the SDK init and the reply
        }

        assertNull(lastToJs("Java2Js_version"));
        // The sleep and idle give any background init time to start an activity or call app/init,
        // so the null and zero checks below mean it never ran.
        Thread.sleep(300);
        idle();
        assertNull(nextStarted());
        assertEquals(0, received("app/init").length());
    }

    @Test
    public void rewardedVideoReportsCompleteAwardAndClose() throws Exception {
        startGame();
        js("Js2Java_loaded", LOADED);
        // Takes the login screen that init opens off the started-activity queue before the ad is
        // requested.
        startNext(ZwSelectLoginActivity.class);

        js("TTRewardVideoAd", "{\"rewardVideo_CodeId\":\"9001\"}");
        // List.toString joins the payloads with ", " inside brackets, so this requires exactly
        // these three events in this order.
        assertEquals("[" + String.join(", ", "{\"event\":\"complete\"}", "{\"event\":\"award\"}", "{\"event\":\"close\"}") + "]",
                adEvents().toString());
    }

    @Test
    public void rewardedVideoWithoutCodeIdFails() {
        startGame();
        // With an empty code id the reply is a single fail event, and a toast shows "20001".
        js("TTRewardVideoAd", "{\"rewardVideo_CodeId\":\"\"}");

        assertEquals("{\"event\":\"fail\"}", lastToJs("TTRewardVideoAd-js"));
        assertEquals("20001", latestToast());
    }

    @Test
    public void introVideoPlaysTheRawVideoAndFinishesWithOk() throws Exception {
        MainActivity game = startGame();
        js("Js2Java_playVideo", "");

        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), request.intent.getComponent().getClassName());
        // MainActivity must ask for the video with request code 1.
        assertEquals(1, request.requestCode);
        VideoActivity video = start(VideoActivity.class, request.intent);
        VideoView view = view(video, "video_view");
        // The URI is built from the package name and the id of the raw resource.
        assertEquals("android.resource://com.renvador.mubao/" + R.raw.main_vidiode, shadowOf(view).getVideoURIString());

        // Calling the completion listener directly stands in for playback reaching its end.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(video.isFinishing());
    }

    /**
     * Collects, in send order, the payload (index 1) of each message whose channel (index 0) is
     * TTRewardVideoAd-js.
     */
    private static java.util.List<String> adEvents() {
        java.util.List<String> events = new java.util.ArrayList<>();
        for (String[] message : org.egret.egretnativeandroid.EgretNativeAndroid.current().getMessagesToJS()) {
            if (message[0].equals("TTRewardVideoAd-js")) {
                events.add(message[1]);
            }
        }
        return events;
    }
}
