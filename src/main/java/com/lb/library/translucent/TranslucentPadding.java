/*
 * Holds the flags that decide which inset sides a translucent layout keeps as padding, trims inset
 * rects by them, and forwards window insets to registered listeners.
 */
package com.lb.library.translucent;

import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

import insets.WindowInsetsListener;

public class TranslucentPadding {
	final List<WindowInsetsListener> insetsListeners = new ArrayList<WindowInsetsListener>();
	boolean allowStatusBarPadding = false;
	boolean allowNavigationBarPadding = true;
	boolean allowNavigationBarPaddingLeft = true;
	boolean allowNavigationBarPaddingRight = true;
	boolean allowNavigationBarPaddingBottom = true;

	void applyPadding(Rect insets, boolean isRTL) {
		if (!allowStatusBarPadding) {
			insets.top = 0;
		}
		// Left and right follow layout direction: with isRTL true, disabling the left side zeroes
		// insets.right instead.
		if (!allowNavigationBarPadding || !allowNavigationBarPaddingLeft) {
			if (isRTL) {
				insets.right = 0;
			} else {
				insets.left = 0;
			}
		}
		if (!allowNavigationBarPadding || !allowNavigationBarPaddingRight) {
			if (isRTL) {
				insets.left = 0;
			} else {
				insets.right = 0;
			}
		}
		if (!allowNavigationBarPadding || !allowNavigationBarPaddingBottom) {
			insets.bottom = 0;
		}
	}

	public void dispatchInsets(WindowInsets insets) {
		if (Build.VERSION.SDK_INT >= 20) {
			for (WindowInsetsListener listener : insetsListeners) {
				// Each listener gets its own copy.
				listener.onInsetsDispatched(new WindowInsets(insets));
			}
		}
	}
}
