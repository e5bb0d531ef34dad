/*
 * The Gson shape of a sections response: result.sections holds entries with id, name and image.
 * Any level is null when its key is missing from the JSON.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Sections {

    @SerializedName("result")
    public Result result;

    public static class Result {
        @SerializedName("sections")
        public List<Section> sections;

        public static class Section {
            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            @SerializedName("image")
            public String image;
        }
    }
}
