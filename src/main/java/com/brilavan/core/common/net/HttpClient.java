package com.brilavan.core.common.net;

public class HttpClient {
    /**
     * Receives the finished response of an async request, on the dispatcher's thread.
     */
    public interface HttpCallback {
        void onRequestFinish(HttpResponse response);
    }
}
