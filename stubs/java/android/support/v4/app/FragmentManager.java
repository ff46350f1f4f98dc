/*
 * Stand-in for the Android support library v4 FragmentManager (android.support.v4.app): the list
 * of fragments added to one FragmentActivity, in the order they were added, and the place where
 * FragmentTransaction's operations are carried out (add creates the fragment's view in its
 * container; show/hide set that view's visibility). Fragments are never removed except when the
 * activity is destroyed.
 */
package android.support.v4.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity mActivity;
    private final List<Fragment> mAdded = new ArrayList<>();

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /**
     * The added fragments in the order they were added (a copy).
     */
    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    void addFragment(int containerId, Fragment fragment) {
        ViewGroup container = null;
        if (containerId != 0) {
            container = mActivity.findViewById(containerId);
        }
        // Added (and attached to its host) before its view is made, so onCreateView can use
        // getActivity() and requestPermissions().
        mAdded.add(fragment);
        fragment.mHost = mActivity;
        fragment.mAdded = true;
        View view = fragment.onCreateView(LayoutInflater.from(mActivity), container, null);
        fragment.mView = view;
        if (view != null) {
            if (fragment.mHidden) {
                view.setVisibility(View.GONE);
            }
            // An unknown container id leaves the view unattached. The support library throws
            // IllegalArgumentException.
            if (container != null) {
                container.addView(view);
            }
        }
    }

    void showFragment(Fragment fragment) {
        fragment.mHidden = false;
        if (fragment.mView != null) {
            fragment.mView.setVisibility(View.VISIBLE);
        }
    }

    void hideFragment(Fragment fragment) {
        fragment.mHidden = true;
        if (fragment.mView != null) {
            fragment.mView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends every fragment, in the order added: onDestroyView, the view leaves its container,
     * onDestroy, then the fragment is detached (getActivity() returns null).
     */
    void destroyAll() {
        List<Fragment> fragments = new ArrayList<>(mAdded);
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            fragment.onDestroyView();
            View view = fragment.mView;
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            fragment.mView = null;
            fragment.onDestroy();
            fragment.mAdded = false;
            fragment.mHost = null;
        }
        mAdded.clear();
    }
}
