package com.melmevel.api;

import com.melmevel.model.ResponseMeta;
import com.google.gson.annotations.SerializedName;

/** Classes representing various meta data and envelops object in results.
 * 
 *
 */
public class ResponseObject<T> {
    /**
     * Envelope shared by endpoints: result holds the payload of type T, and meta holds the
     * response status data.
     */
    @SerializedName("result")
    public T result;
    @SerializedName("meta")
    public ResponseMeta meta;
}
