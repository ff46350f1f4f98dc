/*
 * Shows the service-and-privacy agreement screen inside the login activity and, once the user
 * agrees, asks for storage and phone-state permissions before marking agreement in shared
 * preferences and ending the activity. onCreateView builds the agreement text with two tappable
 * spans and either resumes a permission request begun earlier or waits for a button press. The
 * agree button opens a confirm dialog whose handler either requests permissions or completes at
 * once; the decline button swaps in a second fragment. Completion always writes the agreement
 * flag, then calls one of two platform hooks chosen by the game id meta-data, then finishes the
 * host activity.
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
import com.fenledor.mobile.activity.login.ZwSelectLoginActivity;
import com.fenledor.mobile.dialog.ZwWebViewDialog;
import com.fenledor.mobile.platform.ZwPlatform;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.ArrayList;
import java.util.List;

public class    ZwServicePrivacyFragment extends Fragment {

    private ZwNoServicePrivacyFragment noServicePrivacyFragment;
    /**
     * Request code tying onRequestPermissionsResult back to the requests made here; results with
     * any other code are ignored.
     */
    private int mRequestCode = 100;//权限请求码
    /**
     * Full set requested after agreeing: storage and phone state.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Storage-only set, used when the system says a rationale should be shown for phone state.
     */
    private String[] writePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Permission tips panel and agreement content panel; while a request is in flight the content
     * is hidden and the tips are shown.
     */
    private LinearLayout llTips;
    private LinearLayout llContent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resource ids are looked up by type and name through ZwUtils rather than through R
        // constants.
        View view = inflater.inflate(ZwUtils.addRInfo("layout", "fenledor_dialog_privacy_service"), container, false);
        // A clickable root consumes touches so they do not pass through to views underneath this
        // fragment.
        view.setClickable(true);
        ImageView back = view.findViewById(ZwUtils.addRInfo("id", "fenledor_iv_back"));
        TextView tvTitle = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_login_title"));
        TextView tvChange = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_change"));
        Button btDoNotUse = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_do_not_use"));
        Button btAgree = view.findViewById(ZwUtils.addRInfo("id", "fenledor_bt_agree"));
        llTips = view.findViewById(ZwUtils.addRInfo("id", "fenledor_ll_permission_tips"));
        llContent = view.findViewById(ZwUtils.addRInfo("id", "fenledor_ll_permission_content"));
        // Collects only the permissions still missing; it is used just to decide whether a request
        // is needed.
        List<String> permissionList = new ArrayList<>();

        //已在弹窗中同意过：仍缺权限则再次申请，否则直接完成
        if (ZwUtils.getStringKeyForBoolValue(getActivity(), "DialogIsAgreeServiceAndPrivacy")) {
            // Below Android 6.0 this branch neither requests nor finishes, so the agreement screen
            // stays up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // Example: phone state granted but storage denied gives a list of one entry, so a
                // request is made; both granted gives an empty list and the flow completes right
                // away.
                if (!permissionList.isEmpty()) {
                    // The rationale check looks only at phone state; when true just storage is
                    // requested, otherwise both, even if one of them was already granted.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                        llContent.setVisibility(View.GONE);
                        llTips.setVisibility(View.VISIBLE);
                        this.requestPermissions(writePermissions, mRequestCode);
                    } else {
                        llContent.setVisibility(View.GONE);
                        llTips.setVisibility(View.VISIBLE);
                        this.requestPermissions(permissions, mRequestCode);
                    }
                }else {
                    // Game id 354 from manifest meta-data selects setPrivacyListener; any other
                    // id, or none, selects initGameSdk.
                    String zw_game_id = ZwSDKTools.getMetaData(getActivity(), "zw_game_id");
                    if (zw_game_id != null && zw_game_id.equals("354")) {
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
        }else{
            // The user has not agreed in the dialog yet, so the tips panel stays hidden and the
            // content is shown.
            llTips.setVisibility(View.GONE);
        }

        // Back arrow is hidden; only the two buttons leave this screen.
        back.setVisibility(View.GONE);
        tvTitle.setText(ZwUtils.addRInfo("string", "fenledor_service_privacy_title"));

        String content = getActivity().getResources().getString(ZwUtils.addRInfo("string", "fenledor_service_privacy"));
        SpannableString spannableString = new SpannableString(content);
        // Span offsets are fixed character indexes into the string resource, end-exclusive: 27 to
        // 33 covers six characters and 34 to 40 the next six, skipping index 33. Changing the
        // text's wording or translation shifts these, so the offsets must move with it; an end
        // beyond the text length makes setSpan throw.
        spannableString.setSpan(new ServiceClickable(getActivity()), 27, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new PrivacyClickable(getActivity()), 34, 40, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvChange.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpans; the transparent highlight
        // hides the flash on tap.
        tvChange.setMovementMethod(LinkMovementMethod.getInstance());
        tvChange.setHighlightColor(Color.TRANSPARENT);

        btAgree.setOnClickListener(agreeListener);
        btDoNotUse.setOnClickListener(doNotUseListener);
        return view;
    }

    /**
     * Decline handler: the first tap creates the decline fragment, adds it to the host and hides
     * the others with true; later taps reuse it and pass false. The host must be
     * ZwSelectLoginActivity or the casts throw ClassCastException.
     */
    private View.OnClickListener doNotUseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (noServicePrivacyFragment == null) {
                noServicePrivacyFragment = new ZwNoServicePrivacyFragment();
                noServicePrivacyFragment.setWhereTo("privacy");
                ((ZwSelectLoginActivity)getActivity()).addFragment(noServicePrivacyFragment);
                ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(noServicePrivacyFragment, true);
            } else {
                noServicePrivacyFragment.setWhereTo("privacy");
                ((ZwSelectLoginActivity)getActivity()).hideOthersFragment(noServicePrivacyFragment, false);
            }
        }
    };

    /**
     * Agree handler only shows the explanation dialog; the real work runs in its confirm button.
     */
    private View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No negative label is given, so the dialog offers only the confirm button.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage("游戏内需要申请获取手机设备信息和存储权限，方便游戏能得到及时的维护和更新！")
                    .setNegativeButton(null, null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Both game-id branches share the same permission logic and differ
                            // only in the hook called on completion.
                            String zw_game_id = ZwSDKTools.getMetaData(getActivity(), "zw_game_id");
                            if (zw_game_id != null && zw_game_id.equals("354")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Only storage is checked here, yet both permissions are
                                    // requested when it is missing.
                                    if (ContextCompat.checkSelfPermission(getActivity(),
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        llContent.setVisibility(View.GONE);
                                        llTips.setVisibility(View.VISIBLE);
                                        requestPermissions(permissions, mRequestCode);
                                        // The flag is written right after the request is launched,
                                        // so if the fragment's view is created again before
                                        // agreement completes, onCreateView resumes the request
                                        // instead of waiting on the agreement buttons.
                                        ZwUtils.setSharePreferences(getActivity(), "DialogIsAgreeServiceAndPrivacy", true);
                                    }else{
                                        ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                                        ZwPlatform.getInstance().setPrivacyListener();
                                        getActivity().finish();
                                    }
                                } else {
                                    // Before Android 6.0 permissions are granted at install, so
                                    // agreement completes at once.
                                    ZwUtils.setSharePreferences(getActivity(), "isAgreeServiceAndPrivacy", true);
                                    ZwPlatform.getInstance().setPrivacyListener();
                                    getActivity().finish();
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (ContextCompat.checkSelfPermission(getActivity(),
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        llContent.setVisibility(View.GONE);
                                        llTips.setVisibility(View.VISIBLE);
                                        requestPermissions(permissions, mRequestCode);
                                        ZwUtils.setSharePreferences(getActivity(), "DialogIsAgreeServiceAndPrivacy", true);
                                    }else{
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

    /**
     * Handles results of requests made both from onCreateView and from the confirm dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("fenledor" , "onRequestPermissionsResult: ");
        // grantResults are not read: any result for this code, granted or denied, completes
        // agreement and finishes the activity.
        if (mRequestCode == requestCode) {

            String zw_game_id = ZwSDKTools.getMetaData(getActivity(), "zw_game_id");
            if (zw_game_id != null && zw_game_id.equals("354")) {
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
     * Span for the service agreement link; a tap opens the agreement page in a web view dialog.
     */
    class ServiceClickable extends ClickableSpan {

        private Activity activity;

        public ServiceClickable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            ZwWebViewDialog.showDialog(getActivity(), "https://cdn.sdk-host.example/privacy/agreement.html");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set, without calling super, so the link text is not underlined.
            ds.setColor(Color.parseColor("#FE912A"));
        }
    }

    /**
     * Span for the privacy policy link, drawn the same way as the service span.
     */
    class PrivacyClickable extends ClickableSpan {

        private Activity activity;

        public PrivacyClickable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            ZwWebViewDialog.showDialog(getActivity(), "https://cdn.sdk-host.example/privacy/index.html");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FE912A"));
        }
    }

}
