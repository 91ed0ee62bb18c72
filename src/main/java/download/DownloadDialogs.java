package download;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialog3.DialogHelper;
import fast.explorer.web.browser.R;

/**
 * Dialogs about starting a download.
 */
public class DownloadDialogs {

    /**
     * Says that the url is already in the download list (finished or not) and offers to download
     * it again; a new download gets its own record and, where the name is taken, a numbered name.
     */
    public static void showExistingTaskDialog(Activity activity, final String url, final String fileName,
                                              final String mimeType, DownloadTask task) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.download_exists_title);
        builder.message = activity.getString(task.status == DownloadTask.STATUS_FINISH
                ? R.string.download_task_finished_exists : R.string.download_task_exists, task.fileName);
        builder.negativeText = activity.getString(android.R.string.cancel);
        builder.positiveText = activity.getString(R.string.download_again);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DownloadManager2.getInstance().startDownload(url, fileName, mimeType);
            }
        };
        DialogHelper.showDialog(activity, builder);
    }

    /**
     * The question asked before a page is saved where a download of it already stands: the caller
     * sets what confirming does. Cancelling only closes the dialog.
     */
    public static DialogHelper.DialogBuilder createBuilder(Activity activity) {
        DialogHelper.DialogBuilder builder = DialogHelper.DialogBuilder.create(activity);
        builder.title = activity.getString(R.string.download_exists_title);
        builder.message = activity.getString(R.string.file_same_name_exist);
        builder.negativeText = activity.getString(android.R.string.cancel);
        builder.positiveText = activity.getString(R.string.confirm);
        return builder;
    }
}
