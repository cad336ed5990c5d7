/*
 * Builds a URL query string from a map by form-encoding each key and value as UTF-8 and joining
 * the pairs with &. Entries whose key or value is null are skipped.
 */
package com.belvivio.android.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class UrlQueryBuilder {

    UrlQueryBuilder() {
    }

    public static String buildQueryString(Map<?, ?> params) throws PMError {
        StringBuilder sb = new StringBuilder();

        // Pairs follow the map's iteration order, and an empty map yields an empty string.
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();

            if (key != null && value != null) {
                appendParam(sb, key.toString(), value);
            }
        }

        return sb.toString();
    }

    private static void appendParam(StringBuilder builder, String key, Object value) throws PMError {
        try {
            // The separator goes before every pair but the first, using the builder's length as
            // the first-pair test; for example {a=1, b=x y} gives a=1&b=x+y.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(String.format("%s=%s",
                    URLEncoder.encode(key, UTF8),
                    URLEncoder.encode(value.toString(), UTF8)));
        } catch (UnsupportedEncodingException e) {
            throw new PMError(PMError.Type.INTERNAL, "Internal error #17: " + UTF8 + " is not available");
        }
    }

    private static final String UTF8 = "UTF-8";
}
