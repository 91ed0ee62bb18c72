/*
 * Turns a fast horizontal fling into back or forward navigation of the web view, gated by the
 * side-slip preference.
 */
package app.prefs;

import android.view.GestureDetector;
import android.view.MotionEvent;

import config.AppConfig;
import app.prefs.AppPrefs;
import app.find.WebViewController;
import util.DisplayUtils;

import com.prisario.browser.activity.MainActivity;

public class SideSlipGestureListener extends GestureDetector.SimpleOnGestureListener {

    public SideSlipGestureListener(MainActivity mainActivity) {
        this.edgeWidth = DisplayUtils.getScreenWidth(mainActivity);
    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        // The switch is read on each fling, so toggling it takes effect without recreating the
        // listener. An unset key follows the AppConfig default.
        if (AppPrefs.getInstance().getBoolean("prisario_side_slip_back_forward", AppConfig.getInstance().getConfig().sideSlipBackForward)) {
            float y = endEvent.getY() - startEvent.getY();
            float x = endEvent.getX() - startEvent.getX();
            // a fast horizontal fling moves through the page history
            if (Math.abs(x) > Math.abs(y) && Math.abs(x) > 100.0f && Math.abs(velocityX) > 100.0f) {
                // Right-to-left goes forward and left-to-right goes back. For example, dx -150, dy
                // 30 and velocityX -400 pass every threshold and go forward.
                if (x < 0.0f) {
                    WebViewController.getInstance().goForward();
                } else {
                    WebViewController.getInstance().goBack();
                }
            }
        }
        // Returns SimpleOnGestureListener's result, false, so the fling is not reported as
        // consumed.
        return super.onFling(startEvent, endEvent, velocityX, velocityY);
    }

    private final int edgeWidth;
}
