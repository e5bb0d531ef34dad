/*
 * Gson model for a user lookup. result.user carries the user's identity, rank string, review flag
 * and preferences, plus the boards the user is banned from or moderates. The nested classes are
 * inner, non-static classes, filled from the JSON keys named in their annotations.
 */
package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserResponse {

    @SerializedName("result")
    public Result result;

    public class Result {
        @SerializedName("user")
        public User user;

        public class User {
            @SerializedName("id")
            public String id;

            @SerializedName("fb_id")
            public String fbId;

            @SerializedName("google_id")
            public String googleId;

            @SerializedName("name")
            public String name;

            @SerializedName("image")
            public String image;

            /**
             * Raw rank string; UserRank.getUserRank turns "beginner", "normal" or "admin" into a
             * constant and anything else into BEGINNER.
             */
            @SerializedName("rank")
            public String rank;

            @SerializedName("reviewed")
            public boolean reviewed;

            @SerializedName("preferences")
            public List<Preference> preferences;

            @SerializedName("bannedBoards")
            public List<Board> bannedBoards;

            @SerializedName("moderatingBoards")
            public List<Board> moderatingBoards;

            @SerializedName("handleName")
            public String handleName;

            @SerializedName("handleImage")
            public String handleImage;


        }

        public class Preference {

            @SerializedName("categories")
            public List<String> categories;

            /**
             * Filled from the JSON key "subNotificationCategories", not "notificationCategories".
             */
            @SerializedName("subNotificationCategories")
            public List<String> notificationCategories;

            @SerializedName("channel")
            public String channel;

            /**
             * Filled from the JSON key "lang".
             */
            @SerializedName("lang")
            public String language;
        }
    }
}
