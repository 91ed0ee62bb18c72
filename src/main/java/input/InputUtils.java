package input;

import android.widget.TextView;

public class InputUtils {

    /**
     * The field's text without leading and trailing white space; empty when it has none.
     */
    public static String getText(TextView view) {
        CharSequence text = view.getText();
        return text == null ? "" : text.toString().trim();
    }
}
