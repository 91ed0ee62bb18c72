/*
 * The body is built on each show: backup files are read from the backup folder, sorted by last
 * change, and named in a list, or an empty message is shown when there are none. A tap closes the
 * dialog, then hands the file at the same position to the listener.
 */
package dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.search.BookmarkBackup;
import fast.explorer.web.browser.R;
import util.DensityUtils;

/**
 * The bookmark and history backups in the backup folder, newest first; tapping one hands it to
 * the listener.
 */
public class BackupDialog extends BottomDialog {

    public interface BackupDialogListener {
        void onFileSelected(File file);
    }

    private BackupDialogListener listener;

    public BackupDialog(Activity activity) {
        super(activity);
    }

    public void setListener(BackupDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Only a title is given, and both button texts are null.
        show(activity.getString(R.string.backup_files), null, null);
    }

    @Override
    protected View createContentView() {
        // The folder is read afresh on each show, so a backup written since the last show appears.
        final List<File> files = listBackups();
        if (files.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText(R.string.backup_files_empty);
            int padding = DensityUtils.dp2px(activity, 24);
            empty.setPadding(padding, padding, padding, padding);
            return empty;
        }
        // The names follow the same order as files, so a list position also indexes files.
        List<String> names = new ArrayList<>(files.size());
        for (File file : files) {
            names.add(file.getName());
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onFileSelected(files.get(position));
                }
            }
        });
        return listView;
    }

    @Override
    protected void onPositive() {
        dismiss();
    }

    private static List<File> listBackups() {
        File[] files = new File(BookmarkBackup.BACKUP_PATH).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(BookmarkBackup.BACKUP_EXTENSION);
            }
        });
        // listFiles gives null when the folder is missing or cannot be read. That case shows the
        // empty message, like an empty folder.
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared before a, so newer comes first. Files changed at 200 and 100 list
                // as 200, then 100, and equal times keep their listed order.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return list;
    }
}
