/*
 * Feedback screen where the user writes text, picks tags and attaches images, then submits through
 * a FeedbackManager that also holds the attachment list. The submit button is enabled only once
 * the text holds at least five non-whitespace characters. Picked images come back through
 * onActivityResult, which hands them to the manager and then to pickImageCallback, and each add or
 * remove reloads the adapter from the manager's list. On a rebuild, onRecreateView inflates a
 * fresh layout and reruns initView, keeping the same manager and adapter and restoring the typed
 * text.
 */
package com.prisario.browser.activity;

import adapter.AttachmentAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.browser.activity.base.WebBaseActivity;

import fast.explorer.web.browser.R;

import theme.ThemeManager;

import config.AppInfo;

import com.lb.library.AndroidUtil;
import util.DensityUtils;
import utils.DrawableUtils;
import app.util.ColorUtils;
import tools.ImagePicker;
import util.WindowStyler;
import util.DebugConfig;
import input.InputUtils;
import j9.TintUtils;

import dialog.FeedbackDialog;

import task.TaskRunner;

import listener.ItemClickListener;

import v7.ActivityThemeHelper;
import core.FeedbackManager;

import tag.TagSelector;

public class ActivityFeedback extends WebBaseActivity {

    private FeedbackManager feedbackManager;
    private Toolbar toolbar;
    private EditText feedbackInput;
    private RecyclerView attachmentRecycler;
    private AttachmentAdapter attachmentAdapter;
    private FlexboxLayout tagsLayout;
    private TextView submitView;
    private TagSelector tagSelector;

    /**
     * Runs when the manager reports a picked image: the Uri is stored in the manager, the adapter
     * is reloaded from that list and the strip scrolls to its last position.
     */
    private final ImagePicker.Callback<Uri> pickImageCallback = new ImagePicker.Callback<Uri>() {
        @Override
        public void onPicked(Uri result) {
            feedbackManager.getAttachments().add(result);
            attachmentAdapter.setData(feedbackManager.getAttachments());
            attachmentRecycler.scrollToPosition(attachmentAdapter.getItemCount() - 1);
        }
    };

