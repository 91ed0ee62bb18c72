package com.lzy.okgo.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the OkGo HTTP library (see com.lzy.okgo.OkGo): URL building.
 */
public class HttpUtils {

    /**
     * Appends the parameters, URL-encoded in UTF-8, to the query of the URL: after "?" when it has
     * no query yet, else after "&". For example "http://a/b" with q=x y gives "http://a/b?q=x+y".
     */
    public static String createUrlFromParams(String url, Map<String, List<String>> params) {
        StringBuilder sb = new StringBuilder(url);
        boolean hasQuery = url.indexOf('?') >= 0;
        try {
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    char last = sb.charAt(sb.length() - 1);
                    if (!hasQuery) {
                        sb.append('?');
                        hasQuery = true;
                    } else if (last != '?' && last != '&') {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
