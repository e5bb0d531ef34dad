// Stand-in for the MoPub native ads SDK (not served): targeting of a request.
package com.mopub.nativeads;

import android.location.Location;

public class RequestParameters {
    public static class Builder {
        public Builder location(Location location) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
