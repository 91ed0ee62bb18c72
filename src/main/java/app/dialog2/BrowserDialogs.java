/*
 * Builds and shows the browser's themed modal dialogs for bookmarks, saved files and the
 * default-browser prompt. The methods fill a DialogHelper.DialogBuilder with a title, button
 * texts, an optional inflated content view and listeners, apply the current theme to that view,
 * then hand the builder to DialogHelper to show. Positive listeners check the input first and
 * return before calling dismiss when it is refused. Only after dismissing do they write to the
 * bookmark database, the download repository or the file system. Callers that pass a
 * DialogListener hear about confirm, cancel and dismiss through it, and a null listener is checked
 * at each call.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.MainActivity;

import app.dialog3.DialogHelper;
import app.prefs.AppPrefs;
import app.prefs.BrowserHelper;
import app.prefs.ThemeDrawables;
import app.tabs.TabHistoryFragment;
import app.database.BrowserDbManager;
import app.database2.BrowserDatabase;
import app.find.WebViewController;
import app.dialog3.DialogController;

import fast.explorer.web.browser.R;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Pattern;

import com.prisario.browser.entity.HomePageItem;
import theme.ThemeManager;
import download.DownloadTask;
import download.DownloadDialogs;
import download.DownloadManager2;
import download.DownloadRepository;
import download.PdfSaver;
import input.InputUtils;
import util.ToastUtils;
import app.util.KeyboardUtils;
import util.ViewBackgroundUtils;
import util.AppHandler;
import util.DisplayUtils;
import util.DebugConfig;

/**
 * Has only static entry points and no fields; each dialog keeps its state in the final locals its
 * listeners capture.
 */
public class BrowserDialogs {

