package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson model of a channel and its per-language settings, read from the languages array.
 */
public class Channel {
    public static final String MALAYSIA = "malaysia-news";
    public static final String INDONESIA = "indonesia-news";
    public static final String PHILIPPINES = "philippines-news";
    public static final String MYANMAR = "myanmar-news";
    public static final String THAILAND = "thai-news";
    public static final String SINGAPORE = "singapore-news";
    public static final String VIETNAM = "vietnam-news";

    public static final String DEF_LANG_INDONESIA = "id";

    @SerializedName("id")
    private String id;

    @SerializedName("app_id")
    private String appId;

    @SerializedName("name")
    private String name;

    @SerializedName("genre")
    private String genre;

    @SerializedName("languages")
    private List<ChannelLanguage> channelLanguages;

    /**
     * Channel id getter
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getGenre() { return genre; }

    public List<ChannelLanguage> getChannelLanguages() {
        return channelLanguages;
    }

    /**
     * Provide the channel language with the given id.
     *
     * @param langId channel language id
     * @return channel language object, or null if none matches
     */
    public ChannelLanguage getChannelLanguage(String langId) {
        // Scans in order and returns the first language whose id equals langId, skipping null
        // entries. channelLanguages must be non-null, and a non-null entry with a null id throws.
        for (int i = 0; i < channelLanguages.size(); i++) {
            ChannelLanguage channelLanguage = channelLanguages.get(i);
            if (channelLanguage != null && channelLanguage.getId().equals(langId)) {
                return channelLanguage;
            }
        }

        // Also reached when the list is empty or nothing matches.
        return null;
    }

    /**
     * Non-static inner class, so code that creates one needs an enclosing Channel.
     */
    @SuppressWarnings("unused")
    public class ChannelLanguage {
        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        /**
         * The JSON key categories is exposed here as sections.
         */
        @SerializedName("categories")
        private List<String> sections;

        /**
         * Maps a section id to its display name. getSectionName reads it.
         */
        @SerializedName("names")
        private Map<String, String> sectionNames;

        @SerializedName("boards")
        private List<String> boards;

        @SerializedName("boards_pinned")
        private List<String> pinnedBoards;

        @SerializedName("boards_names")
        private Map<String, String> boardNames;

        @SerializedName("boards_descriptions")
        private Map<String, String> boardDescriptions;

        /**
         * Maps a set name to its SectionGroup. getPreselectedSections reads it.
         */
        @SerializedName("preselecteds")
        private Map<String, SectionGroup> preselectedSectionSets;

        /**
         * Language id getter.
         *
         * @return id
         */
        public String getId() {
            return id;
        }

        /**
         * Language name
         *
         * @return name
         */
        public String getName() {
            return name;
        }

        /**
         * Provide sections list.
         *
         * @return sections list
         */
        public List<String> getSections() {
            return sections;
        }

        /**
         * Provide section groups list.
         *
         * @return section groups list
         */
        public Map<String, SectionGroup> getPreselectedSectionSets() {
            return preselectedSectionSets;
        }

        /**
         * Provide preselected sections based on selected set
         *
         * @param set set name
         * @return preselected sections
         */
        public List<String> getPreselectedSections(String set) {
        	// Always returns a new list, so callers may change it without touching the model. It
        	// is empty for an unknown set, a group with no categories, or a missing map.
        	List<String> ret = new ArrayList<String>();
        	
        	try {
        		SectionGroup sg = preselectedSectionSets.get(set);
        		if (sg != null && sg.categories != null) {
                	for (int i = 0; i < sg.categories.size(); i++) {
                		ret.add(sg.categories.get(i));
                	}
        		}
        	} catch (Exception e) {}

            return ret;
        }

        public String getSectionName(String section) {
            // A null sectionNames map is caught, printed and returned as null, the same result as
            // an unknown section.
            try {
                return sectionNames.get(section);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return null;
        }

        /**
         * Provide board name for the given board id
         *
         * @param board board id
         * @return board name
         */
        public String getBoardName(String board) {
            // A missing boardNames map is handled as in getSectionName and gives null.
            try {
                return boardNames.get(board);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return null;
        }

        /**
         * Provide board description for the given board id
         *
         * @param board board id
         * @return board description
         */
        public String getBoardDesc(String board) {
            // A missing boardDescriptions map is handled as in getSectionName and gives null.
            try {
                return boardDescriptions.get(board);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return null;
        }

        public List<String> getBoards() {
            return boards;
        }

        /**
         * @return ChannelLanguage id
         */
        public String getChannelId() {
            // Returns the language id, the same value as getId.
            return getId();
        }

        /**
         * Provide pinned boards, if any
         *
         * @return List of pinned boards
         */
        public List<String> getPinnedBoards() {
            // Null when boards_pinned is absent from the JSON.
            return pinnedBoards;
        }
    }

    /**
     * A named set of category ids with a description and an image.
     */
    @SuppressWarnings("unused")
    public class SectionGroup {
        @SerializedName("name")
        private String name;

        @SerializedName("description")
        private String description;

        @SerializedName("image")
        private String image;

        @SerializedName("categories")
        private List<String> categories;

        /**
         * Section group name.
         *
         * @return name
         */
        public String getName() {
            return name;
        }

        /**
         * Section group description.
         *
         * @return description
         */
        public String getDescription() {
            return description;
        }

        /**
         * Section group image.
         *
         * @return image
         */
        public String getImage() {
            return image;
        }

        /**
         * Section group categories listing.
         *
         * @return categories
         */
        public List<String> getCategories() {
            return categories;
        }
    }
}
