package yong.desk.weather;

import android.view.MotionEvent;
import android.view.View;

/**
 * The pull of a DropLayout: a downward drag while its scroll view is at the top opens the header
 * by half the distance; past the header's height a release refreshes, short of it the header
 * closes.
 */
class ScrollTouchListener implements View.OnTouchListener {
	private final DropLayout layout;
	private float startY = -1;

	ScrollTouchListener(DropLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (layout.state == 2) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (startY < 0) {
				if (layout.scrollView.getScrollY() != 0) {
					return false;
				}
				startY = event.getY();
			}
			int pull = (int) ((event.getY() - startY) / 2);
			if (pull <= 0) {
				return false;
			}
			if (pull >= layout.headerHeight) {
				if (layout.state != 0) {
					layout.state = 0;
					layout.updateView();
				}
			} else if (layout.state != 1) {
				layout.pendingFlip = layout.state == 0;
				layout.state = 1;
				layout.updateView();
			}
			layout.headerLayout.setPadding(0, pull - layout.headerHeight, 0, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (layout.state == 0) {
				layout.state = 2;
				layout.updateView();
				DropLayout.startRefresh(layout);
			} else if (layout.state == 1) {
				layout.reset();
			}
			return false;
		default:
			return false;
		}
	}
}
