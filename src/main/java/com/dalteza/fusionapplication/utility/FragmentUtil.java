package com.dalteza.fusionapplication.utility;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows fragments in an activity's content frame. Each one is added to the back stack under its
 * class name, which is also its tag, so a screen can pop back to an earlier one by class.
 */
public final class FragmentUtil {

    public enum AnimationMode {
        NONE,
        SLIDE
    }

    private FragmentUtil() {}

    /** Replaces the content with the fragment. */
    public static void display(Fragment fragment, FragmentActivity activity, int containerId) {
        display(fragment, activity, containerId, false);
    }

    public static void display(Fragment fragment, FragmentActivity activity, int containerId, boolean animate) {
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** Lays the fragment over the content, which stays underneath. */
    public static void displayModal(Fragment fragment, FragmentActivity activity, int containerId, AnimationMode mode) {
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (mode == AnimationMode.SLIDE) {
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** The shown fragment of that class in the same manager as from, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findFragment(Class<T> type, Fragment from) {
        FragmentManager manager = from.getFragmentManager();
        if (manager == null) {
            return null;
        }
        Fragment found = manager.findFragmentByTag(type.getName());
        return type.isInstance(found) ? (T) found : null;
    }

    /**
     * Pops everything above the fragment of that class. False, and nothing popped, when no such
     * fragment is shown.
     */
    public static boolean popBackStackTo(Class<? extends Fragment> type, Fragment from) {
        FragmentManager manager = from.getFragmentManager();
        if (manager == null || manager.findFragmentByTag(type.getName()) == null) {
            return false;
        }
        String name = type.getName();
        for (int i = manager.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (name.equals(manager.getBackStackEntryAt(i).getName())) {
                manager.popBackStack(name, 0);
                return true;
            }
        }
        // Shown without a back-stack entry (the first screen): pop the whole stack.
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        return true;
    }

    public static boolean popBackStackToFragment(Class<? extends Fragment> type, Fragment from) {
        return popBackStackTo(type, from);
    }
}
