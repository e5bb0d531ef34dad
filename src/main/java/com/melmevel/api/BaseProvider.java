/*
 * Downloads an HTML page for a channel id through an IBaseProvider Retrofit service and returns it
 * as a String. Each constructor calls changeApiBaseUrl(API_URL) before creating the service, so
 * the field is ready before getHtml runs. The Context constructor builds the service from a new
 * RetrofitApi(context) instead of getInstance(). getHtml runs the call synchronously and turns
 * every failure into a null result.
 */
package com.melmevel.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class BaseProvider extends RetrofitApi{

    private static final String TAG = "BaseProvider";

    private IBaseProvider mBaseProvider;

    public BaseProvider(){

        changeApiBaseUrl(API_URL);

        mBaseProvider = (IBaseProvider) getInstance().create(IBaseProvider.class);

    }

    public BaseProvider(Context context){
        super(context);

        changeApiBaseUrl(API_URL);
        mBaseProvider = (IBaseProvider) new RetrofitApi(context).create(IBaseProvider.class);
    }

    /**
     * Get html page
     * @param chid (string)
     * @return html
     */
    public String getHtml(String chid) {
        try {
            Map<String, String> queries = new HashMap<>();
            // Every request carries the query render=true alongside chid.
            queries.put("render", "true");

            Call<ResponseBody> call = mBaseProvider.getHtml(chid, queries);
            // execute() is synchronous, so getHtml blocks its caller until the response arrives or
            // an exception is thrown; the outer catch turns that exception into null.
            Response<ResponseBody> response = call.execute();

            if (response.isSuccessful()) {
                try {
                    String html = null;

                    if (response.body() != null && response.body() != null) {
                        ResponseBody t = response.body();
                        if (t != null) {
                            // string() reads the whole body into memory as one String.
                            html = t.string();
                            return html;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                } finally {
                    // Runs whether reading succeeded or threw, so the body is closed on every path
                    // that reached a successful status.
                    if(response.body()!=null)
                        response.body().close();
                }
            } else {
                if (response != null && response.errorBody() != null) {
                    Log.d(TAG, response.errorBody().toString());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
