/*
 * Wraps one shared OkHttp client for JSON GET and form POST requests, and uses a plain
 * HttpURLConnection to look up redirect targets. A static block sets the client's timeouts and
 * adds an interceptor that re-sends a failed request up to three more times, so one call can reach
 * the server four times. get turns a failure into null, while post throws, so callers must handle
 * the two differently.
 */
package com.melmevel.api;

import android.util.Log;


import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSource;
import okio.Timeout;

import org.json.JSONException;
import org.json.JSONObject;

public class EumakhHttp {

    private static final String TAG = "EumakhHttp";
    public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Static initialisers run in the order they appear, so the block below configures this builder
     * before okHttpClient is built from it.
     */
    private static final OkHttpClient.Builder mHttpClientBuilder = new OkHttpClient.Builder();
    /**
     * Each unsuccessful response is closed before the request is sent again. After the first try
     * and three retries, the last response is returned even if it still failed.
     */
    static Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            int tryCount = 0;
            while (!response.isSuccessful() && tryCount < 3) {

                // retry the request, once the failed answer is closed
                response.close();
                response = chain.proceed(request);
                tryCount++;
            }

            // pass the last response on
            return response;
        }
    };
    static {

        mHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        mHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        mHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        // This covers connection-level failures, apart from the status-based retries done by the
        // interceptor.
        mHttpClientBuilder.retryOnConnectionFailure(true);

        mHttpClientBuilder.interceptors().add(interceptor);

    }

    private static OkHttpClient okHttpClient = mHttpClientBuilder.build();
    // Returns JSON result from URL.
    public static JSONObject get(URL url) throws IOException {
        JSONObject jsonResult = null;
        try {
            String urlString = url.toString();
            Request request = new Request.Builder()
                    .url(urlString)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            if (response != null && response.isSuccessful()) {
                BufferedSource source = response.body().source();
                Timeout timeout = source.timeout();
                // Puts an overall limit of 20 seconds on reading the body.
                timeout.deadline(20, TimeUnit.SECONDS);
                String res = response.body().string();
                jsonResult = new JSONObject(res);
            }
            else {
                if (response != null) response.close();
                Log.e(TAG, "An error occurred, try again in a while");

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "An error occurred, try again in a while");

        }
        return jsonResult;
    }

    /**
     * The body is sent unchanged with the form content type, so the caller must encode it.
     */
    public static JSONObject post(String url, String body) throws IOException, JSONException {
        RequestBody requestBody = RequestBody.create(FORM_URLENCODED, body);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Response response = okHttpClient.newCall(request).execute();

        if (response != null && response.isSuccessful()) {
            return new JSONObject(response.body().string());
        } else {
            if (response != null) response.close();
            throw new IOException("Unexpected code " + response);
        }
    }


    /**
     * Returns the Location header of the first response without following it, or null when that
     * response has no such header.
     */
    public static String getUrlFromShortUrl(String sURL) throws IOException {
        URL mUrl = new URL(sURL);
        HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl.openConnection();
        httpURLConnection.setInstanceFollowRedirects(false);
        String fullUrl = httpURLConnection.getHeaderField("Location");
        httpURLConnection.disconnect();
        return fullUrl;
    }


};
