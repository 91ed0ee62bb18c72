/*
 * Turns text typed as an address into a URL to load. Input that starts with a known scheme or with
 * credentials is kept, with its scheme lowercased. Host-like text without spaces is completed by
 * URLUtil.guessUrl. Anything else becomes a query for the search engine chosen in AppPrefs, and
 * resolveUrl is resolveInput with that search fallback turned on.
 */
package app.search;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import config.AppConfig;
import app.prefs.AppPrefs;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlResolver {

    /**
     * Maps the stored engine index to a query prefix; any index outside 0–7 gets the index-0
     * prefix.
     */
    private static String searchEngineUrl(int selected) {
        if (selected == 0) {
            return "https://www.google.com/search?q=";
        } else if (selected == 1) {
            return "http://www.bing.com/search?q=";
        } else if (selected == 2) {
            return "http://search.yahoo.com/search?p=";
        } else if (selected == 3) {
            return "https://www.startpage.com/sp/search?query=";
        } else if (selected == 4) {
            return "https://duckduckgo.com/?q=";
        } else if (selected == 5) {
            return "http://www.baidu.com/s?wd=";
        } else if (selected == 6) {
            return "http://yandex.ru/yandsearch?lr=21411&text=";
        } else if (selected == 7) {
            return "https://duckduckgo.com/lite/?q=";
        }
        return "https://www.google.com/search?q=";
    }

    /**
     * Group 1 captures the scheme part and group 2 the rest; the credentials branch matches any
     * text with a colon before an @.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(
            // scheme
            "(?i)"	// case-insensitive
                    + "("	// begin scheme group
                    +  "(?:http|https|file|content)://"	// hier scheme with "//"
                    +  "|(?:inline|data|about|javascript):"	// opaque scheme with single ":"
                    +  "|(?:.*:.*@)"	// credentials before hostname (user:password@host.com)
                    + ")"	// end scheme group
                    + "(.*)"	// anything
    );


    public static String resolveUrl(String input) {
        return resolveInput(input, true);
    }

    /**
     * With transition false, unrecognized text comes back trimmed instead of becoming a search
     * URL.
     */
    public static String resolveInput(String input, boolean transition) {
        Matcher matcher;
        String url = input.trim();
        boolean hasSpace = url.indexOf(' ') != -1;

        matcher = URL_PATTERN.matcher(url);
        if (matcher.matches()) {
            // force scheme to lowercase
            String scheme = matcher.group(1);
            String lcScheme = scheme.toLowerCase();
            if (!lcScheme.equals(scheme)) {
                url = lcScheme + matcher.group(2);
            }
            // Spaces are encoded only when the result also matches WEB_URL; other scheme input
            // keeps its spaces.
            if (hasSpace && Patterns.WEB_URL.matcher(url).matches()) {
                url = url.replace(" ", "%20");    // only encode spaces
            }
            return url;
        }
        if (!hasSpace) {
            if (Patterns.WEB_URL.matcher(url).matches()) {
                // guessUrl supplies a scheme for bare input such as example.com.
                return URLUtil.guessUrl(url);
            }
        }

        if (transition) {
            // The engine index comes from prefs and defaults to the configured engine; Uri.encode
            // percent-encodes the query, so a space becomes %20.
            return searchEngineUrl(AppPrefs.getInstance().getInt(
                    "prisario_search_engine",
                    AppConfig.getInstance().getConfig().defaultSearchEngine)) + Uri.encode(url);
        } else {
            return url;
        }
    }

}
