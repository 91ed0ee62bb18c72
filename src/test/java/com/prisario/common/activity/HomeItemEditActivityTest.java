package com.prisario.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database2.BrowserDatabase;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MainScreens;
import com.prisario.browser.entity.HomePageItem;
import fast.explorer.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class HomeItemEditActivityTest {

    @After
    public void tearDown() throws Exception {
        MainScreens.reset();
    }

    @Test
    public void editorFromTheShortcutMenuRenamesAShortcut() throws Exception {
        MainActivity main = MainScreens.start().get();
        List<HomePageItem> before = BrowserDatabase.getInstance().getHomePages();
        // The long-press menu of a shortcut: Edit.
        android.view.View cell = find(main.getWindow().getDecorView(), before.get(0).getTitle());
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (android.view.View) cell.getParent();
        }
        cell.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(menu.getContentView(), main.getString(R.string.edit)).performClick();
        HomeItemEditActivity editor = MainScreens.follow(main, HomeItemEditActivity.class).get();
        settle();

        RecyclerView list = editor.findViewById(R.id.recycler_view);
        assertEquals(before.size(), list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_title)).setText("Search");
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        settle();

        assertEquals("Search", BrowserDatabase.getInstance().getHomePages().get(0).getTitle());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    private static void settle() {
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
