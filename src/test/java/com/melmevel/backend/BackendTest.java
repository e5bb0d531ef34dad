/*
 * Runs the app's edition loading and topic posting against a local backend, end to end under
 * Robolectric. Each test first selects the Malaysia edition in English. The edition test waits for
 * a background load to fill the helper and to write its cache file. The posting test drives a
 * Retrofit callback by idling the main looper, then reads the board back through a second
 * provider.
 */
package com.melmevel.backend;

import android.app.Application;
import android.os.Looper;

import com.melmevel.api.DiscussionProvider;
import com.melmevel.api.ResponseObject;
import com.melmevel.data.ChannelsDataHelper;
import com.melmevel.model.Channel;
import com.melmevel.model.Discussion;
import com.melmevel.model.PostDiscussionResult;
import com.melmevel.utils.SettingsUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localbackend.LocalBackend;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own provider code against the local backend, end to end. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    @BeforeClass
    public static void startBackend() {
        // Runs once for the class, before any test, so both tests talk to the same backend.
        LocalBackend.start();
    }

    @Before
    public void setUp() {
        // Each test starts from the same edition and language, whatever an earlier test chose.
        SettingsUtils.setPrefAppChannel("malaysia-news");
        SettingsUtils.getInstance().updateLanguagePref("en");
    }

    @Test
    public void editionsAreFetchedCachedAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = new File(app.getCacheDir(), "channels.json");
        // Deleting the cache first makes the helper fetch the editions from the backend, so the
        // check on the file's contents below shows that fetched data was written back.
        cache.delete();
        ChannelsDataHelper helper = new ChannelsDataHelper(app);
        helper.initialize();
        // Loading finishes off the test thread, so the private channels field is polled: at most
        // 200 rounds of 50 ms, about 10 seconds, after which the assertions run anyway.
        for (int i = 0; i < 200 && ReflectionHelpers.getField(helper, "channels") == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains("\"indonesia-news-app\""));
        // Reads from the channels the helper loaded: the Indonesian language of that edition, its
        // name for a section and the sections preselected for the given key.
        Channel.ChannelLanguage indonesian = helper.getChannel("indonesia-news").getChannelLanguage("id");
        assertEquals("Politik", indonesian.getSectionName("politics"));
        assertEquals(Arrays.asList("politics", "business"), indonesian.getPreselectedSections("berita"));
    }

    @Test
    public void postedTopicIsListedFirstOnItsBoard() throws Exception {
        // System.nanoTime makes the title unique, so a topic left on the backend by an earlier run
        // cannot pass for this one.
        String title = "Best teh tarik in town? " + System.nanoTime();
        // A one-slot array lets the anonymous callback hand its result back to the test method.
        PostDiscussionResult[] posted = new PostDiscussionResult[1];
        new DiscussionProvider().postDiscussion("football", title, "Asking for a friend", Collections.singletonList("http://example.com/teh"),
                null, null, "dewi@mail.example", "u4", new Callback<ResponseObject<PostDiscussionResult>>() {
                    @Override
                    public void onResponse(Call<ResponseObject<PostDiscussionResult>> call, Response<ResponseObject<PostDiscussionResult>> response) {
                        posted[0] = response.body().result;
                    }

                    @Override
                    public void onFailure(Call<ResponseObject<PostDiscussionResult>> call, Throwable t) {
                        // A failed call ends the test with the cause attached instead of leaving
                        // it to time out.
                        throw new AssertionError(t);
                    }
                });
        // The callback comes through the main looper, which Robolectric runs only when idled, so
        // each round idles it and then sleeps: at most 100 rounds of 50 ms.
        for (int i = 0; i < 100 && posted[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(posted[0]);

        // This provider, built with the application, returns the list directly; the newest topic
        // of the football board's latest listing must be the one just posted.
        List<Discussion> listed = new DiscussionProvider(RuntimeEnvironment.getApplication())
                .getDiscussions("latest", "football", false, false, 0, 20);
        Discussion topic = listed.get(0);
        assertEquals(posted[0].id, topic.id);
        assertEquals(title, topic.title);
        assertEquals("Asking for a friend", topic.body);
        assertEquals("http://example.com/teh", topic.links.get(0).url);
        assertEquals("u4", topic.author.id);
    }
}
