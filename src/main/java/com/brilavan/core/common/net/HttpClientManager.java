/*
 * Holds one shared OkHttpClient and wraps it in blocking and callback-based GET and POST helpers
 * that all return or deliver an HttpResponse filled with the status code, message and body. GET
 * helpers first turn a parameter map into a query string with getParam. POST helpers build a
 * RequestBody from a JSON, plain-text, byte or form payload and then hand it to one of three core
 * senders. Async calls carry a tag, so cancleRequestByTag can later drop them. Callers must obtain
 * the instance through getInstance, because the constructor is private.
 */
package com.brilavan.core.common.net;

import android.net.Uri;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;

import java.io.IOException;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientManager {
    /**
     * Used as the log tag for every request, response and failure message below.
     */
    private static String TAG = HttpClientManager.class.getSimpleName();
    /**
     * The single client that every request goes through, so connection pooling and the dispatcher
     * queues are shared across all callers.
     */
    private OkHttpClient okHttpClient;
    private static volatile HttpClientManager mInstance;
    private HttpOptions httpOptions;

    /**
     * Status code put into the HttpResponse when an async request fails with an IOException; the
     * sync methods never set it.
     */
    public static int REQUEST_ERROR = -1;

    /**
     * Timeouts come from HttpOptions and are read as seconds. Proxy.NO_PROXY makes requests go
     * direct even when a system proxy is set.
     */
    private HttpClientManager() {
        try {
            httpOptions = new HttpOptions();
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(httpOptions.connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(httpOptions.readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(httpOptions.writeTimeout, TimeUnit.SECONDS)
                    .proxy(Proxy.NO_PROXY)
                    .build();
        } catch (Exception e) {}
    }

    /**
     * The first null check skips the lock once the instance exists; the second one, inside the
     * lock, stops two threads that both saw null from each building a client.
     */
    public static HttpClientManager getInstance() {
        if (mInstance == null) {
            lock.lock();
            try {
                if (mInstance == null) {
                    mInstance = new HttpClientManager();
                }
            } finally {
                lock.unlock();
            }
        }
        return mInstance;
    }

    /**
     * Static, and initialized when the class loads, so it already exists on the first getInstance
     * call.
     */
    private static ReentrantLock lock = new ReentrantLock();


    private String getParam(String url,Map<String, String> params) {
        if(params == null){
            return url;
        }
        StringBuilder stringBuilder = new StringBuilder(url);
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // "?" is added only before the first pair, and only when the URL has none yet; every
            // other pair is joined with "&". Keys and values are percent-encoded as UTF-8.
            if(isFirst && !url.contains("?")){
                stringBuilder.append("?");
                stringBuilder.append(Uri.encode(entry.getKey()));
                stringBuilder.append("=");
                stringBuilder.append(Uri.encode(entry.getValue()));
                isFirst = false;
            }else{
                stringBuilder.append("&");
                stringBuilder.append(Uri.encode(entry.getKey()));
                stringBuilder.append("=");
                stringBuilder.append(Uri.encode(entry.getValue()));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Matches the tag by equals against each request's tag, and returns at once when the tag is
     * null or empty.
     */
    public void cancleRequestByTag(String tag){
        if(TextUtils.isEmpty(tag)){
            return;
        }
        for (Call call : okHttpClient.dispatcher()
                .runningCalls()
                ) {
            if (tag.equals(call.request()
                    .tag())) {
                call.cancel();
                LogUtil.i(TAG, "cancleRequestByTag runningCalls" + tag);
            }
        }

        // Queued calls are checked as well, so requests still waiting for a free dispatcher slot
        // are cancelled before they start.
        for (Call call : okHttpClient.dispatcher()
                .queuedCalls()
                ) {
            if (tag.equals(call.request()
                    .tag())) {
                call.cancel();
                LogUtil.i(TAG, "cancleRequestByTag queuedCalls" + tag);
            }
        }
    }

    //异步get请求
    public void getByteDataAsync(String url,Map<String, String> params, final HttpClient.HttpCallback httpCallback,String tag) {
        // The callback runs on an OkHttp dispatcher thread, not on the caller's thread. The body
        // is read as raw bytes into setByteBody.
        try {
            Request request = new Request.Builder().url(getParam(url,params))
                    .tag(tag)
                    .get()
                    .build();
            // Created before enqueue and filled in only inside whichever callback fires, so each
            // request gets its own response object.
            final HttpResponse httpResponse = new HttpResponse();
            okHttpClient.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtil.i(TAG, "getDataAsync fail :" + e.toString());
                            // With a null callback the request is still sent, but its result is
                            // dropped.
                            if (httpCallback != null) {
                                httpResponse.setCode(REQUEST_ERROR);
                                httpResponse.setMessage(e.getMessage());
                                httpCallback.onRequestFinish(httpResponse);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                                throws IOException {
                            LogUtil.i(TAG, "getDataAsync success :" + response.toString());
                            if (httpCallback != null) {
                                httpResponse.setCode(response.code());
                                httpResponse.setMessage(response.message());
                                // The body is read here, on the callback thread, so the caller
                                // receives it already in memory.
                                httpResponse.setByteBody(response.body().bytes());
                                httpCallback.onRequestFinish(httpResponse);
                            }
                            response.close();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HttpResponse getByteDataByUrlsync(String url) {
		return getByteDatasync(url,null);
    }

	/**
	 * Blocks the calling thread until the response arrives. If execute or reading the body throws,
	 * the exception is printed and the partly filled HttpResponse is still returned, so callers
	 * must check its code.
	 */
	public HttpResponse getByteDatasync(String url,Map<String, String> params) {
		Request request = new Request.Builder().url(getParam(url,params))
				.get()
				.build();
			HttpResponse httpResponse = new HttpResponse();
		try {
			Response response = okHttpClient.newCall(request).execute();
			httpResponse.setCode(response.code());
			httpResponse.setMessage(response.message());
			httpResponse.setByteBody(response.body().bytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResponse;
	}

    /**
     * Same flow as getByteDataAsync, except that the body is decoded to a String with setBody
     * instead of being kept as bytes.
     */
    public void getDataAsync(String url,Map<String, String> params, final HttpClient.HttpCallback httpCallback,String tag) {
        try {
            Request request = new Request.Builder().url(getParam(url,params))
                    .tag(tag)
                    .get()
                    .build();
            final HttpResponse httpResponse = new HttpResponse();
            okHttpClient.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtil.i(TAG, "getDataAsync fail :" + e.toString());
                            if (httpCallback != null) {
                                httpResponse.setCode(REQUEST_ERROR);
                                httpResponse.setMessage(e.getMessage());
                                httpCallback.onRequestFinish(httpResponse);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                                throws IOException {
                            LogUtil.i(TAG, "getDataAsync success :" + response.toString());
                            if (httpCallback != null) {
                                httpResponse.setCode(response.code());
                                httpResponse.setMessage(response.message());
                                httpResponse.setBody(response.body().string());
                                httpCallback.onRequestFinish(httpResponse);
                            }
                            response.close();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public HttpResponse getDataByUrlsync(String url) {
		return getDatasync(url,null);
    }

	/**
	 * String version of getByteDatasync, with the same blocking behaviour and the same return of a
	 * partial response on exception.
	 */
	public HttpResponse getDatasync(String url,Map<String, String> params) {
		Request request = new Request.Builder().url(getParam(url,params))
				.get()
				.build();
			HttpResponse httpResponse = new HttpResponse();
		try {
			Response response = okHttpClient.newCall(request).execute();
			httpResponse.setCode(response.code());
			httpResponse.setMessage(response.message());
			httpResponse.setBody(response.body().string());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpResponse;
	}


    /**
     * The shared blocking POST sender for byte results, used by postByteDataSync(String, byte[]).
     * It does not tag the request, and on exception it logs the message and returns whatever
     * fields were already set.
     */
    public HttpResponse postByteDataSync(String url, RequestBody requestBody){
        LogUtil.i(TAG, "url: " + url + "RequestBody : " + requestBody.toString() );
        Request request = new Request.Builder().url(url)
                .post(requestBody)
                .build();
        HttpResponse httpResponse = new HttpResponse();
        try {
            Response response = okHttpClient.newCall(request).execute();
            httpResponse.setCode(response.code());
            httpResponse.setMessage(response.message());
            httpResponse.setByteBody(response.body()
                    .bytes());
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return httpResponse;
    }


    /**
     * The shared blocking POST sender for string results, which every public postDataSync overload
     * and postJsonDataSync end in.
     */
    public HttpResponse postDataSync(String url, RequestBody requestBody) {
        LogUtil.i(TAG, "url: " + url + "RequestBody : " + requestBody.toString() );
        Request request = new Request.Builder().url(url)
                .post(requestBody)
                .build();
        HttpResponse httpResponse = new HttpResponse();
        try {
            Response response = okHttpClient.newCall(request).execute();
            httpResponse.setCode(response.code());
            httpResponse.setMessage(response.message());
            httpResponse.setBody(response.body().string());
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }
        return httpResponse;
    }


    public void postJsonDataAsync(String url, String requestBody, final HttpClient.HttpCallback httpCallback,String tag) {
        // Builds the body with the JSON content type in UTF-8 and then hands it to the private
        // async sender.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody);
        postDataAsync( url,  body,  httpCallback,tag);
    }

    public HttpResponse postJsonDataSync(String url, String requestBody) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody);
        return postDataSync(url, body);
    }

    public HttpResponse postByteDataSync(String url, byte[] requestBody) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), requestBody);
        return postByteDataSync(url, body);

    }

    /**
     * The single async POST path; the public string overloads only choose the content type before
     * calling it. Exceptions thrown while building the request are swallowed, so in that case the
     * callback is never invoked.
     */
    private void postDataAsync(String url, RequestBody requestBody, final HttpClient.HttpCallback httpCallback,String tag) {
        LogUtil.i(TAG, "url: " + url + "RequestBody : " + requestBody.toString() );
        try {
            Request request = new Request.Builder().url(url)
                    .post(requestBody)
                    .tag(tag)
                    .build();
            final HttpResponse httpResponse = new HttpResponse();
            okHttpClient.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtil.i(TAG, "postDataAsync fail :" + e.toString());
                            if (httpCallback != null) {
                                httpResponse.setCode(REQUEST_ERROR);
                                httpResponse.setMessage(e.getMessage());
                                httpCallback.onRequestFinish(httpResponse);
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                                throws IOException {
                            LogUtil.i(TAG, "postDataAsync success :" + response.toString());
                            if (httpCallback != null) {
                                httpResponse.setCode(response.code());
                                httpResponse.setMessage(response.message());
                                httpResponse.setBody(response.body().string());
                                httpCallback.onRequestFinish(httpResponse);
                            }
                            response.close();
                        }
                    });

        } catch (Exception e) {}
    }

    /**
     * Sends the string as plain UTF-8 text; JSON payloads should use postJsonDataAsync so that the
     * content type matches.
     */
    public void postDataAsync(String url, String requestBody, final HttpClient.HttpCallback httpCallback,String tag) {
        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), requestBody);
        postDataAsync( url,  body,  httpCallback,tag);
    }



    public HttpResponse postDataSync(String url, String requestBody) {
        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), requestBody);
        return postDataSync(url, body);
    }

    /**
     * Sends the map as a form-encoded body through FormBody. A null map becomes an empty form.
     * Entries with an empty key or value are skipped, so {a=1, b=""} sends only a=1.
     */
    public HttpResponse postDataSync(String url, Map<String, String> paramsMap) {
        //添加请求参数
        if (null == paramsMap){
            paramsMap = new HashMap<>();
        }
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                formBodyBuilder.add(key, value);
            }
        }
        return postDataSync(url, formBodyBuilder.build());
    }

    /**
     * Same octet-stream body as postByteDataSync(String, byte[]), but the reply is decoded to a
     * String instead of being kept as bytes.
     */
    public HttpResponse postDataSync(String url, byte[] requestBody) {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), requestBody);
        return postDataSync(url, body);
    }

}
