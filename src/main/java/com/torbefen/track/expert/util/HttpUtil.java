/*
 * get starts a new thread per request, reads the whole response as UTF-8 text and calls back on
 * that same thread, so callers must switch to the UI thread themselves. On any IOException, which
 * includes HTTP error statuses raised by getInputStream, it logs and never calls back.
 */
package com.torbefen.track.expert.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：在子线程GET，结果在该子线程回调
 */
public class HttpUtil {

    public interface Back {
        void call(String data);
    }

    public static void get(final String url, final Back back) {
        new Thread(() -> {
            String body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Ten seconds each for connecting and for waiting on data, so a dead server ends
                // in the failure branch instead of holding the thread.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    body = new String(readAll(in), "UTF-8");
                }
            } catch (IOException e) {
                Log.w("HttpUtil", "GET " + url + " failed", e);
                return;
            }
            back.call(body);
        }).start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
