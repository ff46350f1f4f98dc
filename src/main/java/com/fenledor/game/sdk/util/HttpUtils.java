package com.fenledor.game.sdk.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain blocking HTTP helper (HttpURLConnection). Call it from a worker thread.
 */
public class HttpUtils {

    /**
     * Applied to the connect and to each read, so one call can wait longer than 10 s in total.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * GET with the parameters URL-encoded as the query (a null value is sent empty). Returns the
     * body of a 2xx answer as UTF-8 text, and "" on any failure, so a caller parsing it gets a
     * JSONException rather than a NullPointerException.
     */
    public static String httpGet(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder fullUrl = new StringBuilder(url);
            if (params != null && !params.isEmpty()) {
                // Joins onto an existing query: "/a?x=1" with {y=2} gives "/a?x=1&y=2".
                fullUrl.append(url.contains("?") ? "&" : "?");
                boolean first = true;
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!first) {
                        fullUrl.append("&");
                    }
                    first = false;
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    // Form encoding: "a b" becomes "a+b". A null key throws inside the try and the
                    // call returns "".
                    fullUrl.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    fullUrl.append("=");
                    fullUrl.append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            // A non-2xx answer, e.g. 404 or 500, returns "" without reading the error body.
            if (code < 200 || code >= 300) {
                Log.e("fenledor", "httpGet " + url + " answered " + code);
                return "";
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return new String(out.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e("fenledor", "httpGet " + url + " failed: " + e);
            return "";
        } finally {
            // Runs after every return above, the failure ones included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
