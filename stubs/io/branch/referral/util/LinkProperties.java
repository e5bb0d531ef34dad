// Stand-in for Branch's link service (io.branch.sdk.android): a link's properties, which the link
// carries in its data as ~feature, ~channel and ~tags, and its control parameters ($...) as they are.
package io.branch.referral.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LinkProperties {
    private String feature;
    private String channel;
    private final List<String> tags = new ArrayList<>();
    private final Map<String, String> controlParameters = new LinkedHashMap<>();

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties addTag(String tag) {
        tags.add(tag);
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParameters.put(key, value);
        return this;
    }

    /** Adds these properties to a link's data. */
    public void putInto(JSONObject data) throws JSONException {
        for (Map.Entry<String, String> parameter : controlParameters.entrySet()) {
            data.put(parameter.getKey(), parameter.getValue());
        }
        data.put("~feature", feature);
        data.put("~channel", channel);
        data.put("~tags", new JSONArray(tags));
    }
}
