package core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import dialog.FeedbackDialog;
import executor.BackgroundExecutor;
import fast.explorer.web.browser.R;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tools.ImagePicker;
import util.IOUtil;
import util.AppHandler;
import util.ToastUtils;

/**
 * What the feedback screen sends and the sending: the text, the chosen tags and the attached
 * pictures, posted as a form to the feedback server (the system property "feedback.server.url")
 * with the app's name, version and id. A post that arrives shows the thanks dialog; one that does
 * not says so and keeps the form.
 */
public class FeedbackManager {

    private static final int REQUEST_PICK_IMAGE = 0x3f1;

    private final FragmentActivity activity;
    private final List<Uri> attachments = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private String appName;
    private String version;
    private String fileProviderAuthorities;
    private String appId;
    private String content;

    public FeedbackManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FeedbackManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public FeedbackManager setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * The authority of the app's file provider, under which its own files are handed on.
     */
    public FeedbackManager setFileProviderAuthorities(String authorities) {
        this.fileProviderAuthorities = authorities;
        return this;
    }

    public FeedbackManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public List<Uri> getAttachments() {
        return attachments;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Opens the gallery for a picture to attach.
     */
    public void openPicker() {
        ImagePicker.pickImage(activity, REQUEST_PICK_IMAGE);
    }

    /**
     * Hands a picked picture to the callback; true when the result was the picker's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, ImagePicker.Callback<Uri> callback) {
        if (requestCode != REQUEST_PICK_IMAGE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            callback.onPicked(data.getData());
        }
        return true;
    }

    /**
     * Whether a result is the thanks dialog's: the posts go straight to the server and the dialog
     * is shown when one arrives, so no screen returns such a result.
     */
    public boolean isFeedbackDialogResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Posts the feedback in the background.
     */
    public void submit() {
        final String server = System.getProperty("feedback.server.url");
        final FormBody.Builder form = new FormBody.Builder()
                .add("app", String.valueOf(appName))
                .add("version", String.valueOf(version))
                .add("appId", String.valueOf(appId))
                .add("content", String.valueOf(content))
                .add("tags", android.text.TextUtils.join(",", tags));
        final List<Uri> images = new ArrayList<>(attachments);
        BackgroundExecutor.execute(() -> {
            boolean sent;
            try {
                for (Uri image : images) {
                    form.add("image", Base64.encodeToString(read(image), Base64.NO_WRAP));
                }
                Request request = new Request.Builder().url(server).post(form.build()).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    sent = response.isSuccessful();
                }
            } catch (Exception e) {
                sent = false;
            }
            final boolean done = sent;
            AppHandler.getInstance().post(() -> onSent(done));
        });
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.copy(in, out);
            return out.toByteArray();
        }
    }

    private void onSent(boolean sent) {
        if (activity.isFinishing()) {
            return;
        }
        if (!sent) {
            ToastUtils.showToast(activity, R.string.feedback_send_failed);
        } else if (activity.getSupportFragmentManager().isStateSaved()) {
            ToastUtils.showToast(activity, R.string.rate_feedback);
            activity.finish();
        } else {
            FeedbackDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }
}
