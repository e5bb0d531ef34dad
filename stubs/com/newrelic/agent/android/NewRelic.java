// Stand-in for the New Relic Android agent (not served): starting the agent only logs.
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

public class NewRelic {
    private NewRelic() {
    }

    public static NewRelic withApplicationToken(String token) {
        return new NewRelic();
    }

    public void start(Context context) {
        Log.d("NewRelic", "agent started");
    }
}
