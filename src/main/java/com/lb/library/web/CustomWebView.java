/*
 * A WebView that wraps every ActionMode callback passed to it, so an exception thrown by the
 * caller's callback is logged instead of propagating. On API 21 and 22 the WebView is built from a
 * context with a fresh Configuration.
 */
package com.lb.library.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import util.DebugConfig;

/**
 * 包装 ActionMode 回调，捕获回调中抛出的异常。
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		// The context has to be adapted before the superclass constructor runs, hence the static
		// helper.
		super(getCompatContext(context), attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static Context getCompatContext(Context context) {
		// Applies to API 21 and 22 only; other versions get the context unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Android 5.0 - 5.1 上使用新的 Configuration 创建 Context
			context = context.createConfigurationContext(new Configuration());
		}
		return context;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		// Each of the four start methods wraps the callback before passing it on, which covers
		// typed and child-view requests alike.
		return super.startActionMode(new CallbackWrapper(callback));
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		return super.startActionMode(new CallbackWrapper(callback), type);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback) {
		return super.startActionModeForChild(originalView, new CallbackWrapper(callback));
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public ActionMode startActionModeForChild(View originalView, ActionMode.Callback callback, int type) {
		return super.startActionModeForChild(originalView, new CallbackWrapper(callback), type);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static class CallbackWrapper implements ActionMode.Callback {
		private ActionMode.Callback callback;

		public CallbackWrapper(ActionMode.Callback callback) {
			this.callback = callback;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			if (callback != null) {
				try {
					return callback.onCreateActionMode(mode, menu);
				} catch (Exception e) {
					DebugConfig.logError("CustomActionCallBack", e);
					// Returning true still lets the mode start even though the caller's setup
					// failed.
					return true;
				}
			} else {
				return true;
			}
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (callback != null) {
				try {
					return callback.onActionItemClicked(mode, item);
				} catch (Exception e) {
					DebugConfig.logError("CustomActionCallBack", e);
					return true;
				}
			} else {
				return true;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			if (callback != null) {
				try {
					callback.onDestroyActionMode(mode);
				} catch (Exception e) {
					DebugConfig.logError("CustomActionCallBack", e);
				}
			}
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			if (callback != null) {
				try {
					return callback.onPrepareActionMode(mode, menu);
				} catch (Exception e) {
					DebugConfig.logError("CustomActionCallBack", e);
					return false;
				}
			} else {
				return false;
			}
		}
	}
}
