package dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A bottom dialog with a list of which one item is checked. A tap checks an item
 * ({@link ChoiceListener#onItemClick(int)}); it is also the choice
 * ({@link ChoiceListener#onItemSelected(BottomDialog, int)}) unless a positive button is shown,
 * which then makes the checked item the choice.
 */
public class SingleChoiceDialog extends BottomDialog {

    /**
     * The listener dismisses the dialog once it has taken the choice.
     */
    public interface ChoiceListener {
        void onItemClick(int position);

        void onItemSelected(BottomDialog dialog, int position);
    }

    private final List<String> items;
    private final ChoiceListener listener;
    private int checkedPosition;
    private boolean confirmByButton;

    public SingleChoiceDialog(Activity activity, List<String> items, int checkedPosition, ChoiceListener listener) {
        super(activity);
        this.items = items;
        this.checkedPosition = checkedPosition;
        this.listener = listener;
    }

    @Override
    public void show(CharSequence title, CharSequence positiveText, CharSequence negativeText) {
        confirmByButton = positiveText != null;
        super.show(title, positiveText, negativeText);
    }

    @Override
    protected View createContentView() {
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        if (checkedPosition >= 0 && checkedPosition < items.size()) {
            listView.setItemChecked(checkedPosition, true);
            listView.setSelection(checkedPosition);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkedPosition = position;
                listener.onItemClick(position);
                if (!confirmByButton) {
                    listener.onItemSelected(SingleChoiceDialog.this, position);
                }
            }
        });
        return listView;
    }

    @Override
    protected void onPositive() {
        if (checkedPosition >= 0 && checkedPosition < items.size()) {
            listener.onItemSelected(this, checkedPosition);
        } else {
            dismiss();
        }
    }
}