    /**
     * Asks for a folder name and stores it as a bookmark row of type 1 under the folder id that
     * peek returns from TabHistoryFragment.pageHistory. A non-empty folderName pre-fills the
     * field, and select-all-on-focus lets typing replace it. The keyboard opens for the field and
     * is hidden again from the dismiss listener.
     */
    @SuppressLint({ "InflateParams", "RestrictedApi", "SetTextI18n" })
    public static void showNewFolderDialog(Activity activity, TabHistoryFragment fragment, String folderName) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(fast.explorer.web.browser.R.string.create_new_folder);
        builder.negativeText = activity.getString(fast.explorer.web.browser.R.string.cancel);
        builder.positiveText = activity.getString(fast.explorer.web.browser.R.string.confirm);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_book_mark_new_folder, null);
        EditText editText = builder.contentView.findViewById(R.id.edit_folder_name);
        ViewBackgroundUtils.setBackground(editText, ThemeDrawables.createEditBackground(activity.getResources()));
        if (folderName != null && !TextUtils.isEmpty(folderName)) {
            editText.setText(folderName);
        }
        editText.setSelectAllOnFocus(true);
        editText.requestFocus();

        // The keyboard request waits 200 ms so it runs after the showDialog call at the end of
        // this method rather than while the dialog is still being built.
        AppHandler.runDelayed("OpenKeyboard", new Runnable() {
            public void run() {
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 200);
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed before the check, so a name made only of spaces gets the
                // title_invalid toast and returns before dismiss.
                String trim_value = editText.getText().toString().trim();
                if (TextUtils.isEmpty(trim_value)) {
                    ToastUtils.showToast(activity, R.string.title_invalid);
                    return;
                }
                dialog.dismiss();
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setTitle(trim_value);
                // The URL field is filled with the current time in milliseconds, written as
                // decimal digits.
                bookmarkItem.setUrl(String.valueOf(System.currentTimeMillis()));
                bookmarkItem.setType(1);
                // The folder level is the size of pageHistory minus one: with one entry on it the
                // new folder gets level 0, with two entries level 1.
                bookmarkItem.setParentId(TabHistoryFragment.pageHistory.peek().intValue());
                bookmarkItem.setCreateTime(System.currentTimeMillis());
                bookmarkItem.setUpdateTime(System.currentTimeMillis());
                bookmarkItem.setFolderLevel(TabHistoryFragment.pageHistory.size() - 1);
                // Whatever addBookmarkUnique returns is passed straight to showToast as the
                // message, and the fragment then reloads so the new folder is listed.
                ToastUtils.showToast(activity, BrowserDbManager.getInstance().addBookmarkUnique(bookmarkItem));
                fragment.refresh();
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Saves a bookmark for the current page and can also add it as a home-page tile. The checkbox
     * image keeps the tile choice in its selected flag, which each tap on the add_to_homepage row
     * flips.
     */
    public static void showAddBookmarkDialog(MainActivity mainActivity) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(mainActivity);
        builder.title = mainActivity.getString(R.string.ac_add_bookmark);
        builder.negativeText = mainActivity.getString(R.string.cancel);
        builder.positiveText = mainActivity.getString(R.string.confirm);
        builder.contentView = mainActivity.getLayoutInflater().inflate(R.layout.dialog_book_mark, null);
        EditText titleInput = builder.contentView.findViewById(R.id.edit_title);
        EditText addrInput = builder.contentView.findViewById(R.id.edit_address);
        ViewBackgroundUtils.setBackground(titleInput, ThemeDrawables.createEditBackground(mainActivity.getResources()));
        ViewBackgroundUtils.setBackground(addrInput, ThemeDrawables.createEditBackground(mainActivity.getResources()));
        titleInput.clearFocus();
        addrInput.clearFocus();
        if (mainActivity.isHomePage()) {
            addrInput.setText("http://");
        } else {
            titleInput.setText(WebViewController.getInstance().getTitle());
            addrInput.setText(WebViewController.getInstance().getUrl());
        }
        AppCompatImageView homeToggle = builder.contentView.findViewById(R.id.checkbox);
        builder.contentView.findViewById(R.id.add_to_homepage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                homeToggle.setSelected(!homeToggle.isSelected());
            }
        });
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Title and address are checked as typed, with no trimming, so only an empty field
                // is refused; each refusal toasts and returns before dismiss.
                String trim_title = titleInput.getText().toString();
                if (TextUtils.isEmpty(trim_title)) {
                    ToastUtils.showToast(mainActivity, R.string.title_invalid);
                    return;
                }
                String trim_addr = addrInput.getText().toString();
                if (TextUtils.isEmpty(trim_addr)) {
                    ToastUtils.showToast(mainActivity, R.string.address_invalid);
                    return;
                }
                dialog.dismiss();
                BookmarkItem bookmarkItem = new BookmarkItem();
                bookmarkItem.setTitle(trim_title);
                bookmarkItem.setUrl(trim_addr);
                bookmarkItem.setCreateTime(System.currentTimeMillis());
                bookmarkItem.setUpdateTime(System.currentTimeMillis());
                ToastUtils.showToast(mainActivity, BrowserDbManager.getInstance().addBookmark(bookmarkItem));
                // The tile is written only when the toggle is selected, and the toolbar's top
                // sites are reloaded only when insertHomePage reports success.
                if (homeToggle.isSelected()) {
                    HomePageItem homeItem = new HomePageItem();
                    homeItem.setTitle(trim_title);
                    homeItem.setUrl(trim_addr);
                    if (BrowserDatabase.getInstance().insertHomePage(homeItem)) {
                        mainActivity.getTabManager().getToolbar().loadTopSites();
                    }
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(mainActivity, builder);
    }

    /**
     * Asks for confirmation with desc as the message and deletes nothing itself; the caller acts
     * in listener.onConfirmed. Both buttons dismiss before calling back. onDismiss is called from
     * the dismiss listener, apart from the onConfirmed or onNegative button callbacks.
     */
    public static void showDeleteDialog(Activity activity, final DialogListener listener, String desc) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(fast.explorer.web.browser.R.string.delete);
        builder.message = desc;
        builder.negativeText = activity.getString(fast.explorer.web.browser.R.string.cancel);
        builder.positiveText = activity.getString(fast.explorer.web.browser.R.string.confirm);

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        };

        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Asks for a file name, pre-filled with the page title and the cursor at its end, then saves
     * the WebView page as a PDF through PdfSaver. A null webView returns before anything is shown.
     * When DownloadManager2 already holds a task for the page URL, showSavePageAsPdf asks again
     * before saving.
     */
    @SuppressLint("InflateParams")
    public static void showSavePdfDialog(Activity activity, CustomWebView webView) {
        if (webView == null) {
            return;
        }
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(R.string.save_as_pdf);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.save);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        AppCompatEditText editText = builder.contentView.findViewById(R.id.input);
        // Reject characters that are not allowed in file names
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80), new InputFilter() {
            // Android runs the filters on every edit, and the LengthFilter caps the text at 80
            // characters. When the inserted text is exactly one of the listed characters,
            // returning an empty string drops it and a toast shows the set; returning null keeps
            // the edit unchanged. Typing "/" is dropped, typing "a" is kept.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(source.toString()).matches()) {
                    ToastUtils.showToast(activity, String.format(activity.getString(fast.explorer.web.browser.R.string.rename_input_fliter), new Object[] { "[\\/:*?\".<>|]" }));
                    return "";
                }
                return null;
            }
        } });
        ViewBackgroundUtils.setBackground(editText, ThemeDrawables.createEditBackground(activity.getResources()));
        editText.setText(webView.getTitle());
        editText.setSelection(editText.length());
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name;
                // InputUtils.getText may give null; null, empty and all-space input all end in the
                // input_empty toast, returning before dismiss.
                String editStr = InputUtils.getText(editText);
                if (editStr == null) {
                    name = null;
                } else {
                    name = editStr.trim();
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(activity, R.string.input_empty);
                    return;
                }
                dialog.dismiss();
                // A download task already held for the same URL leads to a second confirmation;
                // with none, the save starts here and a toast reports it.
                DownloadTask urlDownloadTask = DownloadManager2.getInstance().getTask(webView.getUrl());
                if (urlDownloadTask != null) {
                    showSavePageAsPdf(activity, webView, name, urlDownloadTask);
                    return;
                }
                PdfSaver.save(activity, webView, name);
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.saving_as_PDF));
            }
        };
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(null, activity);
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Edits a bookmark's title and address on the given BookmarkItem object and writes it back
     * with updateBookmark. Both fields are trimmed and must be non-empty. A confirm refreshes the
     * fragment and calls listener.onConfirmed; the dismiss listener hides the keyboard and calls
     * onDismiss.
     */
    @SuppressLint("InflateParams")
    public static void showEditBookmarkDialog(Activity activity, TabHistoryFragment fragment, BookmarkItem bookmarkItem, DialogListener listener) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(R.string.edit_bookmark);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_update_bookmark, null);
        EditText titleInput = builder.contentView.findViewById(R.id.edit_title);
        EditText addrInput = builder.contentView.findViewById(R.id.edit_address);
        ViewBackgroundUtils.setBackground(titleInput, ThemeDrawables.createEditBackground(activity.getResources()));
        ViewBackgroundUtils.setBackground(addrInput, ThemeDrawables.createEditBackground(activity.getResources()));
        titleInput.setText(bookmarkItem.getTitle());
        addrInput.setText(bookmarkItem.getUrl());
        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(null, activity);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String trim_title = titleInput.getText().toString().trim();
                if (TextUtils.isEmpty(trim_title)) {
                    ToastUtils.showToast(activity, R.string.title_invalid);
                    return;
                }
                String trim_addr = addrInput.getText().toString().trim();
                if (TextUtils.isEmpty(trim_addr)) {
                    ToastUtils.showToast(activity, R.string.address_invalid);
                    return;
                }
                dialog.dismiss();
                bookmarkItem.setTitle(trim_title);
                bookmarkItem.setUrl(trim_addr);
                BrowserDbManager.getInstance().updateBookmark(bookmarkItem);
                // runOnUiThread runs the refresh at once when already on the main thread and
                // otherwise posts it there, so the list is redrawn after the update.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        fragment.refresh();
                    }
                });
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
        // Scheduled after showDialog, the 200 ms delay opens the keyboard on the title field.
        AppHandler.getInstance().postDelayed(new Runnable() {
            public void run() {
                KeyboardUtils.showKeyboard(titleInput, activity);
            }
        }, 200);
    }

    /**
     * Renames a bookmark or folder, reusing the new-folder layout with the current title
     * pre-filled. An unchanged title only closes the dialog, with no write and no onConfirmed. A
     * different title is refused while a type 1 sibling under the same parent has it; otherwise
     * the item is updated, the list refreshed and onConfirmed called.
     */
    @SuppressLint("InflateParams")
    public static void showRenameBookmarkDialog(Activity activity, TabHistoryFragment fragment, BookmarkItem bookmarkItem, final DialogListener listener) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(fast.explorer.web.browser.R.string.rename);
        builder.negativeText = activity.getString(fast.explorer.web.browser.R.string.cancel);
        builder.positiveText = activity.getString(fast.explorer.web.browser.R.string.confirm);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_book_mark_new_folder, null);
        EditText editText = builder.contentView.findViewById(R.id.edit_folder_name);
        ViewBackgroundUtils.setBackground(editText, ThemeDrawables.createEditBackground(activity.getResources()));
        editText.setText(bookmarkItem.getTitle());
        editText.requestFocus();

        AppHandler.runDelayed("OpenKeyboard", new Runnable() {
            public void run() {
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 200);

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String trim_value = editText.getText().toString().trim();
                if (TextUtils.isEmpty(trim_value)) {
                    ToastUtils.showToast(activity, R.string.title_invalid);
                } else if (bookmarkItem.getTitle().equals(trim_value)) {
                    dialog.dismiss();
                } else {
                    // A folder with the same name in the same parent blocks the rename
                    Iterator<BookmarkItem> iterator = BrowserDbManager.getInstance().getBookmarksByParentId(bookmarkItem.getParentId()).iterator();
                    while (iterator.hasNext()) {
                        BookmarkItem sibling = iterator.next();
                        // Only siblings of type 1 block the name, so a plain bookmark with the
                        // same title does not. The item itself cannot match here, because an equal
                        // title was already handled above.
                        if (sibling.getType() == 1 && sibling.getTitle().equals(trim_value)) {
                            ToastUtils.showToast(activity, R.string.file_same_name_exist);
                            return;
                        }
                    }
                    dialog.dismiss();
                    bookmarkItem.setTitle(trim_value);
                    BrowserDbManager.getInstance().updateBookmark(bookmarkItem);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            fragment.refresh();
                        }
                    });
                    if (listener != null) {
                        listener.onConfirmed();
                    }
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Renames a downloaded file and keeps its extension: the field shows only the base name, fully
     * selected, and the extension is appended on confirm. The result of DownloadRepository.rename
     * picks the outcome: -1 gives the same-name toast and a fresh dialog, and -2 gives
     * rename_failed. Any other value shows nothing. listener.onConfirmed runs in every case past
     * the empty check.
     */
    @SuppressLint("InflateParams")
    public static void showRenameFileDialog(Activity activity, final DownloadTask downloadTask, final DialogListener listener) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(fast.explorer.web.browser.R.string.rename);
        builder.negativeText = activity.getString(fast.explorer.web.browser.R.string.cancel);
        builder.positiveText = activity.getString(fast.explorer.web.browser.R.string.confirm);
        builder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        AppCompatEditText editText = builder.contentView.findViewById(R.id.input);

        // Reject characters that are not allowed in file names
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80), new InputFilter() {
            // Same single-character filter and 80-character cap as the PDF name field.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(source.toString()).matches()) {
                    ToastUtils.showToast(activity, String.format(activity.getString(fast.explorer.web.browser.R.string.rename_input_fliter), new Object[] { "[\\/:*?\".<>|]" }));
                    return "";
                }
                return null;
            }
        } });

        ViewBackgroundUtils.setBackground(editText, ThemeDrawables.createEditBackground(activity.getResources()));

        // Edit only the base name; the extension is appended back on confirm
        int lastIndexOf = downloadTask.fileName.lastIndexOf(".");
        // The name is split at the last dot: "report.final.pdf" gives base "report.final" and
        // extension ".pdf". "README" has no dot, so the base is the whole name and the extension
        // is empty. ".nomedia" gives an empty base and the extension ".nomedia".
        String baseName = TextUtils.substring(downloadTask.fileName, 0, lastIndexOf == -1 ? downloadTask.fileName.length() : lastIndexOf);
        final String extension = lastIndexOf == -1 ? "" : TextUtils.substring(downloadTask.fileName, lastIndexOf, downloadTask.fileName.length());
        editText.setText(baseName);
        editText.setSelection(0, editText.length());

        AppHandler.runDelayed("OpenKeyboard", new Runnable() {
            public void run() {
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 200);

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        };
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name;
                String edit_String = InputUtils.getText(editText);
                if (edit_String == null) {
                    name = null;
                } else {
                    name = edit_String.trim();
                }
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(activity, R.string.input_empty);
                    return;
                }
                // The extension taken when the dialog opened is added back, so typing "summary"
                // for "report.pdf" gives "summary.pdf".
                String newName = name + extension;
                // Dismissing before the rename means a name clash is retried in a new dialog
                // rather than in this one.
                dialog.dismiss();
                int rename = DownloadRepository.rename(downloadTask, newName);
                if (rename != -2) {
                    if (rename == -1) {
                        ToastUtils.showToast(activity, R.string.file_same_name_exist);
                        showRenameFileDialog(activity, downloadTask, listener);
                    }
                } else {
                    ToastUtils.showToast(activity, R.string.rename_failed);
                }
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Renames a saved MHT file within its own directory. The field shows the name up to its last
     * dot, and the new name always ends in ".mht". An existing target gives a toast and reopens
     * the dialog without calling the listener. Otherwise File.renameTo is tried, a false result
     * gets the rename_failed toast, and onConfirmed runs either way.
     */
    @SuppressLint("InflateParams")
    public static void showRenameMhtFileDialog(Activity activity, final File file, final DialogListener listener) {
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(fast.explorer.web.browser.R.string.rename);
        builder.negativeText = activity.getString(fast.explorer.web.browser.R.string.cancel);
        builder.positiveText = activity.getString(fast.explorer.web.browser.R.string.confirm);

        builder.contentView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
        AppCompatEditText editText = builder.contentView.findViewById(R.id.input);
        // Reject characters that are not allowed in file names
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80), new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Same single-character filter and 80-character cap as the other name fields.
                if (Pattern.compile("[\\[\\\\/:*?\".<>|\\]]").matcher(source.toString()).matches()) {
                    ToastUtils.showToast(activity, String.format(activity.getString(fast.explorer.web.browser.R.string.rename_input_fliter), new Object[] { "[\\/:*?\".<>|]" }));
                    return "";
                }
                return null;
            }
        } });

        ViewBackgroundUtils.setBackground(editText, ThemeDrawables.createEditBackground(activity.getResources()));

        int lastIndexOf = file.getName().lastIndexOf(".");
        // For "page.mht" the field shows "page"; a name without a dot is shown whole.
        editText.setText(file.getName().substring(0, lastIndexOf == -1 ? file.getName().length() : lastIndexOf));
        editText.setSelection(0, editText.length());

        AppHandler.runDelayed("OpenKeyboard", new Runnable() {
            public void run() {
                KeyboardUtils.showKeyboard(editText, activity);
            }
        }, 200);

        builder.dismissListener = new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, activity);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
        builder.negativeListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        };

        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String edit_String = InputUtils.getText(editText);
                String name = edit_String == null ? null : edit_String.trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(activity, R.string.input_empty);
                    return;
                }
                dialog.dismiss();
                // The target sits beside the original through getParentFile, so "page.mht" renamed
                // to "notes" becomes "notes.mht" in the same directory.
                File target = new File(file.getParentFile(), name + ".mht");
                if (target.exists()) {
                    ToastUtils.showToast(activity, R.string.file_same_name_exist);
                    showRenameMhtFileDialog(activity, file, listener);
                    return;
                }
                if (!file.renameTo(target)) {
                    ToastUtils.showToast(activity, R.string.rename_failed);
                }
                if (listener != null) {
                    listener.onConfirmed();
                }
            }
        };
        ThemeManager.getInstance().applyTheme(builder.contentView);
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * Second step of the PDF save when the page URL already has a download task. It calls
     * DialogController.dismissAll, then shows the dialog built by DownloadDialogs.createBuilder.
     * Its positive button removes that task from DownloadManager2 before saving the page as a PDF
     * and toasting.
     */
    private static void showSavePageAsPdf(final Activity activity, final WebView webView, final String name, final DownloadTask task) {
        DialogController.dismissAll(activity);
        DialogHelper.DialogBuilder createBuilder = DownloadDialogs.createBuilder(activity);
        createBuilder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                DownloadManager2.getInstance().remove(task);
                PdfSaver.save(activity, webView, name);
                ToastUtils.showToast(activity, activity.getResources().getString(R.string.saving_as_PDF));
                dialogInterface.dismiss();
            }
        };
        new DialogHelper(activity, createBuilder).show();
    }

    /**
     * Offers a shortcut to the system default-apps settings. It returns without showing anything
     * below API level 24, when this app's package is already the default browser, or when the
     * launch-count rule below fails.
     */
    public static void showSetDefaultBrowserDialog(final Activity activity) {
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }
        if (activity.getPackageName().equals(BrowserHelper.getDefaultBrowserPackage(activity))) {
            return;
        }
        // Shown from the second launch on; once declined, only on the 4th and 6th launch
        int i = AppPrefs.getInstance().getInt("key_open_app_count", 0);
        if (!AppPrefs.getInstance().getBoolean("key_set_default_browser_enable", true) ? !(i == 4 || i == 6) : i < 2) {
            return;
        }
        DialogHelper.DialogBuilder builder = BrowserHelper.buildThemedDialog(activity);
        builder.title = activity.getString(R.string.settings_default_browser);
        builder.message = activity.getString(R.string.settings_default_browser_describe);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.settings_default_browser_begin);
        builder.width = DisplayUtils.getScreenWidthPercent(activity, 0.9f);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
                // The settings screen is started inside a try, so a device with no handler for
                // this action only logs instead of throwing.
                try {
                    activity.startActivity(new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"));
                } catch (Exception unused) {
                    DebugConfig.log("DevLog", "Default apps settings not exist");
                }
            }
        };
        DialogHelper dialogHelper = new DialogHelper(activity, builder);
        dialogHelper.show();
        // The window is read after show so the attribute changes apply to the dialog now
        // displayed; a null window keeps the default placement.
        Window window = dialogHelper.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            float f = 0.0f;
            // Orientation value 2 picks one gravity and a vertical margin of 0.035 of the
            // container; any other orientation picks another gravity with no margin.
            if (activity.getResources().getConfiguration().orientation == 2) {
                attributes.gravity = 8388693;
                f = 0.035f;
            } else {
                attributes.gravity = 80;
            }
            attributes.verticalMargin = f;
            window.setAttributes(attributes);
            // The window background is picked from ThemeManager's night-mode state.
            window.setBackgroundDrawableResource(ThemeManager.getInstance().isNightMode() ? R.drawable.main_menu_dialog_bg_night : R.drawable.main_menu_dialog_bg_day);
        }
        AppPrefs.getInstance().putBoolean("key_set_default_browser_enable", false);
    }

    /**
     * Callbacks from the delete, bookmark and rename dialogs: onConfirmed after a positive action,
     * onNegative after cancel, onDismiss from the dismiss listener.
     */
    public interface DialogListener {
        void onConfirmed();

        void onDismiss();

        void onNegative();
    }
}
