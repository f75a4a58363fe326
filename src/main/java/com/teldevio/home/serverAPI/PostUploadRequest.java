/*
 * Sends a Volley POST whose body is multipart/form-data, one part per FileBean, and hands the
 * reply text to one listener, which also gets errors. getBodyContentType and getBody must use the
 * same boundary, so it is a single static value. parseNetworkResponse decodes the bytes, and
 * deliverResponse passes them on.
 */
package com.teldevio.home.serverAPI;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * A multipart/form-data POST with one part per file. The response body is delivered as text.
 */
public class PostUploadRequest extends Request<String> {

    public interface ResponseListener<T> extends Response.ErrorListener {
        void onResponse(T response);
    }

    /**
     * Set once when the class loads, so every request in the process shares it.
     */
    private static final String BOUNDARY = "----TeldevioFormBoundary" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    private final List<FileBean> files;
    private final ResponseListener<String> listener;

    public PostUploadRequest(String url, List<FileBean> files, ResponseListener<String> listener) {
        // The listener also serves as the error listener, since ResponseListener extends
        // Response.ErrorListener.
        super(Method.POST, url, listener);
        this.files = files;
        this.listener = listener;
        // a firmware image takes a while; sending it twice would do harm
        setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (FileBean file : files) {
                // Each part is the dashed boundary, its Content-Disposition and Content-Type
                // lines, a blank line, the bytes and a CRLF. A null value gives an empty part. The
                // closing boundary carries two extra trailing dashes.
                String head = "--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + file.getParamName()
                        + "\"; filename=\"" + file.getFileName() + "\"" + LINE_END
                        + "Content-Type: " + file.getMime() + LINE_END
                        + LINE_END;
                bos.write(head.getBytes("UTF-8"));
                byte[] value = file.getValue();
                if (value != null) {
                    bos.write(value);
                }
                bos.write(LINE_END.getBytes("UTF-8"));
            }
            bos.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // Uses the charset from the Content-Type header, which Volley defaults to ISO-8859-1.
            // An unsupported charset name falls back to the platform charset.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
