/*
 * Builds search or article addresses for several public sites by appending the caller's term to a
 * fixed prefix, and maps a page string to a View visibility constant.
 */
package app.dialog2;

import android.text.TextUtils;
import android.view.View;

public class SearchUrls {
    public static String googleImageSearchUrl(String imgSrc) {
        // The term is concatenated as given, e.g. "cats" gives ...&q=cats; no encoding is applied
        // here.
        String strQuery = "https://www.google.com/search?tbm=isch&q=" + imgSrc;
        return strQuery;
    }


    public static String amazonSearchUrl(String title) {
        String strQuery = "http://www.amazon.com/s?k=" + title;
        return strQuery;
    }

    public static String youtubeSearchUrl(String title) {
        String strQuery = "https://m.youtube.com/results?search_query=" + title;
        return strQuery;
    }


    public static String wikipediaUrl(String title) {
        String strQuery = "https://en.m.wikipedia.org/wiki/" + title;
        return strQuery;
    }

    public static String googleNewsSearchUrl(String title) {
        String strQuery = "https://www.google.com/search?tbm=nws&q=" + title;
        return strQuery;
    }

    // Hidden for empty input or a web address, visible for anything else.
    public static int getUrlVisibility(String pageUrl) {
        boolean empty = TextUtils.isEmpty(pageUrl);
        if (TextUtils.isEmpty(pageUrl)) {
            empty = true;
        } else if (pageUrl.toUpperCase().startsWith("HTTPS://")) {
            empty = true;
        } else if (pageUrl.toUpperCase().startsWith("HTTP://")) {
            empty = true;
        } else {
            empty = false;
        }
        return empty ? View.GONE : View.VISIBLE;
    }


}
