/*
 * Loads a raw resource whole into memory and decodes it as one UTF-8 string.
 */
package com.prisario.browser.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import util.IOUtil;

public class WebUtil {

    /**
     * The text of a raw resource (a script injected into pages), read as UTF-8.
     */
    public static String readRawScript(Context context, int rawId) {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtil.copy(in, out);
            // The whole stream is buffered before decoding, so a multi-byte character split across
            // reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Read failures become unchecked, naming the resource id, so callers need not handle
            // IOException.
            throw new IllegalStateException("Cannot read raw resource " + rawId, e);
        } finally {
            IOUtil.closeQuietly(in);
        }
    }
}
