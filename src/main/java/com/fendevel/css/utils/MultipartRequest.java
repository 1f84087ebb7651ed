/*
 * Builds a Volley POST whose body is multipart/form-data: text fields from params first, then each
 * file group under its part name, then the closing boundary. The constructors only fill params and
 * the parallel fileParts and files lists, and each one ends in init, which turns off caching and
 * retries. getBody runs when Volley sends the request and reads every file fully into one
 * in-memory buffer. The response bytes are decoded with the charset from the response headers and
 * passed to the listener.
 */
package com.fendevel.css.utils;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Volley 的 multipart/form-data 上传请求：普通字段加文件，POST。
 * 回复按字符串交给 Listener；请求头由调用方重写 getHeaders 给出（Authorization）。
 */
public class MultipartRequest extends Request<String> {

    /**
     * A random per-request boundary, "----" plus the 32 hex digits of a UUID, used both in the
     * Content-Type header and between parts.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final Response.Listener<String> listener;
    /*文件字段名，与 files 一一对应*/
    private final List<String> fileParts = new ArrayList<String>();
    /**
     * Each entry is one group of files for the part name at the same index in fileParts.
     */
    private final List<List<File>> files = new ArrayList<List<File>>();
    /**
     * Values may be of any type; getBody writes String.valueOf of each one and skips null values.
     */
    private final Map<String, ?> params;

    /**
     * 一个文件字段，多个文件
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            String filePartName, List<File> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
        // The group is added even when files is null; getBody skips a null group.
        fileParts.add(filePartName);
        this.files.add(files);
        init();
    }

    /**
     * 一个文件字段，一个文件
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            String filePartName, File file, Map<String, String> params) {
        // A null file becomes an empty group, so the request carries only the text fields.
        this(url, errorListener, listener, filePartName,
                file == null ? new ArrayList<File>() : Collections.singletonList(file), params);
    }

    /**
     * 多个文件字段，filePartNames 的第 i 个字段对应 files 的第 i 组文件
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            List<String> filePartNames, List<List<File>> files, Map<String, Object> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
        // If either list is null, no file parts are added; if their sizes differ, getBody stops at
        // the shorter one.
        if (filePartNames != null && files != null) {
            fileParts.addAll(filePartNames);
            this.files.addAll(files);
        }
        init();
    }

    private void init() {
        // 上传不走缓存，超时放长且不重发，免得服务器收到两次
        setShouldCache(false);
        // Timeout 60000 ms, zero retries, backoff multiplier 1.
        setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    // Each text part is a boundary line, a Content-Disposition with the key, a
                    // UTF-8 text/plain Content-Type, a blank line, then the value followed by
                    // CRLF.
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                    write(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                    write(out, String.valueOf(entry.getValue()) + "\r\n");
                }
            }
            // i runs to the smaller of the two list sizes, so extra names or groups are dropped.
            for (int i = 0; i < fileParts.size() && i < files.size(); i++) {
                if (files.get(i) == null) {
                    continue;
                }
                for (File file : files.get(i)) {
                    // 不存在的文件不上传
                    if (file == null || !file.isFile()) {
                        Log.e("MultipartRequest", "文件不存在: " + file);
                        continue;
                    }
                    // The MIME type is guessed from the file extension, e.g. photo.jpg gives
                    // image/jpeg, and falls back to application/octet-stream when unknown.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + fileParts.get(i)
                            + "\"; filename=\"" + file.getName() + "\"\r\n");
                    write(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                    FileInputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // The input is closed even when reading throws; the IOException then
                        // reaches the outer catch.
                        in.close();
                    }
                    write(out, "\r\n");
                }
            }
            // The closing delimiter ends with two extra dashes, which marks the end of the body.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            Log.e("MultipartRequest", "生成上传内容失败: " + e);
            // getBody's signature does not allow IOException, so a body that cannot be built
            // becomes an unchecked exception.
            throw new IllegalStateException("生成上传内容失败", e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String result;
        try {
            // parseCharset takes the charset from Content-Type and defaults to UTF-8; an
            // unsupported charset falls back to the platform default.
            result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            result = new String(response.data);
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener the response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
