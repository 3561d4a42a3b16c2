/*
 * Sends JSON requests to the base URL from the app config and reports the response text or an
 * error. send queues the work on one background thread that all instances share, runs the blocking
 * HttpURLConnection call there, and posts the outcome to the main looper, so callbacks run on the
 * main thread. The base URL is read once, when the instance is built.
 */
package io.aida.plato.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.aida.plato.components.base.AppComponent;
import io.aida.plato.loaders.AppConfigLoader;

/**
 * The event platform's server, at the base URL of the app's config: JSON over HTTP, off the main
 * thread, with the answer handed to the main thread.
 */
final class Server {
    /**
     * One static thread serves every Server, so requests run one at a time in the order send was
     * called.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String baseUrl;

    Server(Context context, AppComponent appComponent) {
        baseUrl = new AppConfigLoader(context, appComponent).load().getBaseUrl();
    }

    /** Sends the request (body may be null) and hands the answer's text to the callback. */
    void send(final String method, final String path, final String body, final ResultCallback<String> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String answer = request(method, path, body);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadSuccess(answer);
                        }
                    });
                } catch (final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null"
                            // instead of failing.
                            callback.onLoadFailed(Collections.singletonList(String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        });
    }

    private String request(String method, String path, String body) throws IOException {
        // The path is appended as is, so it must bring its own leading slash when the base URL has
        // no trailing one.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status of 400 or more becomes an IOException; for example, a 404 on GET /feed
            // reads as "GET /feed: 404".
            if (connection.getResponseCode() >= 400) {
                throw new IOException(method + " " + path + ": " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                in.transferTo(text);
                // The response is decoded as UTF-8, whatever charset the server declares.
                return text.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs after success and after any exception, releasing the connection either way.
            connection.disconnect();
        }
    }
}
