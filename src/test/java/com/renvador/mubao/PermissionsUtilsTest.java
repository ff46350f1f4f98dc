/*
 * Runs PermissionsUtils.requestPermission on a launched MainActivity and plays Android's part by
 * hand. answer() checks the request code the activity sent, clears the activity's pending-request
 * flag and passes back a mixed result, which brings up the denial dialog. The tests then press its
 * agree or decline button and wait for the init listener to report. The anonymous listeners fill
 * the fields that record init codes and the pass count, and each test starts from a fresh
 * openGame.
 */
package com.renvador.mubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import com.fenledor.game.sdk.verify.ZwToken;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.platform.ZwInitListener;
import com.fenledor.mobile.utils.PermissionsUtils;
import com.fenledor.mobile.utils.ZwUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** PermissionsUtils' grant, deny-then-agree and decline paths. */
public class PermissionsUtilsTest extends AppTestBase {

    /**
     * answer() reports these in this order as {0, -1}: the first granted and the second denied,
     * and that partial denial is what brings up the dialog.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private MainActivity game;
    private final List<Integer> initResults = new ArrayList<>();
    /**
     * Incremented by passPermissons; the deny paths expect it to stay 0, so a partial denial must
     * never count as a pass.
     */
    private int passed;

    private final ZwInitListener initListener = new ZwInitListener() {
        @Override
        public void onInitResult(int code, String msg) {
            initResults.add(code);
        }

        @Override
        public void onLoginResult(int code, ZwToken token) {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onExitSDK(int code, String msg) {
        }

        @Override
        public void onPayResult(int code, String msg) {
        }
    };

    private final PermissionsUtils.IPermissionsResult result = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            passed++;
        }

        @Override
        public void forbitPermissons() {
        }
    };

    @Before
    public void openGame() {
        game = startGame();
        // as ZwPlatform.getPrivacy leaves it at launch
        ZwBaseInfo.gContext = game;
    }

    private void request() {
        // The first request uses code 100, which deniedDialog's answer(100) checks; the agree path
        // later expects a second request under 300.
        PermissionsUtils.getInstance().requestPermission(game, PERMISSIONS, result, 100, initListener);
    }

    private void answer(int requestCode) {
        assertEquals(requestCode, shadowOf(game).getLastRequestedPermission().requestCode);
        // Android closes the pending request as it answers; the host hands the answer on
        ReflectionHelpers.setField(game, "mHasCurrentPermissionsRequest", false);
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, so the storage
        // permission is granted and phone state is denied.
        PermissionsUtils.getInstance().onRequestPermissionsResult(game, requestCode, PERMISSIONS, new int[]{0, -1});
        // Lets queued work run so that the dialog raised by the result is already showing when
        // deniedDialog looks for it.
        idle();
    }

    private Dialog deniedDialog() {
        request();
        answer(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, passed);
        return dialog;
    }

    private void waitForInit() throws Exception {
        waitUntil("onInitResult", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !initResults.isEmpty();
            }
        });
        // Both buttons must end in the same state: a first init code of 1, exactly one app/init
        // request, and the privacy agreement flag stored as true.
        assertEquals(Integer.valueOf(1), initResults.get(0));
        assertEquals(1, received("app/init").length());
        assertTrue(ZwUtils.getStringKeyForBoolValue(app, "isAgreeServiceAndPrivacy"));
    }

    @Test
    public void allGrantedPassesAtOnce() {
        // With both permissions already granted, passPermissons runs before requestPermission
        // returns and Android is never asked, so no request is recorded.
        shadowOf(app).grantPermissions(PERMISSIONS);
        request();
        assertEquals(1, passed);
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void deniedThenAgreeAsksAgainThenInitsSdk() throws Exception {
        Dialog dialog = deniedDialog();
        // Agreeing closes the dialog and asks Android again under code 300, which answer() checks
        // before sending the same mixed result.
        click(view(dialog.getWindow().getDecorView(), "fenledor_bt_agree"));
        assertFalse(dialog.isShowing());
        answer(300);
        assertTrue(ZwUtils.getStringKeyForBoolValue(app, "userIsFiledPermissions"));
        waitForInit();
    }

    @Test
    public void deniedThenDeclineInitsSdk() throws Exception {
        Dialog dialog = deniedDialog();
        // Declining closes the dialog with no second answer(); the stored userIsFiledPermissions
        // flag and the init that follows match the agree path.
        click(view(dialog.getWindow().getDecorView(), "fenledor_bt_do_not_use"));
        assertFalse(dialog.isShowing());
        assertTrue(ZwUtils.getStringKeyForBoolValue(app, "userIsFiledPermissions"));
        waitForInit();
    }
}
