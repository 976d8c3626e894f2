/*
 * Builds a multipart/form-data body by hand for Volley. getBody writes each getParams() entry as a
 * text part, then each getByteData() entry as a file part, then the closing boundary, all
 * separated by the per-request boundary that getBodyContentType advertises. Subclasses supply the
 * parts by overriding those two methods, and the response is handed unparsed to the listener.
 */
package com.wellabex.afg.rose_pay.Class;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data request: text parts from getParams(), file parts from getByteData(); the
 * listener gets the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * A random UUID per request makes a clash with the part data unlikely; the header and the body
     * must use this same value.
     */
    private final String boundary = "rose_pay-" + UUID.randomUUID();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** File parts by form field name; none by default. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Each part starts with "--" plus the boundary and uses CRLF line ends; the
                    // blank line ends the part headers.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> e : files.entrySet()) {
                    DataPart part = e.getValue();
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n");
                    // Raw file bytes go in unencoded, followed by CRLF before the next boundary.
                    body.write(part.content, 0, part.content.length);
                    write(body, "\r\n");
                }
            }
            // The trailing "--" marks the last boundary; without it the body is not a complete
            // multipart message.
            write(body, "--" + boundary + "--\r\n");
        } catch (UnsupportedEncodingException e) {
            // getBody may only throw AuthFailureError, so an unsupported encoding is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        return body.toByteArray();
    }

    private void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        // Headers and text values are encoded with Volley's params encoding, UTF-8 unless
        // overridden.
        byte[] bytes = text.getBytes(getParamsEncoding());
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // No parsing: the whole NetworkResponse is the result, with cache headers taken from the
        // response.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** One file part: its file name, its bytes and its MIME type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
