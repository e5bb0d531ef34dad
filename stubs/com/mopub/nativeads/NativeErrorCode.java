// Stand-in for the MoPub native ads SDK (not served): why a request failed.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
