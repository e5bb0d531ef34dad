/*
 * Gson wrapper whose result holds three maps, read from the JSON keys "all", "preselected" and
 * "sections"; each map goes from a string key to a list of SectionMeta entries.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class SectionMetas {

    @SerializedName("result")
    public Result result;

    public class Result {
        @SerializedName("all")
        public Map<String, List<SectionMeta>> all;

        @SerializedName("preselected")
        public Map<String, List<SectionMeta>> preselected;

        @SerializedName("sections")
        public Map<String, List<SectionMeta>> sections;
    }

}
