/*
 * Requests the categories list from an ICategoriesProvider Retrofit service and hands back the
 * parsed ResponseObject unchanged. The constructor calls changeApiBaseUrl(API_URL) before creating
 * the service from getInstance(). getCategories then makes one blocking call each time it is
 * invoked.
 */
package com.melmevel.api;

import android.util.Log;

import com.melmevel.model.CategoriesList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches the categories list
 */
public class CategoriesProvider extends RetrofitApi{

    private static final String TAG = "CategoriesProvider";

    public String[] mCategory;
    public String[] mCategoryName;
    public String[] mImageUrl;

    /**
     * Service proxy built once in the constructor; getCategories uses it for every request.
     */
    private ICategoriesProvider mCategoriesProvider;

    public CategoriesProvider(){

        changeApiBaseUrl(API_URL);

        mCategoriesProvider = (ICategoriesProvider) getInstance().create(ICategoriesProvider.class);

    }

    /**
     * Get the Categories list
     * @param fmt (string)
     * @return ResponseObject<List<CategoriesList>>
     */
    public ResponseObject<List<CategoriesList>> getCategories(String fmt){

        try {

            // fmt is passed straight to the service call; this class neither checks nor changes
            // it.
            Call<ResponseObject<List<CategoriesList>>> categories = mCategoriesProvider.getCategories(fmt);
            Response<ResponseObject<List<CategoriesList>>> response = categories.execute();

            // isSuccessful() means a 2xx status. Any other status skips the body and only logs the
            // error body, which leads to the null return.
            if (response.isSuccessful()){
                try {
                    ResponseObject<List<CategoriesList>> list = null;

                    if (response.body() != null && response.body() != null) {
                        ResponseObject<List<CategoriesList>> t = response.body();
                        if (t != null) {
                            list = t;
                            return list;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
            }
            else {
                if (response != null && response.errorBody() != null) {
                    Log.d(TAG, response.errorBody().toString());
                }
            }

        }
        catch (Exception e) {
        e.printStackTrace();
        }

            // Null covers a failed status, an empty body and any exception, so callers cannot tell
            // these cases apart.
            return null;
    }

}
