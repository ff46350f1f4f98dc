/*
 * Requests runtime permissions for the SDK and decides what follows the user's answer. A shared
 * instance keeps the latest result callback and init listener, and requestPermission either
 * reports success at once or asks the system. The activity must forward its permission results to
 * onRequestPermissionsResult. For request code 100, a denial shows a privacy dialog whose agree
 * path asks again with code 300. Codes 300 and 400 call passPermissons whether or not access was
 * granted, after saving flags to shared preferences. A separate dialog can send the user to the
 * app's system settings page.
 */
package com.fenledor.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.fenledor.mobile.dialog.ZwNoAgreeServicePrivacyDialog;
import com.fenledor.mobile.platform.ZwConnectSDK;
import com.fenledor.mobile.platform.ZwInitListener;
import com.fenledor.mobile.platform.ZwPlatform;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {
    public static boolean showSystemSetting = true;
    /**
     * Only results that carry 100 reach the first branch, so the initial request must use
     * requestCode 100 for the denial dialog to appear.
     */
    private final int mRequestCode = 100;
    private static PermissionsUtils permissionsUtils = null;
    private IPermissionsResult mPermissionsResult;
    /**
     * The dialog is kept and reused until cancelPermissionDialog clears it.
     */
    AlertDialog mPermissionDialog;
    private ZwInitListener zwInitListener;

    /**
     * The instance is created lazily; each requestPermission call overwrites the callbacks stored
     * on it.
     */
    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * Returns true as soon as any permission is denied; an empty array returns false.
     */
    public boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context context, String permission) {
        Log.d("fenledor", "permission: " + permission);
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    public void requestPermission(Activity activity, String[] permissions, IPermissionsResult permissionsResult, int requestCode, ZwInitListener initListener) {
        // Both callbacks are stored before any early return, so later results and dialog buttons
        // use the listener from the latest request.
        zwInitListener = initListener;
        this.mPermissionsResult = permissionsResult;
        // Below Android M, permissions are granted at install, so success is reported
        // synchronously and no result callback follows.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passPermissons();
            return;
        }
        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
        List<String> mPermissionList = new ArrayList<>();

        //逐个判断是否还有未通过的权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // When anything is missing, the whole array is requested again, not only the missing
        // entries. The answer arrives later through the activity's result callback.
        if (mPermissionList.size() > 0) {//说明有权限没有通过
            //请求权限方法
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            //说明权限都已经通过
            permissionsResult.passPermissons();
        }
    }

    public void onRequestPermissionsResult(final Activity context, int requestCode, final String[] permissions, int[] grantResults) {
        boolean hasPermissionDismiss = false;//有权限没有通过
        if (mRequestCode == requestCode) {
            // One denial is enough to set hasPermissionDismiss. An empty grantResults counts as
            // all granted here.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                // On agree, the same permissions are asked again with code 300 and a new callback
                // that replaces mPermissionsResult. Its pass path saves the agreement flag and
                // initialises the SDK. Its forbid path saves the flag and goes to login.
                ZwNoAgreeServicePrivacyDialog.showDialog(context, false, new ZwNoAgreeServicePrivacyDialog.AgreeCallBackListener() {
                    @Override
                    public void agree() {
                        PermissionsUtils.this.requestPermission(context, permissions, new IPermissionsResult() {
                            @Override
                            public void passPermissons() {
                                ZwUtils.setSharePreferences(context, "isAgreeServiceAndPrivacy", true);
                                Log.d("fenledor", "fenledor sdk passPermissons success");
                                ZwConnectSDK.getInstance().initSDK(context, zwInitListener);
                            }

                            @Override
                            public void forbitPermissons() {
                                ZwUtils.setSharePreferences(context, "isAgreeServiceAndPrivacy", true);
                                ZwPlatform.getInstance().login(context);
                            }
                        }, 300, zwInitListener);
                    }
                }, zwInitListener);

            } else {
                //全部权限通过，可以进行下一步操作。。。
                mPermissionsResult.passPermissons();
            }
        }
        else if (300 == requestCode) {
            // For code 300, a denial still calls passPermissons, after recording both the
            // agreement and the failed permissions. Both outcomes therefore continue, and with the
            // callback set in the agree path the SDK is initialised either way.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                ZwUtils.setSharePreferences(context, "isAgreeServiceAndPrivacy", true);
                ZwUtils.setSharePreferences(context, "userIsFiledPermissions", true);
                mPermissionsResult.passPermissons();
            }else {
                //全部权限通过，可以进行下一步操作。。。
                mPermissionsResult.passPermissons();
            }
        }

        else if (400 == requestCode) {
            // Code 400 gets the same handling as 300, though no call here requests with it. Any
            // other request code is ignored entirely.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                ZwUtils.setSharePreferences(context, "isAgreeServiceAndPrivacy", true);
                ZwUtils.setSharePreferences(context, "userIsFiledPermissions", true);
                mPermissionsResult.passPermissons();
            }else {
                //全部权限通过，可以进行下一步操作。。。
                mPermissionsResult.passPermissons();
            }
        }
    }

    /*
    引导用户前往系统设置页手动授予权限
     */
    public void showSystemPermissionsSettingDialog(final Activity context) {
        final String mPackName = context.getPackageName();
        // The dialog is built once and reused until a button clears it. Until then, its listeners
        // keep the activity from the first call, even if a later call passes a different one.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(context)
                    .setMessage("点击【允许】前往设置，手动授予权限。\n\n若不开启，游戏将无法正常运行。")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Allow opens the app's details page in system settings and finishes
                            // the activity. Deny finishes the activity and calls forbitPermissons
                            // on the latest stored callback, which must be non-null.
                            cancelPermissionDialog();
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            context.startActivity(intent);
                            context.finish();
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            context.finish();
                            mPermissionsResult.forbitPermissons();
                        }
                    }).create();
        }
        mPermissionDialog.show();
        // After this, back presses and outside touches cannot dismiss the dialog, so only its two
        // buttons close it.
        mPermissionDialog.setCancelable(false);
    }
    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }
    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