    private final TextWatcher inputWatcher = new TextWatcher() {
        // Counts the characters that are not whitespace, e.g. "a b c" gives 3 and "hello" gives 5;
        // null counts as 0.
        public int countNonWhitespace(CharSequence text) {
            int count = 0;
            if (text == null) return count;
            for (int i = 0; i < text.length(); i++) {
                if (!Character.isWhitespace(text.charAt(i))) {
                    count += 1;
                }
            }
            return count;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including the setText in onRecreateView, so the enabled state is
            // worked out again after a rebuild.
            submitView.setEnabled(countNonWhitespace(s) >= 5);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final ItemClickListener<Uri> attachmentClickListener = new ItemClickListener<Uri>() {
        @Override
        public void onItemClick(Uri uri, View view, int position) {
            // The adapter's ADD_ITEM Uri opens the picker; tapping any other attachment removes it
            // from the manager's list.
            if (AttachmentAdapter.ADD_ITEM.equals(uri)) {
                feedbackManager.openPicker();
            } else {
                feedbackManager.getAttachments().remove(uri);
                attachmentAdapter.setData(feedbackManager.getAttachments());
            }
        }
    };

    private void submitFeedback() {
        String content = InputUtils.getText(feedbackInput);
        // The text is copied into the manager just before submit, so edits up to the tap are
        // included.
        feedbackManager.setContent(content);
        feedbackManager.submit();
    }

    private void onNavigationClicked(View v) {
        onBackPressed();
    }

    private void onSubmitClicked(View view) {
        submitFeedback();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivityFeedback.class);
        AndroidUtil.startActivity(activity, intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        WindowStyler.fitStatusBarHeight(findViewById(R.id.status_bar_space));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_24dp);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        // Kept across initView calls, so a rebuild keeps the same manager with its attachments and
        // settings.
        if (feedbackManager == null) {
            feedbackManager = new FeedbackManager(this).setAppName(getString(R.string.app_name))
                    .setVersion("6.7.3")
                    .setFileProviderAuthorities(getString(R.string.file_provider_authorities))
                    .setAppId(AppInfo.getId());
        }
        tagsLayout = findViewById(R.id.feedback_tags);
        tagSelector = new TagSelector(feedbackManager, tagsLayout, findViewById(R.id.feedback_flex_selected_tags));
        tagSelector.init();

        submitView = findViewById(R.id.feedback_submit);
        // Starts disabled until the watcher sees five non-whitespace characters.
        submitView.setEnabled(false);
        submitView.setOnClickListener(this::onSubmitClicked);

        feedbackInput = findViewById(R.id.feedback_input);
        feedbackInput.addTextChangedListener(inputWatcher);

        attachmentRecycler = findViewById(R.id.feedback_attachment_recycler);
        attachmentRecycler.setLayoutManager(
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Created once; on a rebuild the existing adapter, with its data and click listener, is
        // attached to the new RecyclerView.
        if (attachmentAdapter == null) {
            attachmentAdapter = new AttachmentAdapter(getLayoutInflater());
            attachmentAdapter.setData(null);
            attachmentAdapter.setOnItemClickListener(attachmentClickListener);
        }
        attachmentRecycler.setAdapter(attachmentAdapter);
        ScrollView scrollView = findViewById(R.id.feedback_scroll_view);
        // Posted so it runs after layout, when the scroll range is known.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    public void onTabChanged(int position) {

    }

    @Override
    public int getToolbarColor() {
        return ThemeManager.getInstance().isNightMode() ? 0xff171b21 : 0xfff6f8fb;
    }

    @Override
    public void updateSystemBars() {
        super.updateSystemBars();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        if (submitView != null) {
            submitView.setBackground(DrawableUtils.createGradient(ActivityThemeHelper.getThemeColor(),
                    ActivityThemeHelper.getAccentColor()));
            // Enabled text is white and disabled text is white at alpha 0x80, about half opacity.
            submitView.setTextColor(ColorUtils.createEnabledColor(Color.WHITE, 0x80ffffff));
        }
        if (tagsLayout != null) {
            boolean isNightMode = ThemeManager.getInstance().isNightMode();
            int primaryColor = ThemeManager.getInstance().getThemeColor();
            int accentColor = ThemeManager.getInstance().getAccentColor();
            // Restyles each TextView child of the tag area with the current theme colours; other
            // child types are left alone.
            for (int i = 0; i < tagsLayout.getChildCount(); i++) {
                View childAt = tagsLayout.getChildAt(i);
                if (childAt instanceof TextView) {
                    ((TextView) childAt).setTextColor(ColorUtils.createColorStateList(primaryColor,
                            Color.WHITE));
                    float radius = DensityUtils.dpToPx(childAt.getContext(), 48f);
                    childAt.setBackground(DrawableUtils.createSelector(
                            DrawableUtils.createStrokedRoundRect(isNightMode ? 0x0dffffff : 0x08000000,
                                    isNightMode ? 0x33ffffff : 0x1A000000, radius),
                            DrawableUtils.createStrokedRoundRect(accentColor, 0x33ffffff, radius),
                            null));
                }
            }
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (attachmentAdapter != null) {
            // Rebinds only the adapter's last item so that it picks up the new theme.
            attachmentAdapter.notifyItemChanged(attachmentAdapter.getItemCount() - 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DebugConfig.enabled)
            Log.e("FeedbackManager", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // The manager gets the first chance at every result; one it handles, such as a picked
        // image, goes to pickImageCallback and stops here.
        if (feedbackManager.handleActivityResult(requestCode, resultCode, data, pickImageCallback)) {
            return;
        }
        if (feedbackManager.isFeedbackDialogResult(requestCode, resultCode, data)) {
            // The dialog is shown through runOrPostpone as a named task rather than directly.
            runOrPostpone(new TaskRunner.Task("showFeedbackDialog") {
                @Override
                public void run() {
                    FeedbackDialog dialog = FeedbackDialog.newInstance();
                    dialog.show(ActivityFeedback.this.getSupportFragmentManager(), null);
                }
            }, true);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRecreateView(boolean confirm) {
        super.onRecreateView(confirm);
        // release
        attachmentRecycler.setAdapter(null);
        // Captured before the new layout replaces the old input, whose text would otherwise be
        // lost.
        Editable text = feedbackInput.getText();

        // recreateView
        View oldView = rootView;

        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        if (rootView != null) {
            setContentView(rootView);
        }

        // releaseView
        TintUtils.releaseView(oldView);

        Bundle bundle = new Bundle();
        initView(bundle);
        applyWindowSettings();
        restartWithAnimation();

        // restore
        feedbackInput.setText(text);
    }
}
