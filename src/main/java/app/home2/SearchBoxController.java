/*
 * Ties the home screen's AutoCompleteTextView to the search screen: a tap on the box starts
 * SearchActivity, and updateText copies text into the box.
 */
package app.home2;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.SearchActivity;

public class SearchBoxController {
    private final MainActivity activity;
    private final AutoCompleteTextView searchBox;

    public SearchBoxController(MainActivity mainActivity, AutoCompleteTextView autoCompleteTextView) {
        this.activity = mainActivity;
        this.searchBox = autoCompleteTextView;
        autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.start(activity);
            }
        });
    }

    public void updateText(String text) {
        // Skipped while the box has focus, so text being edited is not overwritten.
        if (!this.searchBox.isFocused()) {
            this.searchBox.setText(text);
        }
    }
}
