/*
 * Reads the current version code from the server with a blocking Retrofit call, so
 * getCurrentVersion must run off the main thread. The base query parameters are the only request
 * data. 0 is returned whenever the request throws, is rejected, or has no result, so callers must
 * treat 0 as unknown.
 */
package com.melmevel.api;

import android.content.Context;
import android.util.Log;

import com.melmevel.model.Version;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class VersionProvider extends RetrofitApi {
    private final static String TAG = "VersionProvider";


    private IVersionProvider mVersionProvider;

    public VersionProvider() {
        super();
        changeApiBaseUrl(API_URL);
        mVersionProvider = RetrofitApi.getInstance().create(IVersionProvider.class);
    }

    /**
     * Builds the service from a new context-bound RetrofitApi rather than from the shared
     * instance.
     */
    public VersionProvider(Context context) {
        super(context);
        changeApiBaseUrl(API_URL);
        mVersionProvider = new RetrofitApi(context).create(IVersionProvider.class);
    }

    public int getCurrentVersion() {
        try {
            Map<String, String> params = createBaseQueryParams();
            Call<ResponseObject<Version>> versionCall = mVersionProvider.getCurrentVersion(params);
            Response<ResponseObject<Version>> versionResponse = null;

            versionResponse = versionCall.execute();
            if (versionResponse.isSuccessful()) {
                try {
                    // Body and result are both checked before versionCode is read, so a success
                    // with no result falls through to 0.
                    if (versionResponse != null && versionResponse.body() != null && versionResponse.body().result != null) {
                        ResponseObject<Version> version = versionResponse.body();


                        if (version != null) {
                            Log.d(TAG, "[GET] version");

                            return version.result.versionCode;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
            }
            else {
                if (versionResponse != null && versionResponse.errorBody() != null)
                    Log.d(TAG, versionResponse.errorBody().toString());
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Reached on any error or missing data.
        return 0;
    }
}
