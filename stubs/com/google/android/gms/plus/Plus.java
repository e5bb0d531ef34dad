// Stand-in for Google Play services' Google+ sign-in (not served): names the API a sign-in client is built with.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api API = new Api();
}
