/*
 * Stand-in for the Fast Android Networking library (see AndroidNetworking): builds a GET or POST request,
 * sends it with OkHttp on its own threads and calls the listener on the main looper. A failed connection,
 * an HTTP error status or a body that is not JSON reaches onError with a detail that says which.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Builder builder;

    private ANRequest(Builder builder) {
        this.builder = builder;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        Request request;
        try {
            Request.Builder requestBuilder = new Request.Builder().url(builder.url);
            if (builder.post) {
                String body = builder.body == null ? "" : builder.body;
                requestBuilder.post(RequestBody.create(MediaType.parse(builder.contentType), body));
            }
            request = requestBuilder.build();
        } catch (IllegalArgumentException e) {
            deliverError(listener, new ANError("Bad request: " + e.getMessage(), e));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, new ANError("Connection failed: " + e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        deliverError(listener, new ANError("Server error: HTTP " + response.code(), null));
                        return;
                    }
                    final JSONObject json = new JSONObject(text);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(json);
                        }
                    });
                } catch (IOException e) {
                    deliverError(listener, new ANError("Connection failed: " + e.getMessage(), e));
                } catch (JSONException e) {
                    deliverError(listener, new ANError("Response is not JSON: " + e.getMessage(), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverError(final JSONObjectRequestListener listener, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public static class Builder {
        private final String url;
        private final boolean post;
        private String contentType = "text/plain; charset=utf-8";
        private String body;

        public Builder(String url, boolean post) {
            this.url = url;
            this.post = post;
        }

        public Builder setTag(Object tag) {
            return this;
        }

        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder addStringBody(String body) {
            this.body = body;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
