/*
 * A HashMap whose toString renders its entries as a query string like "?a=1&b=2"; encode is a
 * separate URL-encoding helper. Entries come out in hash order, not insertion order, and toString
 * writes keys and values unencoded, so callers must encode values before putting them.
 */
package com.action.hzzq.sporter.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Comments：HTTP请求参数
 */

public class QueryParams<K, V> extends HashMap<Object, Object> {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        if (isEmpty()) {
            return "";
        }

        // 28 characters per entry is only a starting capacity; the builder grows as needed.
        final StringBuilder sb = new StringBuilder(size() * 28);
        sb.append('?');

        final Iterator<Map.Entry<Object, Object>> i = entrySet().iterator();

        // The loop relies on the emptiness check above and breaks after the last entry, so no
        // trailing "&" is written.
        for (; ; ) {
            final Map.Entry<Object, Object> e = i.next();
            final Object key = e.getKey();

            // A map that contains itself prints "(this Map)" instead of recursing forever.
            if (key != this) {
                sb.append(key);
            } else {
                sb.append("(this Map)");
            }

            sb.append('=');

            final Object value = e.getValue();

            if (value != this) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }

            if (i.hasNext()) {
                sb.append("&");
            } else {
                break;
            }

        }

        return sb.toString();
    }

    public String encode(String str) {
        String retStr = null;

        try {
            // Spaces become "+" and reserved characters become %XX escapes of their UTF-8 bytes;
            // the method returns null only if the encoding is unsupported.
            retStr = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return retStr;

    }
}
