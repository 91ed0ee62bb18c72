package app.saf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import util.AppContext;

/**
 * One file of shared storage, reached the way the app may reach it: by its path, through a
 * MediaStore Downloads row inserted for it, or through the tree Uri of a folder picked with the
 * system folder picker (Storage Access Framework).
 */
public class DocumentFileHelper {

    private final File file;
    /**
     * True when the file is looked up in a picked folder's tree; document is then the file found
     * there, or null.
     */
    private final boolean inTree;
    private DocumentFile document;
    /**
     * The MediaStore row or the tree document, when there is one.
     */
    private Uri contentUri;

    public DocumentFileHelper(String path) {
        this(new File(path), false, null);
    }

    private DocumentFileHelper(File file, boolean inTree, DocumentFile document) {
        this.file = file;
        this.inTree = inTree;
        this.document = document;
        this.contentUri = document == null ? null : document.getUri();
    }

    public File getFile() {
        return file;
    }

    /**
     * Adds the file to the MediaStore Downloads collection (Android 10 and later) with the given
     * columns, after which the output stream writes to that row. Returns the row's Uri, or null
     * when it could not be added.
     */
    public String insert(ContentValues values) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        try {
            contentUri = resolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            contentUri = null;
        }
        return contentUri == null ? null : contentUri.toString();
    }

    public OutputStream openOutputStream() throws IOException {
        return openOutputStream(false);
    }

    /**
     * Opens the file for writing, after its current end when append is true.
     */
    public OutputStream openOutputStream(boolean append) throws IOException {
        if (contentUri != null) {
            OutputStream out = resolver().openOutputStream(contentUri, append ? "wa" : "wt");
            if (out == null) {
                throw new IOException("Cannot write " + contentUri);
            }
            return out;
        }
        if (inTree) {
            throw new IOException("Not found in the picked folder: " + file);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file, append);
    }

    /**
     * The content Uri when there is one, else the file Uri.
     */
    public Uri getUri() {
        return contentUri != null ? contentUri : Uri.fromFile(file);
    }

    public boolean exists() {
        if (inTree) {
            return document != null && document.exists();
        }
        return file.exists();
    }

    public boolean delete() {
        if (inTree) {
            return document != null && document.delete();
        }
        if (contentUri != null) {
            return resolver().delete(contentUri, null, null) > 0;
        }
        return file.delete();
    }

    /**
     * Renames the file in its folder; returns whether it was renamed.
     */
    public boolean renameTo(String name) {
        if (inTree) {
            return document != null && document.renameTo(name);
        }
        return file.renameTo(new File(file.getParentFile(), name));
    }

    public static DocumentFileHelper getDocumentFile(File file, String folderPath, String folderContentUri) {
        return findDocumentFile(file, false, folderPath, folderContentUri, "*/*");
    }

    /**
     * The file as reached through the tree of the folder it is in, when that folder was picked
     * with the system folder picker (folderContentUri not empty); else the file by its path. With
     * create, missing folders and the file itself are made in the tree, the file with the MIME
     * type given.
     */
    public static DocumentFileHelper findDocumentFile(File file, boolean create, String folderPath,
                                                      String folderContentUri, String mimeType) {
        if (TextUtils.isEmpty(folderContentUri) || TextUtils.isEmpty(folderPath)) {
            return new DocumentFileHelper(file, false, null);
        }
        DocumentFile dir = DocumentFile.fromTreeUri(AppContext.getInstance().getContext(),
                Uri.parse(folderContentUri));
        String path = file.getAbsolutePath();
        String relative = path.startsWith(folderPath + "/") ? path.substring(folderPath.length() + 1) : file.getName();
        String[] names = relative.split("/");
        for (int i = 0; i < names.length - 1 && dir != null; i++) {
            if (names[i].isEmpty()) {
                continue;
            }
            DocumentFile child = dir.findFile(names[i]);
            if (child == null && create) {
                child = dir.createDirectory(names[i]);
            }
            dir = child;
        }
        DocumentFile document = null;
        if (dir != null) {
            String name = names[names.length - 1];
            document = dir.findFile(name);
            if (document == null && create) {
                document = dir.createFile("*/*".equals(mimeType) ? "application/octet-stream" : mimeType, name);
            }
        }
        return new DocumentFileHelper(file, true, document);
    }

    private static ContentResolver resolver() {
        return AppContext.getInstance().getContext().getContentResolver();
    }
}
