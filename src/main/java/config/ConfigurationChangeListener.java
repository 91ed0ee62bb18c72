/*
 * Callback that hands implementers the new Configuration after a change.
 */
package config;

import android.content.res.Configuration;

public interface ConfigurationChangeListener {
    void onConfigurationChanged(Configuration newConfig);
}
