/*
 * Routes both inset callbacks through one TranslucentPadding and tells it whether the layout reads
 * right to left. In fitSystemWindows the padding is applied before the FrameLayout sees the
 * insets; in computeSystemWindowInsets it is applied after super has filled outLocalInsets, and
 * the insets super returned are passed on unchanged.
 */
package com.lb.library.translucent;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationFrameLayout;

import util.ResourceColorUtils;

/**
 * The FrameLayout sibling of TranslucentBarLinearLayout: the same padding rules for the status and
 * navigation bars.
 */
public class TranslucentBarFrameLayout extends ConfigurationFrameLayout {
	private final TranslucentPadding translucentPadding = new TranslucentPadding();

	public TranslucentBarFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		translucentPadding.applyPadding(insets, ResourceColorUtils.isRtl(getContext()));
		return super.fitSystemWindows(insets);
	}

	@Override
	public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets) {
		WindowInsets compute = super.computeSystemWindowInsets(in, outLocalInsets);
		translucentPadding.applyPadding(outLocalInsets, ResourceColorUtils.isRtl(getContext()));
		return compute;
	}

	/**
	 * @see TranslucentBarLinearLayout#setAllowNavigationBarPadding
	 */
	public void setAllowNavigationBarPadding(boolean allow) {
		// Only stored here; the change takes effect at the next inset pass.
		translucentPadding.allowNavigationBarPadding = allow;
	}
}
