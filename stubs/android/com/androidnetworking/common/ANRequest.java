// Stand-in for an outside networking library that no registry serves, written from its callers.
// A request is handed to OkHttp asynchronously; its reply is delivered on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final String RESPONSE_ERROR = "responseFromServerError";
    private static final String CONNECTION_ERROR = "connectionError";

    private static OkHttpClient sharedClient;

    private final String url;
    private final String contentType;
    private final byte[] body;
    private final Object tag;
    private final OkHttpClient client;

    private ANRequest(PostRequestBuilder builder) {
        this.url = builder.url;
        this.contentType = builder.contentType;
        this.body = builder.body;
        this.tag = builder.tag;
        this.client = builder.okHttpClient;
    }

    private static synchronized OkHttpClient defaultClient() {
        if (sharedClient == null) {
            sharedClient = new OkHttpClient();
        }
        return sharedClient;
    }

    public void getAsString(final StringRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Request request;
        try {
            MediaType mediaType = contentType == null ? null : MediaType.parse(contentType);
            RequestBody requestBody = RequestBody.create(body == null ? new byte[0] : body, mediaType);
            Request.Builder requestBuilder = new Request.Builder().url(url).post(requestBody);
            if (tag != null) {
                requestBuilder.tag(tag);
            }
            request = requestBuilder.build();
        } catch (final IllegalArgumentException e) {
            deliverError(mainHandler, listener, new ANError(0, null, CONNECTION_ERROR, e));
            return;
        }
        OkHttpClient httpClient = client != null ? client : defaultClient();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(mainHandler, listener, new ANError(0, null, CONNECTION_ERROR, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String text;
                try {
                    ResponseBody responseBody = response.body();
                    text = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverError(mainHandler, listener, new ANError(0, null, CONNECTION_ERROR, e));
                    return;
                } finally {
                    response.close();
                }
                if (code >= 200 && code < 300) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(text);
                        }
                    });
                } else {
                    deliverError(mainHandler, listener, new ANError(code, text, RESPONSE_ERROR, null));
                }
            }
        });
    }

    private static void deliverError(Handler handler, final StringRequestListener listener, final ANError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public static class PostRequestBuilder {

        private final String url;
        private String contentType;
        private byte[] body;
        private Object tag;
        /**
         * Stored but never read, so requests run in OkHttp's own order; the library uses priority
         * to order its request queue.
         */
        private Priority priority = Priority.MEDIUM;
        private OkHttpClient okHttpClient;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] bytes) {
            this.body = bytes;
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public PostRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public PostRequestBuilder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
