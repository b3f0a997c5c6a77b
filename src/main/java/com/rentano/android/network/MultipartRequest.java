/*
 * Builds a multipart/form-data body for Volley. getBody writes one part for each text field from
 * getParams and one part for each file from getFileParts, all split by one boundary that
 * getBodyContentType also announces. Headers are ApiJsonRequest's session headers, and errors go
 * through the same hand-off before they reach the error listener.
 */
package com.rentano.android.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Volley multipart/form-data request with the session headers. Subclasses give the text fields in
 * getParams() and the files in getFileParts() (key = form field name, one part per file). The
 * listener receives the raw NetworkResponse.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * Set once when the class loads, so every request uses this value; the body and the
     * Content-Type header must carry the same one for the server to find the parts.
     */
    private static final String BOUNDARY = "rentano-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    /** One file of a multipart body. */
    public static class MultipartPart {
        String fileName;
        byte[] content;
        /**
         * type becomes the part's Content-Type line, for example image/jpeg; content is written
         * byte for byte.
         */
        String type;

        public MultipartPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** Files to send, by form field name. */
    protected Map<String, ArrayList<MultipartPart>> getFileParts() {
        // Without an override there are no file parts, and getBody writes only the text fields and
        // the closing line.
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        // No content-type is set here, because Volley takes it from getBodyContentType, which
        // carries the boundary.
        return ApiJsonRequest.sessionHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            Map<String, ArrayList<MultipartPart>> files = getFileParts();
            if (files != null) {
                for (Map.Entry<String, ArrayList<MultipartPart>> file : files.entrySet()) {
                    for (MultipartPart part : file.getValue()) {
                        // For field avatar and file a.jpg this writes --boundary, then
                        // Content-Disposition: form-data; name="avatar"; filename="a.jpg", then
                        // Content-Type: image/jpeg, a blank line, the bytes and a CRLF.
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                                + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type
                                + "\r\n\r\n").getBytes("UTF-8"));
                        out.write(part.content);
                        out.write("\r\n".getBytes("UTF-8"));
                    }
                }
            }
            // The closing boundary ends in two dashes; it tells the server that the last part is
            // complete.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException | com.android.volley.AuthFailureError e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw response is passed on unparsed, so the listener reads the status and the body
        // itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        ApiJsonRequest.handOff(error);
        super.deliverError(error);
    }
}
