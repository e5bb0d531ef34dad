/*
 * Describes one offer with an id, name and start and end dates kept as strings, filled either by
 * Gson or from an org.json JSONObject.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Offer implements Serializable {

    @SerializedName("_id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("date_start")
    public String dateStart;
    @SerializedName("date_end")
    public String dateEnd;

    /**
     * Copies only keys that are present, leaving absent fields null; the date strings are stored
     * unparsed and unchecked.
     */
    public Offer(JSONObject object) throws JSONException {

        if (object.has("_id"))
            id = object.getString("_id");
        if (object.has("name"))
            name = object.getString("name");
        if (object.has("date_start"))
            dateStart = object.getString("date_start");
        if (object.has("date_end"))
            dateEnd = object.getString("date_end");
    }

}
