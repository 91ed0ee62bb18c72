package appwall;

import android.app.Activity;

/**
 * Picks the activities the ad service treats specially (over which it shows no full-screen ad).
 */
public interface ActivityFilter {
    boolean accept(Activity activity);
}
