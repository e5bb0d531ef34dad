// Stand-in for Facebook Audience Network (not served): an ad handed to the listener callbacks.
package com.facebook.ads;

public interface Ad {
}
