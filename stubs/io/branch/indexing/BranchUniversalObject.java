// Stand-in for Branch's link service (io.branch.sdk.android): the object a link is made for. Its
// metadata goes into the link's data with the link properties; the link is an address on this
// machine that holds the data (Branch.LINK_BASE), handed to the listener on the main thread.
package io.branch.indexing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE {PUBLIC}

    public interface RegisterViewStatusListener {
        void onRegisterViewFinished(boolean success, BranchError error);
    }

    private final Map<String, String> metadata = new LinkedHashMap<>();

    // Title, description, image, canonical id and URL only shape a link's web preview, which no
    // page here shows.
    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        return this;
    }

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        return this;
    }

    public BranchUniversalObject setCanonicalUrl(String canonicalUrl) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties properties, final Branch.BranchLinkCreateListener listener) {
        JSONObject data = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            properties.putInto(data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String url = Branch.LINK_BASE + "?data=" + Base64.encodeToString(
                data.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLinkCreate(url, null);
            }
        });
    }

    /** Views are counted by Branch's service; here there is nothing to count, and the view is taken. */
    public void registerView(final RegisterViewStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRegisterViewFinished(true, null);
            }
        });
    }
}
