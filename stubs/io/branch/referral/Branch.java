// Stand-in for Branch's link service (io.branch.sdk.android, whose service can't be reached from
// here): a link holds its own data (see BranchUniversalObject) as an address on this machine, which
// the manifest routes to the app. A session answers with the data of the link that opened it, plus
// +clicked_branch_link and +is_first_session; answers come on the main thread.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Branch {
    /** Where links live; the manifest's intent filter for FeedActivity claims this path. */
    public static final String LINK_BASE = "http://127.0.0.1:8765/link/";
    private static final String OPENED = "io.branch.standin.opened";
    private static Branch instance;

    private final Context context;
    private JSONObject session;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private Branch(Context context) {
        this.context = context;
    }

    /** One instance per application (a new process of the app gets a new one). */
    public static synchronized Branch getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Branch(context.getApplicationContext());
        }
        return instance;
    }

    public static Branch getAutoInstance(Context context) {
        return getInstance(context);
    }

    /**
     * A link not yet opened by this activity's intent starts a session with its data. Otherwise the
     * open session answers again, or a new session starts with no link.
     */
    public void initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        Intent intent = activity != null ? activity.getIntent() : null;
        JSONObject link = data != null && data.toString().startsWith(LINK_BASE) ? read(data) : null;
        if (link != null && intent != null && intent.getBooleanExtra(OPENED, false)) {
            link = null;
        }
        if (link != null || session == null) {
            try {
                session = link != null ? link : new JSONObject();
                session.put("+clicked_branch_link", link != null);
                SharedPreferences prefs = context.getSharedPreferences("io.branch.standin", Context.MODE_PRIVATE);
                session.put("+is_first_session", !prefs.getBoolean("had_session", false));
                prefs.edit().putBoolean("had_session", true).apply();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (link != null && intent != null) {
                intent.putExtra(OPENED, true);
            }
        }
        final String params = session.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onInitFinished(new JSONObject(params), null);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void closeSession() {
        session = null;
    }

    public void setIdentity(String userId) {
        Log.d("Branch", "identity " + userId);
    }

    private static JSONObject read(Uri link) {
        try {
            return new JSONObject(new String(Base64.decode(link.getQueryParameter("data"), Base64.URL_SAFE), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            Log.w("Branch", "not a link: " + link);
            return null;
        }
    }
}
