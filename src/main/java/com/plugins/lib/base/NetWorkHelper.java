package com.plugins.lib.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class NetWorkHelper {
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs the JSON off the main thread and answers on it: the body of a 2xx answer, else the
     * status code (-1 where no answer came) and the reason.
     */
    public static void makeHttpPostRequest(Context context, final String url, final JSONObject data, final NetWorkListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String answer;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(data.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    boolean ok = code >= 200 && code < 300;
                    InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                    answer = in == null ? connection.getResponseMessage() : readAll(in);
                    connection.disconnect();
                    if (ok) {
                        final String body = answer;
                        main.post(() -> listener.onRequestSuccess(body));
                        return;
                    }
                } catch (Exception e) {
                    answer = e.toString();
                }
                final int failedCode = code;
                final String reason = answer;
                main.post(() -> listener.onRequestFailed(failedCode, reason));
            }
        }).start();
    }

    /**
     * The code's decoder of its hidden strings. It is not written here: the text is handed back as
     * it is, so an address hidden this way stays unknown and a request to it fails.
     */
    public static String log1(String text) {
        return text;
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
