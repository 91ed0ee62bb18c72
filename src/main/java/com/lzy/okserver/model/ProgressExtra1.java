package com.lzy.okserver.model;

import java.io.Serializable;

/**
 * What the app keeps about a download besides the transfer itself: its MIME type, whether the
 * user has opened the file, and the download folder it was saved in (the folder's path and, when
 * it was picked through the system folder picker, its tree Uri). Not an OkServer class despite
 * the package name.
 */
public class ProgressExtra1 implements Serializable {

    /**
     * Key of the download this belongs to.
     */
    public final String id;
    public String mMimeType;
    /**
     * 1 once the file has been opened, 0 before.
     */
    public int isOpenedFile;
    public String mFolderAbsolutePath;
    public String mFolderContentUri;

    public ProgressExtra1(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ProgressExtra1{mimeType='" + mMimeType + "', opened=" + isOpenedFile
                + ", folder='" + mFolderAbsolutePath + "', folderUri='" + mFolderContentUri + "'}";
    }
}
