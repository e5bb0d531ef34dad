/*
 * Gson wrapper whose result object holds the Report entries found under the JSON key "reported".
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Reports implements Serializable {

    @SerializedName("result")
    public Result result;

    public class Result {
        @SerializedName("reported")
        public List<Report> reports;
    }
}
