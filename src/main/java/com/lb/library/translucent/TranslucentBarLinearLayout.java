package com.lb.library.translucent;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

import com.lb.library.configuration.ConfigurationLinearLayout;

import common.Styleables;
import util.ResourceColorUtils;

/**
 * 状态栏或导航栏透明布局。<br>
 *
 * 经过该布局的 onApplyWindowInsets 处理后，padding 值：<br>
 *
 * <ul>
 * <b>状态栏 padding：</b><br>
 * 始终使用 allowStatusBarPadding 的值。<br>
 * <br>
 * <b>导航栏 padding：</b><br>
 * 如果 allowNavigationBarPadding 为 true，它和它的3个方向的 padding 值都工作，左、右、底部各自配置是否需要设置 padding。<br>
 * 如果 allowNavigationBarPadding 为 false，则底部和左右的 padding 都不工作。<br>
 * </ul>
 */
public class TranslucentBarLinearLayout extends ConfigurationLinearLayout {
	private final TranslucentPadding translucentPadding = new TranslucentPadding();

	public TranslucentBarLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TranslucentBarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, Styleables.translucentBarLinearLayout, defStyleAttr, 0);
			translucentPadding.allowStatusBarPadding = a.getBoolean(Styleables.linearAllowStatusBarPadding, translucentPadding.allowStatusBarPadding);
			translucentPadding.allowNavigationBarPadding = a.getBoolean(Styleables.linearAllowNavigationBarPadding, translucentPadding.allowNavigationBarPadding);
			translucentPadding.allowNavigationBarPaddingLeft = a.getBoolean(Styleables.allowNavigationBarPaddingLeft, translucentPadding.allowNavigationBarPaddingLeft);
			translucentPadding.allowNavigationBarPaddingRight = a.getBoolean(Styleables.allowNavigationBarPaddingRight, translucentPadding.allowNavigationBarPaddingRight);
			translucentPadding.allowNavigationBarPaddingBottom = a.getBoolean(Styleables.allowNavigationBarPaddingBottom, translucentPadding.allowNavigationBarPaddingBottom);
			a.recycle();
		}
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		translucentPadding.applyPadding(insets, ResourceColorUtils.isRtl(getContext()));
		return super.fitSystemWindows(insets);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	@Override
	public WindowInsets computeSystemWindowInsets(WindowInsets in, Rect outLocalInsets) {
		WindowInsets compute = super.computeSystemWindowInsets(in, outLocalInsets);
		translucentPadding.applyPadding(outLocalInsets, ResourceColorUtils.isRtl(getContext()));
		return compute;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		translucentPadding.dispatchInsets(insets);// 把 insets 的副本分发给监听者，不能修改 insets
		return super.onApplyWindowInsets(insets);
	}

	/**
	 * 是否需要导航栏的 padding，不设置时，默认是 true，设置 false 后，设置 AllowNavigationBarPaddingLeft、
	 * AllowNavigationBarPaddingRight、AllowNavigationBarPaddingBottom 都不再起作用。
	 */
	public void setAllowNavigationBarPadding(boolean allow) {
		translucentPadding.allowNavigationBarPadding = allow;
	}

	/**
	 * 是否需要导航栏底部 padding。 <br>
	 * 系统默认他是 true <br>
	 * 前提是 AllowNavigationBarPadding 为 true，否则该参数无效。
	 */
	public void setAllowNavigationBarPaddingBottom(boolean allow) {
		translucentPadding.allowNavigationBarPaddingBottom = allow;
	}

	/**
	 * 是否需要导航栏左边 padding。 <br>
	 * 系统默认他是 true <br>
	 * 前提是 AllowNavigationBarPadding 为 true，否则该参数无效。
	 */
	public void setAllowNavigationBarPaddingLeft(boolean allow) {
		translucentPadding.allowNavigationBarPaddingLeft = allow;
	}

	/**
	 * 是否需要导航栏右边 padding。 <br>
	 * 系统默认他是 true <br>
	 * 前提是 AllowNavigationBarPadding 为 true，否则该参数无效。
	 */
	public void setAllowNavigationBarPaddingRight(boolean allow) {
		translucentPadding.allowNavigationBarPaddingRight = allow;
	}

	/**
	 * 是否需要状态栏 padding，默认是 false
	 */
	public void setAllowStatusBarPadding(boolean allow) {
		translucentPadding.allowStatusBarPadding = allow;
	}

	/** Colours the navigation bar of the window this layout fills. */
	public void setNavigationBarColor(int color) {
		if (getContext() instanceof android.app.Activity) {
			((android.app.Activity) getContext()).getWindow().setNavigationBarColor(color);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	@Override
	public void setOnApplyWindowInsetsListener(View.OnApplyWindowInsetsListener listener) {
		// 不起作用
	}
}
