// Stand-in for xUtils 2 HttpUtils (not served by any registry): real HTTP through HttpURLConnection on a
// small background pool; the callbacks run on the main thread (onStart, onLoading, then onSuccess or onFailure).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;
    // one request at a time: answers come back in the order they were asked
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        // Every request runs on this one daemon thread, while xUtils' HttpUtils runs up to three
        // requests at once on its own pool by default.
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    // Kept only: this stand-in has no cache, so no answer is ever served stale.
    private long defaultCacheExpiry = 60 * 1000;

    public void configDefaultHttpCacheExpiry(long expiry) {
        this.defaultCacheExpiry = expiry;
    }

    /**
     * Here send returns nothing, where xUtils returns an HttpHandler that can cancel the request.
     * Failed requests are not retried here, unlike in xUtils. A null params also fails through
     * onFailure with a NullPointerException, where xUtils accepts null.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        start(callBack, () -> {
            HttpURLConnection conn = null;
            try {
                conn = open(withQuery(url, params));
                conn.setRequestMethod(method.name());
                for (String[] h : params.getHeaders()) {
                    conn.addRequestProperty(h[0], h[1] == null ? "" : h[1]);
                }
                // GET and DELETE send no body.
                if (method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT) {
                    writeBody(conn, params);
                }
                int code = conn.getResponseCode();
                if (code >= 300) {
                    fail(callBack, statusError(conn, code));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                in.close();
                final long current = body.size();
                final long total = conn.getContentLengthLong() < 0 ? current : conn.getContentLengthLong();
                final String result = new String(body.toByteArray(), "UTF-8");
                post(() -> {
                    if (current > 0) {
                        // onLoading comes at most once here, after the whole body has been read,
                        // and isUploading is never true. xUtils reports progress while the upload
                        // and the download run, paced by the callback's rate.
                        callBack.onLoading(total, current, false);
                    }
                    callBack.onSuccess(new ResponseInfo<String>(result));
                });
            } catch (Exception e) {
                fail(callBack, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Streams url to target. With autoResume an existing partial file is continued with a Range header.
     * autoRename is accepted but the file always stays at target, where the callers open it.
     */
    public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        start(callBack, () -> {
            HttpURLConnection conn = null;
            try {
                final File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                long done = autoResume && file.isFile() ? file.length() : 0;
                conn = open(url);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416 && done > 0) {
                    // Nothing left to fetch: the file is already complete.
                    post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
                    return;
                }
                if (code >= 300) {
                    fail(callBack, statusError(conn, code));
                    return;
                }
                boolean append = code == 206;
                if (!append) {
                    done = 0;
                }
                long length = conn.getContentLengthLong();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                byte[] buf = new byte[8192];
                long current = done;
                long posted = done;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    // Download progress is posted every 64 KiB here, where xUtils paces onLoading
                    // by time, using the callback's rate.
                    if (current - posted >= 64 * 1024) {
                        posted = current;
                        loading(callBack, length < 0 ? current : done + length, current);
                    }
                }
                out.close();
                in.close();
                if (current > 0 && current != posted) {
                    loading(callBack, length < 0 ? current : done + length, current);
                }
                post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
            } catch (Exception e) {
                fail(callBack, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /** onStart on the main thread before the request, then the request on the pool. */
    private static void start(final RequestCallBack<?> callBack, final Runnable request) {
        Runnable r = () -> {
            callBack.onStart();
            EXECUTOR.execute(request);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void loading(final RequestCallBack<?> callBack, final long total, final long current) {
        post(() -> callBack.onLoading(total, current, false));
    }

    private static void fail(final RequestCallBack<?> callBack, Exception e) {
        String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
        final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(msg, e);
        final String message = msg;
        post(() -> callBack.onFailure(error, message));
    }

    private static HttpException statusError(HttpURLConnection conn, int code) throws IOException {
        String reason = conn.getResponseMessage();
        // The status code ends up only in the message. xUtils' HttpException also carries it as
        // its exception code.
        return new HttpException(reason != null && reason.length() > 0 ? reason : "HTTP " + code, null);
    }

    // Plain openConnection, so the JVM's http.proxyHost / http.proxyPort settings apply.
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String withQuery(String url, RequestParams params) throws IOException {
        if (params.getQueryStringParams().isEmpty()) {
            return url;
        }
        String query = encode(params.getQueryStringParams(), params.getCharset());
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encode(List<String[]> pairs, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], charset)).append('=');
            sb.append(p[1] == null ? "" : URLEncoder.encode(p[1], charset));
        }
        return sb.toString();
    }

    /** The entity if set, else multipart when files were added, else a form of the body parameters. */
    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        conn.setDoOutput(true);
        String charset = params.getCharset();
        HttpEntity entity = params.getBodyEntity();
        if (entity != null) {
            Header type = entity.getContentType();
            if (type != null) {
                contentType(conn, type.getValue());
            }
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
        } else if (!params.getFileParams().isEmpty()) {
            String boundary = "----xUtilsBoundary" + System.currentTimeMillis();
            contentType(conn, "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (String[] p : params.getBodyParams()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                        + "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n"
                        + (p[1] == null ? "" : p[1]) + "\r\n").getBytes(charset));
            }
            for (Object[] f : params.getFileParams()) {
                File file = (File) f[1];
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.write("\r\n".getBytes(charset));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(charset));
            out.close();
        } else {
            OutputStream out;
            if (params.getBodyParams().isEmpty()) {
                out = conn.getOutputStream();
            } else {
                contentType(conn, "application/x-www-form-urlencoded; charset=" + charset);
                out = conn.getOutputStream();
                out.write(encode(params.getBodyParams(), charset).getBytes("US-ASCII"));
            }
            out.close();
        }
    }

    /** A Content-Type set by the caller (setHeader) wins over the body's own. */
    private static void contentType(HttpURLConnection conn, String type) {
        if (conn.getRequestProperty("Content-Type") == null) {
            conn.setRequestProperty("Content-Type", type);
        }
    }
}
