/*
 * Fetches section data for the user with blocking Retrofit calls, so neither method may run on the
 * main thread. getUserSection returns the server's SectionMetas unchanged, and getCustomSections
 * turns the Sections result into a list of FeedSection objects. Both start from the base query
 * parameters, then add the app id and an optional lowercased state code. Failures are logged and
 * swallowed: the first method then returns null and the second an empty list.
 */
package com.melmevel.api;

import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.FeedSection;
import com.melmevel.model.SectionMetas;
import com.melmevel.model.Sections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SectionProvider extends RetrofitApi {
    private final static String TAG = "SectionProvider";
    

    /**
     * Retrofit service created from the shared RetrofitApi instance; both fetch methods send their
     * requests through it.
     */
    private ISectionProvider mSectionProvider;

    public SectionProvider() {
        super();
        // Called before the service is created on the next line, so the base URL change is in
        // place when create() runs.
        changeApiBaseUrl(API_URL);
        mSectionProvider = RetrofitApi.getInstance().create(ISectionProvider.class);
    }


    public SectionMetas getUserSection(String locationCode) {
        try {
            Map<String, String> params = createBaseQueryParams();
            params.put("app_id", ChannelsDataHelper.getInstance().getAppId());
            if (locationCode != null) {
                // State codes are sent lowercased, so "KL" becomes "kl". A null code leaves the
                // state parameter out entirely.
                params.put("state", locationCode.toLowerCase());
            }

            // The stored install referrer defaults to "any" when it is absent, and that value
            // means no referrer parameter is sent.
            String refferer = com.melmevel.EumakhApplication.getAppSharedPreferences().getString("install_referrer", "any");

            if (!refferer.equals("any")) {
                params.put("referrer", refferer);
            }

            Call<SectionMetas> sectionsCall = mSectionProvider.getUserSection(params);
            Response<SectionMetas> sectionsResponse = null;

            // Blocking network call. An IOException thrown here is caught by the outer handler,
            // and the method returns null.
            sectionsResponse = sectionsCall.execute();

            if (sectionsResponse.isSuccessful()) {
                try {
                    if (sectionsResponse != null && sectionsResponse.body() != null) {
                        SectionMetas sections = sectionsResponse.body();

                        if (sections != null) {
                            Log.d(TAG, "[GET] get user sections");
                            return sections;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
            }
            else {
                // A non-2xx reply only logs its error body and then falls through to return null.
                if (sectionsResponse != null && sectionsResponse.errorBody() != null)
                    Log.d(TAG, sectionsResponse.errorBody().toString());
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<FeedSection> getCustomSections(String locationCode) {
        try {
            Map<String, String> params = createBaseQueryParams();
            params.put("app_id", ChannelsDataHelper.getInstance().getAppId());
            if (locationCode != null) {
                params.put("state", locationCode.toLowerCase());
            }

            Call<Sections> sectionsCall = mSectionProvider.getCustomSections(params);
            Response<Sections> sectionsResponse = null;

            sectionsResponse = sectionsCall.execute();

            if (sectionsResponse.isSuccessful()) {
                try {
                    if (sectionsResponse != null && sectionsResponse.body() != null) {
                        Sections sections = sectionsResponse.body();

                        if (sections != null) {
                            Log.d(TAG, "[GET] get custom sections");

                            Sections.Result result = sections.result;
                            List<FeedSection> sectionsList = new ArrayList<>();
                            // A missing result or sections list throws here. The inner catch logs
                            // it, and the method ends with the empty list.
                            for (Sections.Result.Section section : result.sections) {
                                // The section name is passed as both of the last two constructor
                                // arguments.
                                FeedSection newSection = new FeedSection(section.id, section.name, section.name);
                                // contains() relies on FeedSection's equals, so sections it treats
                                // as equal keep only their first occurrence. The image is set only
                                // on entries that are kept.
                                if (!sectionsList.contains(newSection)) {
                                    newSection.setImage(section.image);
                                    sectionsList.add(newSection);
                                }
                            }

                            return sectionsList;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
            }
            else {
                if (sectionsResponse != null && sectionsResponse.errorBody() != null)
                    Log.d(TAG, sectionsResponse.errorBody().toString());
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Reached on any failure, so callers always receive a list and never null.
        return new ArrayList<>();
    }
}
