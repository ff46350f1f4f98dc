/*
 * Stand-in for the Android support library v4 Fragment (android.support.v4.app): a piece of an
 * activity's screen. Only what the app calls: its view comes from onCreateView when a
 * FragmentTransaction adds it, getActivity() is the host FragmentActivity while it is added,
 * arguments, isVisible(), permission requests routed through the host activity, and the
 * onDestroyView/onDestroy hooks the host calls when it is destroyed.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    FragmentActivity mHost;
    View mView;
    boolean mAdded;
    boolean mHidden;
    private Bundle mArguments;

    /**
     * Builds the fragment's view; called once when the fragment is added. Returns null by default
     * (a fragment without a view).
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * The activity this fragment is added to, or null before it is added and after it is destroyed.
     */
    public final FragmentActivity getActivity() {
        return mHost;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    /**
     * True when the fragment is added, not hidden, has a view and that view is shown on screen.
     */
    public final boolean isVisible() {
        return mAdded && !mHidden && mView != null && mView.isShown();
    }

    /**
     * Asks the host activity for the permissions; the answer comes back to this fragment's
     * onRequestPermissionsResult with the same request code.
     */
    public final void requestPermissions(String[] permissions, int requestCode) {
        // Before add, mHost is null and this throws NullPointerException. The support library
        // throws IllegalStateException.
        mHost.requestPermissionsFromFragment(this, permissions, requestCode);
    }

    /**
     * The answer to a request made with requestPermissions. Subclasses override it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hook for subclasses: the host activity delivers the answer here.
    }

    /**
     * Called by the host before the fragment's view is taken away. Subclasses override it.
     */
    public void onDestroyView() {
        // Hook for subclasses: the host removes the view after this returns.
    }

    /**
     * Called by the host when the fragment ends. Subclasses override it.
     */
    public void onDestroy() {
        // Hook for subclasses: the host detaches the fragment after this returns.
    }
}
