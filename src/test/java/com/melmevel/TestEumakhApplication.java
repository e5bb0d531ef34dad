package com.melmevel;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.melmevel.utils.FeedButtonUtils;
import com.melmevel.utils.ShareUtils;
import com.melmevel.utils.UsageStatsUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device under Robolectric: by Robolectric's naming rule it runs the manifest's application through
 * this subclass, which first does what a device's installer does for the app (grants the manifest's
 * install-time permissions), leaves out Google Play services, which this device doesn't have, and names its
 * virtual machine as a device's does (libraries such as Retrofit then deliver callbacks on the main thread).
 * Each test is a new start of the app's process, so the app's static state begins anew, as it would.
 */
public class TestEumakhApplication extends EumakhApplication {
    @Override
    protected void attachBaseContext(Context base) {
        System.setProperty("java.vm.name", "Dalvik");
        super.attachBaseContext(base);
        freshProcess();
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, "com.google.android.c2dm.permission.RECEIVE",
                "com.android.vending.BILLING", com.melmevel.news.malaysia.Manifest.permission.C2D_MESSAGE);
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    private void freshProcess() {
        String[][] statics = {{"com.melmevel.EumakhApplication", "sharedPreferences"},
                {"com.melmevel.utils.SettingsUtils", "instance"}, {"com.melmevel.utils.SettingsUtils", "preferences"},
                {"com.melmevel.utils.UserAccount", "instance"}, {"com.melmevel.data.SectionDataHelper", "instance"},
                {"com.melmevel.data.ChannelsDataHelper", "instance"}, {"com.melmevel.data.PlaceCategoriesDataHelper", "instance"},
                {"com.melmevel.utils.FeedsUtils", "instance"}, {"com.melmevel.utils.ContentAdUtils", "instance"},
                {"com.melmevel.activity.FeedActivity", "instance"}, {"com.melmevel.activity.FeedActivity", "deepLinkContentId"},
                {"com.melmevel.fragments.SectionsFragment", "instance"},
                {"com.melmevel.fragments.DiscussionHomeFragment", "instance"}};
        try {
            for (String[] field : statics) {
                ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The shared HTTP client outlives the test, as no process would: the calls it still holds end here.
        com.melmevel.api.RetrofitApi.mOkHttpClient.dispatcher().cancelAll();
        ReflectionHelpers.setStaticField(com.melmevel.utils.SettingsUtils.class, "articleViewThisSession", 0);
        ReflectionHelpers.setStaticField(com.melmevel.activity.FeedActivity.class, "ranFirstTimeFlow", false);
        ReflectionHelpers.setStaticField(com.melmevel.activity.FeedActivity.class, "splashShown", false);
        context = this;
        ReflectionHelpers.setStaticField(UsageStatsUtils.class, "instance", ReflectionHelpers.callConstructor(UsageStatsUtils.class));
        ReflectionHelpers.setStaticField(FeedButtonUtils.class, "instance",
                ReflectionHelpers.callConstructor(FeedButtonUtils.class, ClassParameter.from(Context.class, this)));
    }

    /**
     * Installs a chat app (Messenger) that takes shared text. The app lists the share targets once a
     * process; as this process outlives the install, they are listed again.
     */
    public static void installChatApp() throws Exception {
        ComponentName messenger = new ComponentName("com.facebook.orca", "com.facebook.orca.ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(messenger, send);
        ReflectionHelpers.<List<?>>getStaticField(ShareUtils.class, "prioritizedResInfo").clear();
        ReflectionHelpers.callStaticMethod(ShareUtils.class, "updatePrioritizedResInfo");
    }

    /** The link ending a shared text, opened as a device opens it: a VIEW intent to where the manifest routes it, the launcher. */
    public static Intent openedLink(Intent sent) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf(' ') + 1)));
        ActivityInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals("com.melmevel.activity.FeedActivity", to.name);
        return view.setClassName(to.packageName, to.name);
    }

    /** Waits up to ten seconds for the condition, letting the main looper's clock run meanwhile. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
