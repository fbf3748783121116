// Stand-in for the xUtils HTTP API (not served by any registry here): the entry point x.
package com.qm.proxy.framework.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.qm.proxy.framework.utils.common.Callback;
import com.qm.proxy.framework.utils.http.HttpMethod;
import com.qm.proxy.framework.utils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point: x.Ext.init(Application) keeps the application (x.app()), and x.http() sends
 * requests with HttpURLConnection on a background thread, reporting on the main thread.
 */
public final class x {
    private static Application application;
    private static HttpManager httpManager;

    private x() {
    }

    public static Application app() {
        return application;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManager();
        }
        return httpManager;
    }

    /**
     * Set-up called when the SDK starts.
     */
    public static class Ext {
        public static void init(Application app) {
            application = app;
        }
    }

    /**
     * Sends requests. The body of a 2xx answer reaches onSuccess as a String; a connection failure
     * or another status reaches onError; onFinished follows either. All of them run on the main
     * looper.
     */
    public static class HttpManager {
        private static final int TIMEOUT_MS = 15000;
        private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "http-request");
                t.setDaemon(true);
                return t;
            }
        });
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public <T> void request(final HttpMethod method, final RequestParams params, final Callback.CommonCallback<T> callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String body = null;
                    Throwable error = null;
                    try {
                        body = execute(method, params);
                    } catch (Throwable e) {
                        error = e;
                    }
                    final String result = body;
                    final Throwable ex = error;
                    mainHandler.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            try {
                                if (ex == null) {
                                    try {
                                        callback.onSuccess((T) result);
                                    } catch (Throwable e) {
                                        callback.onError(e, true);
                                    }
                                } else {
                                    callback.onError(ex, false);
                                }
                            } finally {
                                callback.onFinished();
                            }
                        }
                    });
                }
            });
        }

        private static String execute(HttpMethod method, RequestParams params) throws IOException, JSONException {
            boolean hasBody = method == HttpMethod.POST || method == HttpMethod.PUT;
            String query = encode(params.getQueryStringParams());
            if (!hasBody && !params.getBodyParams().isEmpty()) {
                String more = encode(params.getBodyParams());
                query = query.isEmpty() ? more : query + "&" + more;
            }
            String address = params.getUri();
            if (!query.isEmpty()) {
                address += (address.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            try {
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setUseCaches(false);
                conn.setRequestMethod(method.toString());
                for (String[] header : params.getHeaders()) {
                    conn.setRequestProperty(header[0], header[1]);
                }
                if (hasBody) {
                    byte[] content;
                    if (params.isAsJsonContent()) {
                        content = jsonBody(params.getBodyParams()).getBytes("UTF-8");
                        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    } else {
                        content = encode(params.getBodyParams()).getBytes("UTF-8");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    }
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(content.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(content);
                    } finally {
                        out.close();
                    }
                }
                int status = conn.getResponseCode();
                if (status < 200 || status >= 300) {
                    throw new IOException("HTTP " + status + " " + conn.getResponseMessage() + ": " + address);
                }
                InputStream in = conn.getInputStream();
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        bytes.write(buf, 0, n);
                    }
                    return new String(bytes.toByteArray(), "UTF-8");
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        }

        private static String encode(List<String[]> pairs) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (String[] pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
            }
            return sb.toString();
        }

        /**
         * A parameter with an empty name is the whole JSON text; the others become fields.
         */
        private static String jsonBody(List<String[]> pairs) throws JSONException {
            JSONObject obj = new JSONObject();
            for (String[] pair : pairs) {
                if (pair[0] == null || pair[0].isEmpty()) {
                    return pair[1];
                }
                obj.put(pair[0], pair[1]);
            }
            return obj.toString();
        }
    }
}
