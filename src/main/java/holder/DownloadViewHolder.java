/*
 * Row holder for one download task. The adapter sets select mode and the shared checked list, then
 * bind fills the row from the task's status code. The thumbnail comes from the local file once
 * finished and from the url before that. An unopened finished file shows a dot, and each status
 * gets its own mix of speed text, size text, date and DownloadProgress state. The theme, menu tint
 * and checkbox style are set once in the constructor. setItemVisible collapses the row to zero
 * size. Row and menu taps, taps on the progress control and long presses go to the
 * ItemClickListener with the adapter position.
 */
package holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.view.DownloadProgress;
import com.lzy.okserver.model.ProgressExtra1;

import app.dialog2.MimeUtil;
import app.dialog2.SpeedFormatter;
import app.prefs.BrowserHelper;
import app.prefs.ThemeDrawables;
import util.DebugConfig;
import download.DownloadTask;
import fast.explorer.web.browser.R;
import listener.ItemClickListener;
import theme.ThemeManager;

import java.util.ArrayList;

public class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public DownloadTask task;
    private boolean selectMode = false;
    /**
     * List owned by the caller; a row counts as checked when contains finds an equal DownloadTask.
     */
    private ArrayList<DownloadTask> checkedList = null;

    private final Activity activity;
    private final ItemClickListener listener;

    public final AppCompatCheckBox checkBox;
    public final ImageView icon;
    public final View dot;
    public final TextView titleView;
    public final TextView speedView;
    public final View line;
    public final TextView totalSizeView;
    public final DownloadProgress progressBar;
    public final AppCompatImageView menuButton;
    public final TextView dateView;

    public DownloadViewHolder(Activity act, View itemView, ItemClickListener listener) {
        super(itemView);

        this.activity = act;
        this.listener = listener;

        checkBox = itemView.findViewById(R.id.item_check);
        icon = itemView.findViewById(R.id.item_icon);
        dot = itemView.findViewById(R.id.item_dot);
        titleView = itemView.findViewById(R.id.item_title);
        speedView = itemView.findViewById(R.id.item_speed);
        line = itemView.findViewById(R.id.item_line);
        totalSizeView = itemView.findViewById(R.id.item_total_size);
        progressBar = itemView.findViewById(R.id.item_progress);
        menuButton = itemView.findViewById(R.id.item_menu_more);
        dateView = itemView.findViewById(R.id.item_date);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        progressBar.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        // The theme, tint and checkbox style are applied only here, not in bind.
        menuButton.setColorFilter(ThemeManager.getInstance().isDarkMode()?0xFF4C525C:0xFF000000, PorterDuff.Mode.SRC_IN);
        ThemeDrawables.applyCircleCheckBox(activity, checkBox, false);

        ThemeManager.getInstance().applyTheme(itemView);
    }

    @SuppressLint("SetTextI18n")
    public void bind(DownloadTask progress) {
        task = progress;

        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // In select mode with no checked list, the checkbox keeps whatever state the reused view
        // had.
        if (selectMode && checkedList != null) {
            checkBox.setChecked(checkedList.contains(progress));
        }

        DebugConfig.log("SamLog", "Progress.hashCode = " + progress.hashCode() + " Progress.fileName = " + progress.fileName + " Progress.status = " + progress.status + " Progress.extra1 = " + progress.extra);
        String mimeType = progress.extra instanceof ProgressExtra1 ? ((ProgressExtra1) progress.extra).mMimeType : "*/*";
        // status 5: finished, the local file is shown instead of the url
        if (progress.status == 5) {
            MimeUtil.loadThumbnail(activity, icon, mimeType, progress.filePath);
        } else {
            MimeUtil.loadThumbnail(activity, icon, mimeType, progress.url);
        }
        // The dot is only updated when extra is a ProgressExtra1; otherwise it keeps the
        // visibility the view already had.
        if (progress.extra instanceof ProgressExtra1) {
            ProgressExtra1 extra1 = (ProgressExtra1) progress.extra;
            // The dot shows only for a finished task (status 5) whose isOpenedFile is 0.
            dot.setVisibility(progress.status == 5 && extra1.isOpenedFile == 0 ? View.VISIBLE : View.GONE);
        }
        titleView.setText(progress.fileName);

        final String totalSizeStr;
        // Both sizes are formatted up front as short strings with units, because several branches
        // of the status switch use them.
        totalSizeStr = Formatter.formatFileSize(activity, progress.totalSize);

        final String finishedSizeStr;
        finishedSizeStr = Formatter.formatFileSize(activity, progress.bytesSoFar);

        // 5 shows only the total size and date; 0 and 3 show paused with done/total; 1 shows
        // waiting; 2 shows live speed, done/total and progress; 4 shows an error. For example,
        // status 2 with 5 MB of 20 MB shows the speed and "5.0 MB/20 MB". A status outside 0 to 5
        // matches no case, so these views keep their previous state.
        switch (progress.status) {
            case 5:
                speedView.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                totalSizeView.setVisibility(View.VISIBLE);
                totalSizeView.setText(totalSizeStr);
                progressBar.setVisibility(View.GONE);
                // The progress control is hidden for finished tasks, but its state is still set to
                // 5.
                progressBar.setState(5);

                dateView.setVisibility(View.VISIBLE);
                dateView.setText(BrowserHelper.formatDateTime(progress.date));
                break;

            case 0:
            case 3:
                speedView.setTextColor(ThemeManager.getInstance().getAccentColor());
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(R.string.paused);
                line.setVisibility(View.VISIBLE);
                totalSizeView.setVisibility(View.VISIBLE);
                totalSizeView.setText(finishedSizeStr + "/" + totalSizeStr);
                // In every non-finished state, the progress control is hidden while selecting.
                progressBar.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                // Statuses 0 and 3 both show as paused and share progress state 3.
                progressBar.setState(3);
                break;

            case 1:
                speedView.setTextColor(ThemeManager.getInstance().getAccentColor());
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(R.string.waiting_to_download);
                line.setVisibility(View.GONE);
                totalSizeView.setVisibility(View.GONE);
                progressBar.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                progressBar.setState(1);
                break;
            case 2:
                // A running download uses a fixed blue for its speed text instead of the theme
                // accent color.
                speedView.setTextColor(0xFF4A8FF8);
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(SpeedFormatter.formatSpeed(progress.speed));
                line.setVisibility(View.VISIBLE);
                totalSizeView.setVisibility(View.VISIBLE);
                totalSizeView.setText(finishedSizeStr + "/" + totalSizeStr);
                progressBar.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                progressBar.setState(2);
                // Only the running state feeds the progress value to the control.
                progressBar.setProgress(progress.progress);
                break;

            case 4:
                speedView.setTextColor(0xFFDE2424);
                speedView.setVisibility(View.VISIBLE);
                speedView.setText(R.string.error);
                line.setVisibility(View.GONE);
                totalSizeView.setVisibility(View.GONE);
                progressBar.setVisibility(selectMode ? View.GONE : View.VISIBLE);
                progressBar.setState(4);
                break;
        }

        menuButton.setVisibility(selectMode ? View.GONE : View.VISIBLE);
    }

    public void setSelectMode(boolean mode) {
        selectMode = mode;
    }

    public void setCheckedList(ArrayList<DownloadTask> list) {
        checkedList = list;
    }

    public void onNameChange(String newName) {
    }

    public void setItemVisible(boolean visible) {
        // The cast requires the item view to have RecyclerView layout params, which it has once
        // the list has laid it out.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
            itemView.setLayoutParams(layoutParams);
        } else {
            // The size is zeroed as well as the visibility, so a hidden row takes no space in the
            // list. Showing the row restores wrap-content height and full width.
            itemView.setVisibility(View.GONE);
            layoutParams.height = 0;
            layoutParams.width = 0;
            itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, and it is passed on unchanged.
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            return listener.onItemLongClick(this, v, getAdapterPosition());
        }
        return false;
    }
}
