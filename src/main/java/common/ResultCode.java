package common;

import fast.explorer.web.browser.R;

/**
 * Results of the bookmark and folder inserts of BrowserDbManager. Each result is the id of the
 * message that tells the user about it, so a caller can show the result as a toast as it is.
 */
public class ResultCode {

    /** The row was written. */
    public static final int RESULT_SUCCESS = R.string.bookmark_add_success;

    /** The database refused the row: an item with the same address, or a folder with the same name, is already there. */
    public static final int RESULT_SQL_ERROR = R.string.bookmark_add_exists;

    /** Nothing was written: the item lacks its address or title, or the write failed. */
    public static final int RESULT_ERROR = R.string.bookmark_add_failed;
}
