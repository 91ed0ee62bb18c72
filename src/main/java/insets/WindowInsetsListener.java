package insets;

import android.view.WindowInsets;

/**
 * Told of the window insets a translucent bar layout receives (TranslucentPadding).
 */
public interface WindowInsetsListener {

    /**
     * Gets its own copy of the insets.
     */
    void onInsetsDispatched(WindowInsets insets);
}
