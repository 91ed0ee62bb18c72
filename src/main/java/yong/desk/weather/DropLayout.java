/*
 * Pull-to-refresh container: a header with an arrow, a spinner and status texts sits above a
 * ScrollView that receives the children declared for this layout. The header is hidden by a
 * negative top padding equal to its measured height and shown by setting that padding to 0.
 * ScrollTouchListener and RefreshTask are constructed with this layout. updateView makes the
 * header match state: 0 release to refresh, 1 pulling, 2 refreshing, 3 idle.
 */
package yong.desk.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import desk.weather.res.values.R;

public class DropLayout extends LinearLayout {
	private LayoutInflater inflater;
	LinearLayout headerLayout;
	private ImageView arrowView;
	private ProgressBar progressBar;
	private TextView statusText;
	private TextView timeText;
	ScrollView scrollView;
	private LinearLayout contentLayout;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	/**
	 * The header's current top padding: -headerHeight while hidden, 0 while refreshing.
	 */
	int headerPadding;
	int headerHeight;
	private static final int ANIM_INTERVAL = 200;
	/**
	 * Header state read by updateView, from 0 to 3 as handled there; it starts at 3, idle.
	 */
	int state;
	/**
	 * When set, the next update in state 1 turns the arrow back down once and clears the flag.
	 */
	boolean pendingFlip;
	RefreshListener refreshListener;

	public DropLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = 3;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		scrollView = new ScrollView(context);
		LayoutParams scrollParams = new android.widget.LinearLayout.LayoutParams(-1, -1);
		scrollView.setLayoutParams(scrollParams);
		contentLayout = new LinearLayout(context);
		LayoutParams contentParams = new android.widget.LinearLayout.LayoutParams(-2, -2);
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setOrientation(1);
		scrollView.addView(contentLayout);

		headerLayout = (LinearLayout) inflater.inflate(R.layout.refresh_header, null);
		ViewGroup.LayoutParams p = headerLayout.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// The header is measured here, before any layout pass, so its height is known for hiding
		// it. Its height is exact when its params give one and unconstrained otherwise.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		headerLayout.measure(childWidthSpec, childHeightSpec);
		headerHeight = headerLayout.getMeasuredHeight();
		headerPadding = -1 * headerHeight;
		headerLayout.setPadding(0, headerPadding, 0, 0);
		headerLayout.invalidate();
		// Explicit indices 0 and 1 skip the addView override, keeping the header and scroll view
		// as this layout's own children.
		addView(headerLayout, 0);
		addView(scrollView, 1);
		// The header's subviews are looked up after it is added, since findViewById searches this
		// view's own hierarchy.
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		arrowView = (ImageView) findViewById(R.id.arrow);
		arrowView.setMinimumHeight(50);
		arrowView.setMinimumWidth(50);
		statusText = (TextView) findViewById(R.id.status_text);
		timeText = (TextView) findViewById(R.id.time_text);
		// The arrow rotates about its own center (type 1 is relative to self), and fillAfter holds
		// the end angle once the 200 ms run ends.
		flipUpAnimation = new RotateAnimation(0.0F, -180F, 1, 0.5F, 1, 0.5F);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(ANIM_INTERVAL);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180F, 0.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
				RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(ANIM_INTERVAL);
		flipDownAnimation.setFillAfter(true);

		scrollView.setOnTouchListener(new ScrollTouchListener(this));
	}

	final void updateView() {
		switch (state) {
		case 0:
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.startAnimation(flipUpAnimation);
			statusText.setText(getResources().getString(R.string.release_to_refresh));
			break;

		case 1:
			if (pendingFlip) {
				pendingFlip = false;
				arrowView.startAnimation(flipDownAnimation);
				statusText.setText(getResources().getString(R.string.swipe_to_refresh));
			}
			statusText.setText(getResources().getString(R.string.swipe_to_refresh));
			break;

		case 2:
			// Padding 0 shows the whole header while refreshing.
			headerPadding = 0;
			headerLayout.setPadding(0, headerPadding, 0, 0);
			headerLayout.invalidate();
			progressBar.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			statusText.setText(getResources().getString(R.string.refreshing));
			timeText.setVisibility(View.VISIBLE);

			break;

		case 3:
			// Hiding moves the header back up by its full measured height.
			headerPadding = -1 * headerHeight;
			headerLayout.setPadding(0, headerPadding, 0, 0);
			headerLayout.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			statusText.setText(getResources().getString(R.string.swipe_to_refresh));
			timeText.setVisibility(View.VISIBLE);
			break;
		}
	}

	// Starts the background refresh for the given layout
	static void startRefresh(DropLayout layout) {
		new RefreshTask(layout, (byte) 0).execute(new Void[0]);
	}

	public final void reset() {
		state = 3;
		updateView();
	}

	public final void setUpdateTime(String s) {
		timeText.setText(s);
	}

	public final void setRefreshListener(RefreshListener refreshlistener) {
		refreshListener = refreshlistener;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Index -1 is what addView(child) and XML inflation pass, so children declared for this
		// layout go into the scroll content instead of beside the header.
		if (index == -1) {
			contentLayout.addView(child, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final void setStatusText(String s) {
		statusText.setText(s);
	}
}
