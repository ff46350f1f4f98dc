/*
 * Drives LaunchActivity through first-launch consent and the hot update, and checks which activity
 * it starts next, what FileHelper holds under LaunchActivity.FILENAME, and which files end up in
 * the game directory. Each test sets the server's config with stub("/stub/config?...") and the
 * consent preference before starting LaunchActivity, because the activity acts on both as it
 * starts. startNext then waits for the intent the activity sends. The failure tests walk a chain
 * of error dialogs through failedThenRetry, which changes the server config before each retry so
 * the next attempt meets the next case.
 */
package com.renvador.mubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.utils.ZwUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** Consent at launch and the hot update. */
public class LaunchActivityTest extends AppTestBase {

    /**
     * The directory the update unpacks into; a started game's preloadPath is expected to be this
     * absolute path plus a trailing slash.
     */
    private File gameDir() {
        return new File(app.getFilesDir(), "sdcard/mudGame01chongzhizy");
    }

    @Test
    public void agreeAndPermissionAnswerSaveConsentAndGoOn() throws Exception {
        LaunchActivity launch = start(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        ZwSelectLoginActivity privacy = startNext(ZwSelectLoginActivity.class);
        assertTrue(privacy.getIntent().getBooleanExtra("isPrivacy", false));

        click(view(privacy, "fenledor_bt_agree"));
        // The agree click leaves an AlertDialog up, and its positive button is what leads on to
        // the permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Storage is not granted yet: the permissions are asked for and the tips replace the text.
        assertEquals(View.VISIBLE, view(privacy, "fenledor_ll_permission_tips").getVisibility());
        // The request code is read back from the shadow so that the result passed in below answers
        // the same request.
        int requestCode = shadowOf(privacy).getLastRequestedPermission().requestCode;
        // Agreeing alone saves nothing; consent is stored only once the permission request has
        // been answered.
        assertFalse(ZwUtils.getStringKeyForBoolValue(app, "isAgreeServiceAndPrivacy"));

        // Grants storage (0 is PERMISSION_GRANTED) and denies phone state (-1 is
        // PERMISSION_DENIED); consent is still saved and the flow goes on, so a denied phone
        // permission does not block launch.
        privacy.onRequestPermissionsResult(requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, new int[]{0, -1});
        assertTrue(ZwUtils.getStringKeyForBoolValue(app, "isAgreeServiceAndPrivacy"));
        assertTrue(privacy.isFinishing());
        // LaunchActivity heard isAgree(true) and goes on with the update.
        MainActivity game = startNext(MainActivity.class);
        assertEquals("1.0.0", game.getIntent().getStringExtra("version"));
        // LaunchActivity stays alive behind the game it opened.
        assertFalse(launch.isFinishing());
    }

    @Test
    public void doNotUseTwiceClosesTheApp() throws Exception {
        LaunchActivity launch = start(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        ZwSelectLoginActivity privacy = startNext(ZwSelectLoginActivity.class);

        // The first refusal only shows the warning text and keeps the screen open.
        click(view(privacy, "fenledor_bt_do_not_use"));
        assertTrue(texts(privacy.getWindow().getDecorView()).contains("如您不同意，很遗憾我们将无法为您提供服务。"));
        assertFalse(privacy.isFinishing());

        // A second refusal finishes both the privacy screen and LaunchActivity, and consent stays
        // unsaved.
        click(view(privacy, "fenledor_bt_do_not_use"));
        assertTrue(privacy.isFinishing());
        assertTrue(launch.isFinishing());
        assertFalse(ZwUtils.getStringKeyForBoolValue(app, "isAgreeServiceAndPrivacy"));
    }

    @Test
    public void savedConsentGoesStraightOn() throws Exception {
        ZwUtils.setSharePreferences(app, "isAgreeServiceAndPrivacy", true);
        start(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        // startNext asserts the class, so this fails if the privacy screen opened before the game.
        startNext(MainActivity.class);
    }

    @Test
    public void newerVersionIsDownloadedUnzippedAndSaved() throws Exception {
        // The server reports 1.0.1 while 1.0.0 is saved, so the versions differ and the download
        // path runs.
        stub("/stub/config?version=1.0.1");
        new FileHelper(app).save(LaunchActivity.FILENAME, "1.0.0");
        ZwUtils.setSharePreferences(app, "isAgreeServiceAndPrivacy", true);
        final LaunchActivity launch = start(LaunchActivity.class, new Intent(app, LaunchActivity.class));

        MainActivity game = startNext(MainActivity.class);
        // A visible load panel and a progress bar with a positive max show that the download
        // progress was drawn.
        assertEquals(View.VISIBLE, view(launch, "ll_load").getVisibility());
        ProgressBar progress = view(launch, "down_pb");
        assertTrue(progress.getMax() > 0);
        assertTrue(new File(gameDir(), "index.html").length() > 0);
        // The zip is deleted once it has been unpacked.
        assertFalse(new File(gameDir(), "game.zip").exists());
        assertEquals("1.0.1", new FileHelper(app).read(LaunchActivity.FILENAME));
        assertEquals("1.0.1", game.getIntent().getStringExtra("version"));
        assertEquals(gameDir().getAbsolutePath() + "/", game.getIntent().getStringExtra("preloadPath"));
    }

    @Test
    public void sameVersionOrZeroOpensTheGameWithoutDownload() throws Exception {
        ZwUtils.setSharePreferences(app, "isAgreeServiceAndPrivacy", true);
        new FileHelper(app).save(LaunchActivity.FILENAME, "1.0.0");
        start(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        assertEquals("1.0.0", startNext(MainActivity.class).getIntent().getStringExtra("version"));

        // A server version of 0.0.0 opens the game at that version without writing index.html, so
        // no download took place.
        stub("/stub/config?version=0.0.0");
        new FileHelper(app).save(LaunchActivity.FILENAME, "");
        start(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        assertEquals("0.0.0", startNext(MainActivity.class).getIntent().getStringExtra("version"));
        assertFalse(new File(gameDir(), "index.html").exists());
    }

    /**
     * Waits for the update's failure dialog that follows the one given, checks that nothing was saved and that the
     * screen tells of an unzip only after a download, and retries.
     */
    private AlertDialog failedThenRetry(final AlertDialog previous, boolean zipDownloaded, String nextConfig) throws Exception {
        // getLatestAlertDialog keeps returning the earlier dialog until a new one is shown, so the
        // identity check against previous makes each call wait for the next failure rather than
        // the one already handled.
        waitUntil("the update failure dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != previous && latest != null && latest.isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("游戏资源更新失败，请检查网络后重试。"));
        // No activity was started, so a failed update never opens the game.
        assertNull(nextStarted());
        // The dialog's context wraps the activity that owns it; unwrapping it gives
        // LaunchActivity, whose window shows the unzip text only when the zip had been fully
        // downloaded.
        assertEquals(zipDownloaded, texts(((Activity) ((ContextWrapper) dialog.getContext()).getBaseContext()).getWindow().getDecorView()).contains("下载完成，正在为您解压！"));
        // After every failure the saved version is still the old one, so a half-done update is
        // never recorded.
        assertEquals("1.0.0", new FileHelper(app).read(LaunchActivity.FILENAME));
        // The config changes before the retry click, so the retried update meets the next case.
        stub("/stub/config?" + nextConfig);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void failedRequestsOfferRetryThatRunsTheUpdateAgain() throws Exception {
        stub("/stub/config?version=1.0.1&fail=version.json");
        new FileHelper(app).save(LaunchActivity.FILENAME, "1.0.0");
        ZwUtils.setSharePreferences(app, "isAgreeServiceAndPrivacy", true);
        start(LaunchActivity.class, new Intent(app, LaunchActivity.class));

        // Each retry changes one server option; the update gets through only on the fourth
        // attempt, after missing= clears the last one. All three failures come before any zip
        // download finishes.
        AlertDialog dialog = failedThenRetry(null, false, "fail=&missing=version.json");
        dialog = failedThenRetry(dialog, false, "missing=zip");
        failedThenRetry(dialog, false, "missing=");
        MainActivity game = startNext(MainActivity.class);
        assertEquals("1.0.1", game.getIntent().getStringExtra("version"));
        assertEquals(gameDir().getAbsolutePath() + "/", game.getIntent().getStringExtra("preloadPath"));
        assertTrue(new File(gameDir(), "index.html").length() > 0);
    }

    @Test
    public void brokenArchiveIsNotTakenAsUpdatedAndTheRetryUnzipsItWhole() throws Exception {
        // 33 bytes cut the first entry's name, 300 the second entry's data (the stand-in's game zip is 531 bytes).
        stub("/stub/config?version=1.0.1&zip_bytes=33");
        new FileHelper(app).save(LaunchActivity.FILENAME, "1.0.0");
        ZwUtils.setSharePreferences(app, "isAgreeServiceAndPrivacy", true);
        start(LaunchActivity.class, new Intent(app, LaunchActivity.class));

        // Both truncated archives download in full, so the unzip text is expected on each failure
        // dialog.
        AlertDialog dialog = failedThenRetry(null, true, "zip_bytes=300");
        // The retry downloads the zip anew over the part left behind.
        failedThenRetry(dialog, true, "zip_bytes=");
        MainActivity game = startNext(MainActivity.class);
        assertEquals("1.0.1", new FileHelper(app).read(LaunchActivity.FILENAME));
        // The unpacked main.js matches the source file in length, so the final unzip wrote the
        // whole entry and not a part left over from an earlier attempt.
        assertEquals(new File("stubs/server/game/main.js").length(), new File(gameDir(), "main.js").length());
        assertFalse(new File(gameDir(), "game.zip").exists());
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        ZwUtils.setSharePreferences(app, "isAgreeServiceAndPrivacy", true);
        LaunchActivity launch = start(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        // true means the back key was consumed instead of closing the activity.
        assertTrue(launch.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出游戏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button only closes the dialog; LaunchActivity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(launch.isFinishing());
    }
}
