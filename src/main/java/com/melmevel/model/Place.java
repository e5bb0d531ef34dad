/*
 * Describes one local place: name, category, address, hours, images, links, phones, tags,
 * coordinates, distance and offers. It can be filled by Gson through the serialized names or from
 * an org.json JSONObject; that constructor reads the same keys except locZoomLevel, category and
 * category_name, which it leaves at 0 or null.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Serializable {

    @SerializedName("_id")
    public String id;
    @SerializedName("locZoomLevel")
    public int zoomLevel;
    @SerializedName("name")
    public String businessName;
    @SerializedName("category")
    public String category;
    @SerializedName("category_name")
    public String categoryName;
    @SerializedName("address")
    public String address;
    @SerializedName("description")
    public String description;
    @SerializedName("opening_hours")
    public String openingHours;
    @SerializedName("images")
    public List<String> images;
    @SerializedName("map_image")
    public String mapImage;
    /**
     * Kept in the order read from "loc"; getLat and getLng treat index 0 as longitude and index 1
     * as latitude.
     */
    @SerializedName("loc")
    public List<Double> coordinate;
    @SerializedName("distance")
    public double distance;
    @SerializedName("links")
    public List<String> links;
    @SerializedName("phones")
    public List<String> phones;
    @SerializedName("tags")
    public List<String> tag;
    @SerializedName("item_type")
    public String itemType;
    @SerializedName("offers")
    public List<Offer> offers;

    /**
     * Returns 0 unless at least two coordinates exist, so a missing location reads as latitude 0
     * instead of failing.
     */
    public double getLat() {
        if (coordinate != null && coordinate.size() > 1)
            return coordinate.get(1);
        else
            return 0;
    }

    /**
     * Same size guard as getLat; e.g. [101.7, 3.1] gives longitude 101.7.
     */
    public double getLng() {
        if (coordinate != null && coordinate.size() > 1)
            return coordinate.get(0);
        else
            return 0;
    }

    /**
     * Each key is read only if present, so absent ones keep their defaults; a present key of the
     * wrong kind, such as a non-array "images", throws JSONException and aborts the whole object.
     */
    public Place(JSONObject object) throws JSONException {
        if (object.has("_id"))
            id = object.getString("_id");
        if (object.has("name"))
            businessName = object.getString("name");
        if (object.has("address"))
            address = object.getString("address");
        if (object.has("description"))
            description = object.getString("description");
        if (object.has("opening_hours"))
            openingHours = object.getString("opening_hours");
        if (object.has("images")) {
            // Each array is copied element by element into a new ArrayList; an empty array gives
            // an empty list, not null.
            JSONArray array = object.getJSONArray("images");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            images = list;
        }
        if (object.has("map_image"))
            mapImage = object.getString("map_image");
        if (object.has("loc")) {
            JSONArray array = object.getJSONArray("loc");
            List<Double> loc = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // getDouble takes numbers or numeric strings; any other element throws.
                loc.add(array.getDouble(i));
            }
            coordinate = loc;
        }
        if (object.has("distance"))
            distance = object.getDouble("distance");
        if (object.has("links")) {
            JSONArray array = object.getJSONArray("links");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            links = list;
        }
        if (object.has("phones")) {
            JSONArray array = object.getJSONArray("phones");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            phones = list;
        }
        if (object.has("tags")) {
            JSONArray array = object.getJSONArray("tags");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            tag = list;
        }
        if (object.has("item_type")) {
            itemType = object.getString("item_type");
        }
        if (object.has("offers")) {
            JSONArray array = object.getJSONArray("offers");
            List<Offer> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each offer goes through Offer's constructor, so one failing offer fails the
                // place.
                Offer offer = new Offer(array.getJSONObject(i));
                list.add(offer);
            }
            offers = list;
        }
    }
}
