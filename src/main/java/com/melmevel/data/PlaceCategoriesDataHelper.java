/*
 * Keeps a list of place categories in memory and as a JSON string in SharedPreferences.
 * `initialize` fetches the list for the current content language on a background task and hands it
 * to `savePlaceCategories`. `getPlaceCategories` returns the in-memory list, or decodes the stored
 * JSON when that list is null. Both methods are synchronized on the shared instance, so a save
 * arriving from the worker thread does not interleave with a read.
 */
package com.melmevel.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmevel.EumakhApplication;
import com.melmevel.api.PlacesProvider;
import com.melmevel.model.PlaceCategory;
import com.melmevel.threading.ThreadPoolManager;
import com.melmevel.utils.SettingsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PlaceCategoriesDataHelper {

    private static final String PREF_PLACE_CATEGORIES = "place_categories";
    /**
     * Created on the first `getInstance` call, using the application context.
     */
    private static PlaceCategoriesDataHelper instance;
    private Context context;
    private List<PlaceCategory> mPlaceCategories;
    private SharedPreferences mSharedPreferences;

    public static PlaceCategoriesDataHelper getInstance() {
        if (instance == null) {
            instance = new PlaceCategoriesDataHelper(EumakhApplication.getContext());
        }
        return instance;
    }

    public PlaceCategoriesDataHelper(Context context){
        this.context = context;
        mSharedPreferences = EumakhApplication.getAppSharedPreferences();
    }

    /**
     * Returns at once; the categories arrive later through `savePlaceCategories` on the worker
     * thread.
     */
    public void initialize() {

        Runnable apiRequest = new Runnable() {
            @Override
            public void run() {
                try {
                    String lang = SettingsUtils.getInstance(context).getCurrentContentLanguage();
                    PlacesProvider provider = new PlacesProvider();
                    List<PlaceCategory> categories = provider.getPlaceCategories(lang);
                    savePlaceCategories(categories);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.startApiRequestTask(apiRequest);
    }

    public synchronized void savePlaceCategories(List<PlaceCategory> placeCategories) {
        // Passing null only clears the in-memory list and skips the write, so the next
        // `getPlaceCategories` reloads the last stored JSON.
        mPlaceCategories = placeCategories;
        if (mPlaceCategories != null) {
            Gson gson = new Gson();
            String jsonList = gson.toJson(mPlaceCategories);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(PREF_PLACE_CATEGORIES, jsonList);
            // `apply` writes asynchronously; the in-memory list is already updated for readers.
            editor.apply();
        }
    }

    public synchronized List<PlaceCategory> getPlaceCategories() {
        if(mPlaceCategories == null) {
            Gson gson = new Gson();
            // With no stored key the JSON is null, Gson returns null, and the method tries again
            // on the next call.
            String json = mSharedPreferences.getString(PREF_PLACE_CATEGORIES, null);
            // The anonymous `TypeToken` subclass keeps the generic element type, so Gson builds
            // `PlaceCategory` objects.
            Type type = new TypeToken<List<PlaceCategory>>(){}.getType();
            mPlaceCategories = gson.fromJson(json, type);
        }
        return mPlaceCategories;
    }
}
