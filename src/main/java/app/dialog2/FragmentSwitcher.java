package app.dialog2;

import androidx.fragment.app.Fragment;

public class FragmentSwitcher {

    /**
     * Puts the fragment over the pages already in the container, which stay (BookmarkActivity
     * takes the pages over its bookmark page off one by one on back). Custom animations are set
     * only when both ids are other than -1. Passing -1 for either one skips them.
     */
    public static void replaceFragment(
            androidx.appcompat.app.AppCompatActivity activity,
            Fragment fragment,
            String tag,
            int enterAnim,
            int exitAnim) {
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        if (enterAnim != -1 && exitAnim != -1) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        transaction.add(fast.explorer.web.browser.R.id.fragment_container, fragment, tag);
        transaction.commit();
    }

    /**
     * Same -1 rule for the animation ids as in replaceFragment.
     */
    public static void removeFragment(
            androidx.appcompat.app.AppCompatActivity activity,
            Fragment fragment,
            int enterAnim,
            int exitAnim) {
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        if (enterAnim != -1 && exitAnim != -1) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        transaction.remove(fragment);
        transaction.commit();
    }
}
