/*
 * Fragment that shows the service and privacy agreement notice and requests phone-state and
 * storage permissions before the game SDK continues. A stored DialogIsAgreeServiceAndPrivacy flag
 * marks an earlier press of agree. When that flag is set on Android 6.0 or later, onCreateView
 * either requests the missing permissions or, if none are missing, completes start-up right away.
 * Every path that finishes the host activity, except declining in "privacy" mode, first stores
 * isAgreeServiceAndPrivacy as true. It then calls ZwPlatform.setPrivacyListener when the
 * zw_game_id meta-data equals "354", and initGameSdk otherwise. whereTo, "privacy" or
 * "permissions", selects the decline text and what declining does.
 */
package com.fenledor.mobile.activity.privacy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenledor.game.sdk.ZwSDKTools;
import com.fenledor.mobile.base.ZwBaseInfo;
import com.fenledor.mobile.dialog.ZwWebViewDialog;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;
import java.util.List;

public class ZwNoServicePrivacyFragment extends Fragment {

    /**
     * Read through getWhereTo, and onCreateView calls equals on it, so setWhereTo must run before
     * the view is created.
     */
    private String whereTo;
    /**
     * When a permission request starts, the agreement content is hidden and the tips panel is
     * shown in its place.
     */
    private LinearLayout llTips, llContent;

    /**
     * onRequestPermissionsResult acts only on replies carrying this code.
     */
    private int mRequestCode = 100;
    /**
     * Full set requested on most paths.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Storage permission alone, requested instead of the full set when the system reports that a
     * rationale should be shown for phone state.
     */
    private String[] writePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * The argument is read only while the field is still null, so after the system recreates the
     * fragment the value comes back from the arguments.
     */
    public String getWhereTo() {
        if (whereTo == null && getArguments() != null) {
            whereTo = getArguments().getString("whereTo");
        }
        return whereTo;
    }

