package com.melmevel.model;

import com.google.gson.annotations.SerializedName;

public class UserInviteResponse {

    @SerializedName("meta")
    public Meta meta;


    public class Meta{
        @SerializedName("status")
        public int status;

        @SerializedName("msg")
        public String msg;

        /**
         * Stays 0 when the JSON has no count key.
         */
        @SerializedName("count")
        public int count;
    }
}
