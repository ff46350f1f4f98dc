/*
 * Stand-in for the Android support library v4 FragmentActivity (android.support.v4.app): an
 * Activity that hosts support fragments. getSupportFragmentManager() gives its FragmentManager;
 * a permission request made by a fragment goes out through the framework's
 * Activity.requestPermissions with the app's request code unchanged, and the next
 * onRequestPermissionsResult hands the answer to the fragment that asked (one request is pending
 * at a time); answers to the activity's own requests stay with the activity.
 * onDestroy ends its fragments (onDestroyView, then onDestroy).
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private final FragmentManager mFragments = new FragmentManager(this);
    private Fragment mRequestingFragment;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        mRequestingFragment = fragment;
        // The code passes unchanged. The support library packs a fragment index into its upper
        // bits.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = mRequestingFragment;
        if (fragment != null) {
            mRequestingFragment = null;
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        mFragments.destroyAll();
        super.onDestroy();
    }
}