    // Kept in the arguments too, which the system hands back to a fragment it recreates.
    public void setWhereTo(String whereTo) {
        this.whereTo = whereTo;
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putString("whereTo", whereTo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_not_privacy_service"), container, false);
        // A clickable root consumes touches on empty areas instead of passing them to views
        // beneath.
        view.setClickable(true);

        ImageView back = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        TextView tvChange = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_change"));
        TextView tvSorry = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_sorry"));
        Button btDoNotUse = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_do_not_use"));
        Button btAgree = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_agree"));

        llTips = view.findViewById(ZwUtils.addRInfo("id", "fenledor_ll_not_permission_tips"));
        llContent = view.findViewById(ZwUtils.addRInfo("id", "fenledor_ll_not_permission_content"));


        // Collects the permissions not yet granted. Only whether the list is empty is used; the
        // request itself sends one of the fixed arrays.
        List<String> permissionList = new ArrayList<>();
        // The permission step repeats here only after an earlier agree. Without the flag, the
        // agreement content is shown with the tips hidden.
        if (ZwUtils.getStringKeyForBoolValue(getActivity(), "DialogIsAgreeServiceAndPrivacy")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                }

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (!permissionList.isEmpty()) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        llContent.setVisibility(View.GONE);
                        llTips.setVisibility(View.VISIBLE);
                        requestPermissions(writePermissions, mRequestCode);
                    } else {
                        llContent.setVisibility(View.GONE);
                        llTips.setVisibility(View.VISIBLE);
                        requestPermissions(permissions, mRequestCode);
                    }
                } else {
                    // Nothing is missing, so start-up completes without showing a request.
                    String id = ZwSDKTools.getMetaData(getActivity(), "zw_game_id");
                    if (id != null && id.equals("354")) {
                        ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                        ZwPlatform.getInstance().setPrivacyListener();
                        getActivity().finish();
                    } else {
                        ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                        ZwPlatform.getInstance().initGameSdk();
                        getActivity().finish();
                    }
                }
            }
        } else {
            llTips.setVisibility(View.GONE);
        }

        back.setVisibility(View.GONE);
        tvTitle.setText(ZwUtils.addRInfo("string", "fenledor_system_reminder"));
        String content = getActivity().getResources().getString(ZwUtils.addRInfo("string", "fenledor_read_carefully"));
        SpannableString ss = new SpannableString(content);
        // The spans use fixed offsets into the fenledor_read_carefully text, with exclusive ends:
        // 6 to 12 covers characters 6 through 11, and 13 to 19 covers 13 through 18. Changing that
        // string's wording means changing these numbers.
        ss.setSpan(new ServiceClickable(getActivity()), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new PrivacyClickable(getActivity()), 13, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvChange.setText(ss);
        // ClickableSpan only receives taps when LinkMovementMethod is set, and the transparent
        // highlight removes the pressed-link background.
        tvChange.setMovementMethod(LinkMovementMethod.getInstance());
        tvChange.setHighlightColor(Color.TRANSPARENT);
        btAgree.setOnClickListener(agreeListener);
        btDoNotUse.setOnClickListener(doNotUseListener);
        // Any other whereTo value leaves the layout's default text in place.
        if (getWhereTo().equals("privacy")) {
            tvSorry.setText("如您不同意，很遗憾我们将无法为您提供服务。");
        } else if (getWhereTo().equals("permissions")) {
            tvSorry.setText("如您不同意，可能会影响您相关游戏体验。");
        }
        return view;
    }


    private View.OnClickListener doNotUseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Declining in "privacy" mode finishes this activity and calls finishAffinity on
            // ZwBaseInfo.gContext, which must be an Activity for the cast to work. Declining in
            // "permissions" mode still stores agreement and continues start-up.
            String id = ZwSDKTools.getMetaData(getActivity(), "zw_game_id");
            if (id != null && id.equals("354")) {
                if (getWhereTo().equals("privacy")) {
                    getActivity().finish();
                    ((Activity) ZwBaseInfo.gContext).finishAffinity();
                } else if (getWhereTo().equals("permissions")) {
                    ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                    ZwPlatform.getInstance().setPrivacyListener();
                    getActivity().finish();
                }

            } else {
                if (getWhereTo().equals("privacy")) {
                    getActivity().finish();
                    ((Activity) ZwBaseInfo.gContext).finishAffinity();
                } else if (getWhereTo().equals("permissions")) {
                    ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                    ZwPlatform.getInstance().initGameSdk();
                    getActivity().finish();
                }
            }

        }
    };

    private View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog has no negative button text, so its only action is the positive button;
            // permission handling waits until that button is pressed.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage("游戏内需要申请获取手机设备信息和存储权限，方便游戏能得到及时的维护和更新！")
                    .setNegativeButton(null, null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String id = ZwSDKTools.getMetaData(getActivity(), "zw_game_id");
                            if (id != null && id.equals("354")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Only the storage permission is checked. If it is missing,
                                    // both permissions are requested and the
                                    // DialogIsAgreeServiceAndPrivacy flag is stored, so a later
                                    // onCreateView resumes the permission step. If it is granted,
                                    // start-up continues at once.
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        llContent.setVisibility(View.GONE);
                                        llTips.setVisibility(View.VISIBLE);
                                        requestPermissions(permissions, mRequestCode);
                                        ZwUtils.setSharePreferences(getActivity(), "DialogIsAgreeServiceAndPrivacy", true);
                                    } else {
                                        ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                                        ZwPlatform.getInstance().setPrivacyListener();
                                        getActivity().finish();
                                    }
                                } else {
                                    // Before Android 6.0 permissions are granted at install time,
                                    // so start-up continues without a request.
                                    ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                                    ZwPlatform.getInstance().setPrivacyListener();
                                    getActivity().finish();
                                }
                            } else {
                                // Same flow as the branch above, but it finishes through
                                // initGameSdk instead of setPrivacyListener.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        llContent.setVisibility(View.GONE);
                                        llTips.setVisibility(View.VISIBLE);
                                        requestPermissions(permissions, mRequestCode);
                                        ZwUtils.setSharePreferences(getActivity(), "DialogIsAgreeServiceAndPrivacy", true);
                                    } else {
                                        ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                                        ZwPlatform.getInstance().initGameSdk();
                                        getActivity().finish();
                                    }
                                } else {
                                    ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                                    ZwPlatform.getInstance().initGameSdk();
                                    getActivity().finish();
                                }
                            }
                        }
                    })
                    .create();
            dialog.show();

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("fenledor", "onRequestPermissionsResult: ");
        // grantResults is not examined. Any reply with this request code, whether the user granted
        // or denied, stores agreement and continues start-up.
        if (mRequestCode == requestCode) {
            String id = ZwSDKTools.getMetaData(getActivity(), "zw_game_id");
            if (id != null && id.equals("354")) {
                ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                ZwPlatform.getInstance().setPrivacyListener();
                getActivity().finish();
            } else {
                ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                ZwPlatform.getInstance().initGameSdk();
                getActivity().finish();
            }

        }

    }

    /**
     * Link span for the service agreement; a tap opens the agreement page in a web view dialog
     * hosted by the fragment's current activity.
     */
    class ServiceClickable extends ClickableSpan {

        private Activity activity;

        public ServiceClickable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            ZwWebViewDialog.showDialog(getActivity(), "https://cdn.studio.example/privacy/agreement.html");
        }


        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the link is drawn in this fixed colour and without the
            // default link underline.
            ds.setColor(Color.parseColor("#FE912A"));
        }
    }

    /**
     * Link span for the privacy policy. It opens the policy page the same way the agreement span
     * does and draws with the same colour.
     */
    class PrivacyClickable extends ClickableSpan {

        private Activity activity;

        public PrivacyClickable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            ZwWebViewDialog.showDialog(getActivity(), "https://cdn.studio.example/privacy/index.html");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FE912A"));
        }
    }
}
