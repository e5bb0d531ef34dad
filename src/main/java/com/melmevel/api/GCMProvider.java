/*
 * Sends form parameters to the register path of a separate GCM endpoint through Retrofit. Each
 * constructor moves the inherited base URL to GCM_URL and then creates the IGCMProvider proxy from
 * getInstance(). postGCM runs the call synchronously and throws on failure.
 */
package com.melmevel.api;

import android.content.Context;
import android.util.Log;

import com.melmevel.EumakhApplication;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class GCMProvider extends RetrofitApi {

    private static final String TAG = "GCMProvider";
    /**
     * Read once when the class loads.
     */
    public static final String GCM_URL = EumakhApplication.getGcmEndpoint();
    private IGCMProvider mGCMProvider;

    public GCMProvider() {
        super();
        changeApiBaseUrl(GCM_URL);
        mGCMProvider = getInstance().create(IGCMProvider.class);
    }

    public GCMProvider(Context context) {
        super(context);
        changeApiBaseUrl(GCM_URL);
        mGCMProvider = getInstance().create(IGCMProvider.class);
    }

    /**
     * Runs synchronously through execute(). A failed post throws, so the caller can retry.
     */
    public void postGCM(Map<String, String> params) throws IOException {
        // Label used in the debug log and in the failure message.
        final String method = "[POST] GCM";
        try {
            Call<ResponseBody> call = mGCMProvider.postGCM(params);
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    if (response != null && response.body() != null) {
                        ResponseBody resBody = response.body();
                        if(resBody != null) {
                            Log.d(TAG, method);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                } finally {
                    // Closes the body on the success path, even when logging throws.
                    if (response.body() != null)
                        response.body().close();
                }
            } else {
                if (response != null &&response.errorBody() != null) {
                    Log.d(TAG, response.errorBody().toString());
                }
                // A non-success status becomes an IOException carrying the code, which the outer
                // catch prints and rethrows.
                throw new IOException(method + " failed: " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
