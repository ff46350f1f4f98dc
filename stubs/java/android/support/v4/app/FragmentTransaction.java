/*
 * Stand-in for the Android support library v4 FragmentTransaction (android.support.v4.app): a
 * list of fragment operations (add into a container, show, hide) that commit() carries out at
 * once, synchronously, in the order they were given. The custom animations are kept but not
 * played: views appear and disappear at once.
 */
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<>();
    private final int[] mAnimations = new int[4];

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        mAnimations[0] = enter;
        mAnimations[1] = exit;
        mAnimations[2] = popEnter;
        mAnimations[3] = popExit;
        return this;
    }

    /**
     * Adds the fragment: at commit its view is made with onCreateView and put in the view with
     * containerId found in the activity.
     */
    public FragmentTransaction add(final int containerId, final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.addFragment(containerId, fragment);
            }
        });
        return this;
    }

    public FragmentTransaction show(final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.showFragment(fragment);
            }
        });
        return this;
    }

    public FragmentTransaction hide(final Fragment fragment) {
        mOps.add(new Runnable() {
            @Override
            public void run() {
                mManager.hideFragment(fragment);
            }
        });
        return this;
    }

    /**
     * Runs the operations now, in order. Returns -1 (nothing goes on a back stack).
     */
    public int commit() {
        // Runs at once. The support library only schedules the commit on the main thread.
        for (int i = 0; i < mOps.size(); i++) {
            mOps.get(i).run();
        }
        return -1;
    }
}
