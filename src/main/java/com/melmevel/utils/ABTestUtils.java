package com.melmevel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmevel.EumakhApplication;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public class ABTestUtils {

    /**
     * Get AB test variation name by its key
     *
     * @param key The key of a variant
     * @return Name of variant that user had previously got, or null if not found
     */
    public static String getVariationByKey(String key) {
        SharedPreferences preferences = EumakhApplication.getAppSharedPreferences();
        return preferences.getString(key, null);
    }

    /**
     * Get AB test variation name by its key id (a string resource)
     *
     * @param keyId The string resource id of the key of a variant
     * @return Name of variant that user had previously got, or null if not found
     */
    public static String getVariationByKey(int keyId) {
        Context context = EumakhApplication.getContext();
        String key = context.getResources().getString(keyId);
        return getVariationByKey(key);
    }

    /**
     * Get AB test variation name by creating a dynamic  key and equal probability
     *
     * @param key        The key of this variation, arbitrary value
     * @param variations Array of variation name
     * @return Name of variation, which is randomly chosen
     */
    public static String getVariation(String key, String[] variations) {

        SharedPreferences preferences = EumakhApplication.getAppSharedPreferences();
        String selectedVariation = preferences.getString(key, null);

        if (selectedVariation == null || !Arrays.asList(variations).contains(selectedVariation)) { //new user or removed variation
            int index = new Random().nextInt(variations.length);
            selectedVariation = variations[index];
            updateVariationBykey(key, selectedVariation);
        }

        return selectedVariation;
    }

    public static String getVariation(String key, String[] variations, float[] probability) { //probability must have exactly equal size to variations
        SharedPreferences preferences = EumakhApplication.getAppSharedPreferences();
        String selectedVariation = preferences.getString(key, null);

        if (selectedVariation == null || !Arrays.asList(variations).contains(selectedVariation)) { //new user or removed variation

            HashMap<Integer, Float> spec = new HashMap<Integer, Float>();

            //create a map with different probability
            for (int i = 0; i < variations.length; i++) {
                spec.put(i, probability[i]);
            }

            int index = getRand(spec);
            selectedVariation = variations[index];
            updateVariationBykey(key, selectedVariation);
        }

        return selectedVariation;
    }

    /**
     * Get AB test variation name by resource ID created.
     *
     * @param keyId        The key of this variation, arbitrary value, as defined from resource
     * @param variationsId The array of defined variations
     * @param probability  The different probability for each variation
     * @return Name of variation, which is randomly chosen
     */
    public static String getVariation(int keyId, int variationsId, float[] probability) {
        Context context = EumakhApplication.getContext();
        String key = context.getResources().getString(keyId);
        String[] variations = context.getResources().getStringArray(variationsId);
        return getVariation(key, variations, probability);
    }

    /**
     * Get AB test variation name by resource ID created.
     *
     * @param keyId        The key of this variation, arbitrary value, as defined from resource
     * @param variationsId The array of defined variations
     * @return Name of variation, which is randomly chosen
     */
    public static String getVariation(int keyId, int variationsId) {
        Context context = EumakhApplication.getContext();
        String key = context.getResources().getString(keyId);
        String[] variations = context.getResources().getStringArray(variationsId);
        return getVariation(key, variations);
    }

    /**
     * Update name of variation associated to each key
     */
    public static void updateVariationBykey(String key, String variation) {
        SharedPreferences preferences = EumakhApplication.getAppSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, variation);
        editor.commit();
    }

    /**
     * Check if debug mode
     */
    public static boolean isDebug(Context context) {
        String pName = context.getPackageName();
        if (pName != null && pName.contains(".debug")) {
            return true;
        }
        return false;
    }

    /**
     * Get a random number with unequal probability
     */
    private static int getRand(HashMap<Integer, Float> spec) {
        int ret = 1;
        float sum = 0;
        float rand = (new Random()).nextFloat();
        for (int i : spec.keySet()) {
            sum += spec.get(i);
            if (rand <= sum) {
                ret = i;
                break;
            }
        }
        return ret;
    }
}
