/*
 * Keeps one static back stack shared by every subclass instance; the first initView to run creates
 * it with -1 at the bottom, and later calls reuse it.
 */
package app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Stack;

public abstract class TabHistoryFragment extends BaseTabFragment
{

    public static Stack<Integer> pageHistory;

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState)
    {
        if (pageHistory == null)
        {
            pageHistory = new Stack<>();
            pageHistory.push(-1);
        }
    }
}
