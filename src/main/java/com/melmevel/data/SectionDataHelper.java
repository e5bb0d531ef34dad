/*
 * Tracks which feed sections are subscribed for the current channel and content language. The
 * channel's section ids are split into selected and unselected `FeedSection` lists kept in memory.
 * The lists are built lazily by `loadSectionsFromRes` from ids saved in SharedPreferences, falling
 * back to preselected defaults. Every change is written back through `saveSelectedToPref`, which
 * stores ids under indexed keys scoped by channel and language. Subscribing and unsubscribing also
 * post EventBus events and send the joined selection to the user profile. Section metadata is
 * cached separately as JSON and expires after one day.
 */
package com.melmevel.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melmevel.EumakhApplication;
import com.melmevel.events.SubscribedSectionEvent;
import com.melmevel.events.UnsubscribedSectionEvent;
import com.melmevel.model.Channel;
import com.melmevel.model.FeedSection;
import com.melmevel.model.SectionMeta;
import com.melmevel.model.SectionMetas;
import com.melmevel.utils.SettingsUtils;
import com.melmevel.utils.UserAccount;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SectionDataHelper {

    private final String TAG = "SectionDataHelper";

    /**
     * Filled with the lowercased channel, the language and an index. For example, channel "abc"
     * and language "en" give "selected_news_section_abc_en_0".
     */
    private final String PREF_KEY_SELECTED_SECTIONS_KEY_PREFIX =
            "selected_news_section_%s_%s_%s";
    /**
     * Holds how many indexed id keys exist for that channel and language; reads stop at this
     * count.
     */
    private final String PREF_KEY_SELECTED_SECTIONS_KEY_SIZE =
            "selected_news_section_%s_%s_size";
    /**
     * Set to true on every save; this class only writes it.
     */
    private final String PREF_KEY_MODIFIED_SECTIONS =
            "modified_sections";
    private final String PREF_KEY_SECTION_METAS =
            "section_metas";
    private final String PREF_KEY_SECTIONS_METAS_LAST_FETCH =
            "section_metas_last_fetch";

    /**
     * A null list means "not loaded yet", and the getters call `loadSectionsFromRes` when they see
     * it. Selected sections can also hold custom sections added by `setCustomSections`.
     */
    private List<FeedSection> selectedSections;
    private List<FeedSection> unselectedSections;
    /**
     * Holds only the metadata list for the current channel id; the whole response is what gets
     * stored.
     */
    private List<SectionMeta> sectionMetas;

    private static SectionDataHelper instance;

    private SharedPreferences sharedPreferences;
    private Context context;

    /**
     * Ids that get the four-argument `FeedSection` constructor with `true`.
     */
    private static final String FORCE_SUBSCRIBE_IMAGES = "images";
    private static final String FORCE_SUBSCRIBE_VIDEOS = "videos";

    public static SectionDataHelper getInstance() {
        if (instance == null)
            instance = new SectionDataHelper(EumakhApplication.getContext());
        return instance;
    }

    public SectionDataHelper(Context context) {
        this.context = context;
        sharedPreferences = EumakhApplication.getAppSharedPreferences();
    }

    /**
     * Clearing both lists makes the next getter rebuild them from preferences.
     */
    public void resetSections() {
        selectedSections = null;
        unselectedSections = null;
    }

    public void resetSelectedSections() {
        selectedSections = null;
    }

    /**
     * Rebuilds both lists in the channel's section order, not the order of `listSelected`. For
     * example, channel [a,b,c] with `listSelected` [c,a] gives selected [a,c] and unselected [b].
     * Ids that do not resolve are dropped, and a null argument leaves everything unchanged.
     */
    public void setSelectedSections(List<String> listSelected) {
        if (listSelected == null) {
            return;
        }
        String[] allSectionIds = getAllSections();
        selectedSections = new ArrayList<>();
        unselectedSections = new ArrayList<>();
        for (int i = 0; i < allSectionIds.length; i++) {
            FeedSection section = getSectionFromId(allSectionIds[i]);
            if (section == null) {
                continue;
            }
            if (listSelected.indexOf(allSectionIds[i]) > -1) {
                selectedSections.add(section);
            } else {
                unselectedSections.add(section);
            }
        }

        saveSelectedToPref(selectedSections, unselectedSections);
    }

    public List<FeedSection> getSelectedSections() {
        if (selectedSections == null)
            loadSectionsFromRes();
        return selectedSections;
    }

    public List<FeedSection> getUnselectedSections() {
        if (unselectedSections == null)
            loadSectionsFromRes();
        return unselectedSections;
    }

    /**
     * Returns null when there is no context, when the channel has no name for the id, or when any
     * exception is thrown, such as a missing current channel language. The section name is used
     * for both name arguments.
     */
    public FeedSection getSectionFromId(String id) {
        FeedSection section = null;
        if (context == null)
            return section;

        try {
            Channel.ChannelLanguage channel = ChannelsDataHelper.getInstance().getCurrentChannelLanguage();
            String sectionName = channel.getSectionName(id);
            if (sectionName != null) {
                section = FORCE_SUBSCRIBE_IMAGES.equals(id) || FORCE_SUBSCRIBE_VIDEOS.equals(id) ?
                        new FeedSection(id, sectionName, sectionName, true) :
                        new FeedSection(id, sectionName, sectionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return section;
    }

    /**
     * Keeps the order of `ids` and skips any that do not resolve.
     */
    public List<FeedSection> getSectionsFromSectionIds(String[] ids) {
        List<FeedSection> sections = new ArrayList<>();
        for (int ii = 0; ii < ids.length; ii++) {
            FeedSection section = getSectionFromId(ids[ii]);
            if (section != null)
                sections.add(section);
        }
        return sections;
    }

    public void refresh() {
        loadSectionsFromRes();
    }

    /**
     * Starts with every resolvable, named section unsubscribed, then moves saved ids into the
     * selected list in their saved order. When nothing saved matches, it applies preselected
     * defaults. It ends by saving the result, which also sets the modified flag.
     */
    private void loadSectionsFromRes() {
        try {
            selectedSections = new ArrayList<>();
            unselectedSections = new ArrayList<>();
            String allSectionIds[] = getAllSections();
            for (int ii = 0; ii < allSectionIds.length; ii++) {
                FeedSection section = getSectionFromId(allSectionIds[ii]);
                if (section != null && !section.getName().equals("")) {
                    section.setSubscribe(false);
                    unselectedSections.add(section);
                }
            }
            // Saved ids are already filtered to the channel's current sections and have duplicates
            // removed.
            ArrayList<String> preselectedSectionIds = getSelectedSectionIds();
            for (int i = 0; i < preselectedSectionIds.size(); i++) {
                String id = preselectedSectionIds.get(i);
                for (int j = 0; j < unselectedSections.size(); j++) {
                    if (unselectedSections.get(j).getId().equals(id)) {
                        FeedSection section = unselectedSections.get(j);
                        if (section != null && section.getName() != "") {
                            if (!selectedSections.contains(section))
                                selectedSections.add(section);
                            unselectedSections.remove(section);
                        }
                    }

                }
            }

            // Only reached when no saved id matched. A non-empty referrer key overrides the
            // account's default set. If that key gives no preselection, the account default is
            // tried again.
            if (selectedSections.size() == 0) {
                String defaultSection = UserAccount.getInstance().getDefaultSections();
                Channel.ChannelLanguage channelLanguage = ChannelsDataHelper.getInstance().getCurrentChannelLanguage();
                if (SettingsUtils.getInstance().getAppReferrerForeverKey().length() > 0) {
                    defaultSection = SettingsUtils.getInstance().getAppReferrerForeverKey();
                }
                List<String> preselect = channelLanguage.getPreselectedSections(defaultSection);
                if (preselect == null || preselect.size() == 0) {
                    defaultSection = UserAccount.getInstance().getDefaultSections();
                    preselect = channelLanguage.getPreselectedSections(defaultSection);
                }

                for (int i = 0; i < preselect.size(); i++) {
                    String id = preselect.get(i);
                    for (int j = 0; j < unselectedSections.size(); j++) {
                        if (unselectedSections.get(j).getId().equals(id)) {
                            FeedSection section = unselectedSections.get(j);
                            if (section.getName() != "") {
                                if (!selectedSections.contains(section))
                                    selectedSections.add(section);
                                unselectedSections.remove(section);
                            }
                        }

                    }
                }
            }

            // The lists are saved even when they came unchanged from preferences. An exception
            // anywhere above is printed, and the lists are left as far as they were filled.
            saveSelectedToPref(selectedSections, unselectedSections);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored count, then each indexed key. It drops missing values, ids no longer in the
     * channel, and repeats. For example, a count of 3 holding a, x, a, where only a is in the
     * channel, yields [a].
     */
    private ArrayList<String> getSelectedSectionIds() {
        String currentLang = SettingsUtils.getInstance().getCurrentContentLanguage();
        ArrayList<String> ret = new ArrayList<>();
        String uniSize = String.format(PREF_KEY_SELECTED_SECTIONS_KEY_SIZE,
                SettingsUtils.getInstance().getPrefAppChannel().toLowerCase(), currentLang);
        int size = sharedPreferences.getInt(uniSize, 0);
        if (size > 0) {
            Channel.ChannelLanguage channel = ChannelsDataHelper.getInstance().getCurrentChannelLanguage();
            List<String> allSections = channel.getSections();
            for (int i = 0; i < size; i++) {
                String uniKey = String.format(PREF_KEY_SELECTED_SECTIONS_KEY_PREFIX,
                        SettingsUtils.getInstance().getPrefAppChannel().toLowerCase(), currentLang, i + "");
                String value = sharedPreferences.getString(uniKey, null);
                if (value != null && allSections.contains(value) && ret.contains(value) == false) {
                    ret.add(value);
                }
            }
        }
        Log.d(TAG, "getSelectedSectionIds, ids count=" + ret.size());
        return ret;
    }

    /**
     * The given lists become the in-memory lists by reference. The keys use the channel and
     * language current at save time.
     */
    public void saveSelectedToPref(List<FeedSection> lstSelected, List<FeedSection> lstUnselected) {
        selectedSections = lstSelected;
        unselectedSections = lstUnselected;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        String currentLang = SettingsUtils.getInstance().getCurrentContentLanguage();
        String uniSize = String.format(PREF_KEY_SELECTED_SECTIONS_KEY_SIZE,
                SettingsUtils.getInstance().getPrefAppChannel().toLowerCase(), currentLang);
        // The previous count is used to find stale indexed keys. For example, going from 5 ids to
        // 3 removes indices 3 and 4.
        int prevSize = sharedPreferences.getInt(uniSize, 0);
        int nowSize = selectedSections.size();

        editor.putInt(uniSize, nowSize);
        for (int i = 0; i < nowSize; i++) {
            String uniKey = String.format(PREF_KEY_SELECTED_SECTIONS_KEY_PREFIX,
                    SettingsUtils.getInstance().getPrefAppChannel().toLowerCase(), currentLang, i + "");
            editor.putString(uniKey, selectedSections.get(i).getId());
        }

        if (nowSize < prevSize) { // remove rest of prefs
            for (int i = nowSize; i < prevSize; i++) {
                String uniKey = String.format(PREF_KEY_SELECTED_SECTIONS_KEY_PREFIX,
                        SettingsUtils.getInstance().getPrefAppChannel().toLowerCase(), currentLang, i + "");
                editor.remove(uniKey);
            }
        }

        editor.putBoolean(PREF_KEY_MODIFIED_SECTIONS, true);
        editor.apply();
    }

    /**
     * A custom section is any selected id outside the channel's list. All such sections are
     * removed, then the given ones are appended unless their id is already selected. Apart from
     * loading a missing selection, nothing is persisted here, and null only removes them.
     */
    public void setCustomSections(List<FeedSection> customSections) {
        if (selectedSections == null){
            loadSectionsFromRes();
        }
        // Removing through the iterator avoids a `ConcurrentModificationException` while the list
        // is being walked.
        for (Iterator<FeedSection> iterator = selectedSections.iterator(); iterator.hasNext();) {
            FeedSection selected = iterator.next();
            if (isCustomSections(selected.getId())){
                iterator.remove();
            }
        }
        if (customSections != null) {
            for (FeedSection custom : customSections) {
                // A custom section whose id is already selected is skipped, so ids stay unique.
                boolean shouldAddCustomSection = true;
                for(FeedSection selectedSection: selectedSections){
                    if (selectedSection.getId().equals(custom.getId())) {
                        shouldAddCustomSection = false;
                    }
                }
                if(shouldAddCustomSection) {
                    selectedSections.add(custom);
                }
            }
        }
    }


    /**
     * Matches the argument against section ids; the first `getSelectedSections` call triggers the
     * lazy load.
     */
    public boolean isSectionSubscribed(String name) {
        boolean ret = false;
        for (int i = 0; i < getSelectedSections().size(); i++) {
            if (selectedSections.get(i).getId().equals(name)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns false when the id is not among the unselected sections, which includes sections
     * already subscribed. On success it saves first, then posts the event, then updates the
     * backend.
     */
    public boolean subscribeSection(String name) {
        FeedSection selectedSection = null;
        for (int i = 0; i < getUnselectedSections().size(); i++) {
            if (unselectedSections.get(i).getId().equals(name))
                selectedSection = unselectedSections.get(i);
        }

        if (selectedSection == null)
            return false;

        int index = selectedSections.indexOf(selectedSection);
        if (index == -1) {
            selectedSections.add(selectedSection);
            unselectedSections.remove(selectedSection);
            saveSelectedToPref(selectedSections, unselectedSections);
            Log.d(TAG, "Subscribed user to " + name);
            EventBus.getDefault().post(new SubscribedSectionEvent(name));
            updateBackendSectionChange();
        }
        return true;
    }

    /**
     * Mirrors `subscribeSection`, moving the section from the selected list to the unselected
     * list. It returns false when the id is not currently selected.
     */
    public boolean unsubscribeSection(String name) {
        FeedSection selectedSection = null;
        for (int i = 0; i < getSelectedSections().size(); i++) {
            if (selectedSections.get(i).getId().equals(name))
                selectedSection = selectedSections.get(i);
        }

        if (selectedSection == null)
            return false;

        int index = selectedSections.indexOf(selectedSection);
        if (index > -1) {
            selectedSections.remove(selectedSection);
            unselectedSections.add(selectedSection);
            saveSelectedToPref(selectedSections, unselectedSections);
            Log.d(TAG, "Unsubscribed user from " + name);
            EventBus.getDefault().post(new UnsubscribedSectionEvent(name));
            updateBackendSectionChange();
        }
        return true;
    }

    /**
     * Removes the indexed id keys but keeps the size key, and leaves the in-memory lists alone. A
     * later load then finds null values, gets no ids, and falls back to defaults. `commit` writes
     * synchronously.
     */
    public void resetSectionPreferences() {
        String currentLang = SettingsUtils.getInstance().getCurrentContentLanguage();
        String uniSize = String.format(PREF_KEY_SELECTED_SECTIONS_KEY_SIZE,
                SettingsUtils.getInstance().getPrefAppChannel().toLowerCase(), currentLang);
        int prevSize = sharedPreferences.getInt(uniSize, 0);
        if (prevSize > 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (int i = 0; i < prevSize; i++) {
                String uniKey = String.format(PREF_KEY_SELECTED_SECTIONS_KEY_PREFIX,
                        SettingsUtils.getInstance().getPrefAppChannel().toLowerCase(), currentLang, i + "");
                editor.remove(uniKey);
            }
            editor.commit();
        }
    }

    /**
     * Sends selected ids joined by commas. For example, [a,b,c] becomes "a,b,c", and no selection
     * becomes "". Failures are printed and dropped.
     */
    public void updateBackendSectionChange() {
        try {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < getSelectedSections().size(); i++) {
                sb.append(getSelectedSections().get(i).getId());
                if (i != getSelectedSections().size() - 1)
                    sb.append(",");
            }

            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("categories", sb.toString());
            fields.put("experiments", SettingsUtils.getInstance().getAppReferrerForeverKey());

            UserAccount.updateUserProfile(fields, "section change");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String[] getAllSections() {
        List<String> allSections = ChannelsDataHelper.getInstance().getCurrentChannelLanguage().getSections();
        return allSections.toArray(new String[allSections.size()]);
    }

    /**
     * Custom means the id is not in the current channel's section list.
     */
    private boolean isCustomSections(String sectionId){
        List<String> allSections = Arrays.asList(getAllSections());
        return !allSections.contains(sectionId);
    }

    /**
     * Keeps the list for the current channel id, or for "en" when there is no channel language. It
     * stores the whole response with a fetch timestamp. An exception before the write, such as a
     * null result, stores nothing.
     */
    public void setSectionImages(SectionMetas sectionMetas) {
        try {

            Channel.ChannelLanguage channelLanguage = ChannelsDataHelper.getInstance().getCurrentChannelLanguage();
            String channelId;
            if(channelLanguage != null) {
                channelId = channelLanguage.getChannelId();
            } else {
                channelId = "en";
            }

            List<SectionMeta> tempSectionMeta = sectionMetas.result.all.get(channelId);
            this.sectionMetas = tempSectionMeta;


            Gson gson = new Gson();
            String jsonSections = gson.toJson(sectionMetas);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_KEY_SECTION_METAS, jsonSections);
            editor.putLong(PREF_KEY_SECTIONS_METAS_LAST_FETCH, new Date().getTime());
            editor.apply();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs the expiry check first, so stale data is never returned. The result can still be null
     * when nothing is stored.
     */
    public List<SectionMeta> getSectionMetas() {
        cleanOldSectionMetas();

        if (this.sectionMetas == null) {
            loadSectionMetas();
        }

        return this.sectionMetas;
    }

    /**
     * The stored JSON holds every channel, so a channel change picks a different list without a
     * new fetch.
     */
    private void loadSectionMetas() {
        String json = sharedPreferences.getString(PREF_KEY_SECTION_METAS, null);
        if (json != null) {


            Gson gson = new Gson();

            try {
                SectionMetas mSectionMetas = gson.fromJson(json, SectionMetas.class);

                Channel.ChannelLanguage channelLanguage = ChannelsDataHelper.getInstance().getCurrentChannelLanguage();
                String channelId;
                if(channelLanguage != null) {
                    channelId = channelLanguage.getChannelId();
                } else {
                    channelId = "en";
                }

                List<SectionMeta> sections = mSectionMetas.result.all.get(channelId);

                this.sectionMetas = sections;
            }
            catch(Exception e){
                e.printStackTrace();
            }


        }
    }

    // cached section metas expire after one day
    private void cleanOldSectionMetas() {
        // A missing timestamp defaults to now, so the difference is 0 and nothing expires.
        // 86400000 ms is 24 × 60 × 60 × 1000.
        long lastfetch = sharedPreferences.getLong(PREF_KEY_SECTIONS_METAS_LAST_FETCH, new Date().getTime());
        if (new Date().getTime() - lastfetch > 86400000L) {
            this.sectionMetas = null;

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_KEY_SECTION_METAS, null);
            // Storing null removes the JSON key, and the timestamp resets to now, so the next
            // expiry is a day later.
            editor.putLong(PREF_KEY_SECTIONS_METAS_LAST_FETCH, new Date().getTime());
            editor.apply();
        }
    }

}
