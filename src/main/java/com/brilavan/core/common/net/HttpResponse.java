/*
 * What one HTTP call gave: status code and message, and the body as text or as bytes.
 */
package com.brilavan.core.common.net;

public class HttpResponse {
    private int code;
    private String message;
    private String body;
    /**
     * The byte calls are read through getByteBody and the text calls through getBody, as
     * HttpClientManagerTest does.
     */
    private byte[] byteBody;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getByteBody() {
        return byteBody;
    }

    public void setByteBody(byte[] byteBody) {
        this.byteBody = byteBody;
    }

    @Override
    public String toString() {
        // Leaves out both bodies, so logging a response prints only its status, however large the
        // body is.
        return "HttpResponse{code=" + code + ", message=" + message + "}";
    }
}
