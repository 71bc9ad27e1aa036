// Stand-in for the vendor's private Volley fork: a queue whose worker threads send each request over
// HttpURLConnection and deliver the answer on the worker thread itself.
package com.android.volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {

    private final BlockingQueue<Request<?>> waiting = new LinkedBlockingQueue<>();
    private final List<Thread> workers = new CopyOnWriteArrayList<>();

    /** Starts the config's number of worker threads. */
    public RequestQueue(RequestQueueConfig config) {
        for (int i = 0; i < config.getThreadPoolSize(); i++) {
            Thread worker = new Thread(this::work, "volley-worker-" + i);
            worker.setDaemon(true);
            workers.add(worker);
            worker.start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        waiting.add(request);
        return request;
    }

    public void setThreadPriority(ThreadPriorityEnum priority) {
        for (Thread worker : workers) {
            worker.setPriority(priority.getPriority());
        }
    }

    private void work() {
        while (true) {
            Request<?> request;
            try {
                request = waiting.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                perform(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private <T> void perform(Request<T> request) {
        String url = request.getUrl();
        String type = request.getBizName();
        String uuid = request.getRequestUUID();
        RequestIntercepter intercepter = VolleySingleton.getIntercepter();
        if (intercepter != null && !intercepter.isRequestOnIntercept(url, type)) {
            intercepter = null;
        }
        String dns = intercepter == null ? "" : resolve(url);
        String params = "";
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        try {
            String body = request.getMethod() == Request.Method.POST ? formBody(request.getParams()) : null;
            params = body != null && !body.isEmpty() ? body : query(url);
            if (intercepter != null) {
                intercepter.networkOnStart(uuid, type, dns);
            }
            int maxRetries = 0;
            float backoff = 0f;
            if (request.getRetryPolicy() instanceof DefaultRetryPolicy) {
                DefaultRetryPolicy policy = (DefaultRetryPolicy) request.getRetryPolicy();
                maxRetries = policy.getMaxNumRetries();
                backoff = policy.getBackoffMultiplier();
            }
            HttpURLConnection connection;
            for (int attempt = 0; ; attempt++) {
                try {
                    connection = open(request, url, body, timeout);
                    break;
                } catch (SocketTimeoutException e) {
                    if (attempt >= maxRetries) {
                        throw e;
                    }
                    timeout += (int) (timeout * backoff);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String answer = read(in);
            connection.disconnect();
            if (code >= 200 && code < 300) {
                if (intercepter != null) {
                    intercepter.networkOnSuccess(uuid, type, code, dns);
                }
                // The listener runs on this worker thread, unlike Volley, which posts responses
                // and errors to the main looper.
                request.deliverResponse(request.parseResponse(answer));
            } else {
                if (intercepter != null) {
                    intercepter.networkOnCodeFail(uuid, type, params, answer, code, dns);
                }
                // Every non-2xx answer becomes a plain VolleyError here, where Volley raises
                // subclasses such as ClientError and ServerError.
                request.deliverError(new VolleyError("HTTP " + code + " from " + url, code));
            }
        } catch (SocketTimeoutException e) {
            if (intercepter != null) {
                intercepter.networkOnTimeoutFail(uuid, type, params, timeout, dns);
            }
            // A timeout becomes a plain VolleyError, not Volley's TimeoutError.
            request.deliverError(new VolleyError("timeout after " + timeout + " ms: " + url, e));
        } catch (AuthFailureError e) {
            request.deliverError(e);
        } catch (IOException e) {
            if (intercepter != null) {
                intercepter.networkOnFail(uuid, type, params, -1, dns);
            }
            request.deliverError(new VolleyError("request failed: " + url + ": " + e, e));
        }
    }

    /** Connects, sends the headers and the body, and waits for the status line. */
    private HttpURLConnection open(Request<?> request, String url, String body, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        String[] encryption = VolleySingleton.getEncryptionData();
        if (request.useFrameworkEncryption() && encryption != null) {
            connection.setRequestProperty("X-APISIX-APPID", encryption[0]);
            connection.setRequestProperty("X-APISIX-KEY", encryption[1]);
        }
        if (body == null) {
            connection.setRequestMethod("GET");
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
        }
        try {
            connection.getResponseCode();
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    private static String formBody(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        }
        return body.toString();
    }

    private static String query(String url) {
        int mark = url.indexOf('?');
        return mark < 0 ? "" : url.substring(mark + 1);
    }

    private static String resolve(String url) {
        try {
            return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
        } catch (IOException e) {
            return "";
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }
}
