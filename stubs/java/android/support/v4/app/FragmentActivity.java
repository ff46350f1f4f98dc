/*
 * Stand-in for the Android support library v4 FragmentActivity (android.support.v4.app): an
 * Activity that hosts support fragments. getSupportFragmentManager() gives its FragmentManager;
 * a permission request made by a fragment goes out through the framework's
 * Activity.requestPermissions with the fragment encoded in the request code
 * (((index + 1) << 16) + (code & 0xffff), index = its place in the manager's list), and
 * onRequestPermissionsResult hands such an answer to that fragment with its original code;
 * other answers stay with the activity. onDestroy ends its fragments (onDestroyView, then onDestroy).
 */
package android.support.v4.app;

import android.app.Activity;
import android.util.Log;

public class FragmentActivity extends Activity {

    private static final String TAG = "FragmentActivity";

    private final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        int index = mFragments.indexOf(fragment);
        if (index < 0) {
            throw new IllegalStateException("Fragment " + fragment + " is not added to " + this);
        }
        requestPermissions(permissions, ((index + 1) << 16) + (requestCode & 0xffff));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int index = (requestCode >> 16) & 0xffff;
        if (index != 0) {
            Fragment fragment = mFragments.fragmentAt(index - 1);
            if (fragment == null) {
                Log.w(TAG, "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
            } else {
                fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
            }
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
