// Stand-in for Branch's link service (io.branch.sdk.android): its install-referrer receiver. Links
// carry their own data here, so the referrer adds nothing; it is only logged.
package io.branch.referral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Branch", "install referrer " + intent.getStringExtra("referrer"));
    }
}
