package com.melmevel.utils;

/**
 * Action types of extra feed items (the server's action_type), and the type written into share
 * links.
 */
public enum ExtraFeedTypeEnum {
    APP_SHARE("app_share"),
    BUY_PREMIUM("buy_premium"),
    CONTEST("contest"),
    FB_APP_INVITE("fb_app_invite"),
    OPEN_PLACE("open_place"),
    OPEN_SECTION("open_section"),
    PREMIUM("premium"),
    SUBSCRIBE_SECTION("subscribe_section");

    private final String type;

    private ExtraFeedTypeEnum(String type) {
        this.type = type;
    }

    public String getString() {
        return type;
    }
}
