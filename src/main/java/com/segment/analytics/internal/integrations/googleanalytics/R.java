package com.segment.analytics.internal.integrations.googleanalytics;

public final class R {

    public static final class attr {
        public static final int adSize = 2130772026;
        public static final int adSizes = 2130772027;
        public static final int adUnitId = 2130772028;
        public static final int circleCrop = 2130772266;
        public static final int imageAspectRatio = 2130772265;
        public static final int imageAspectRatioAdjust = 2130772264;
    }

    public static final class color {
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837663;
        public static final int common_ic_googleplayservices = 2130837684;
    }

    public static final class id {
        public static final int adjust_height = 2131886168;
        public static final int adjust_width = 2131886169;
        public static final int none = 2131886114;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131755016;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131296256;
    }

    public static final class string {
        public static final int accept = 2131362533;
        public static final int common_google_play_services_enable_button = 2131361864;
        public static final int common_google_play_services_enable_text = 2131361865;
        public static final int common_google_play_services_enable_title = 2131361866;
        public static final int common_google_play_services_install_button = 2131361867;
        public static final int common_google_play_services_install_text_phone = 2131361868;
        public static final int common_google_play_services_install_text_tablet = 2131361869;
        public static final int common_google_play_services_install_title = 2131361870;
        public static final int common_google_play_services_notification_ticker = 2131361871;
        public static final int common_google_play_services_unknown_issue = 2131361872;
        public static final int common_google_play_services_unsupported_text = 2131361873;
        public static final int common_google_play_services_unsupported_title = 2131361874;
        public static final int common_google_play_services_update_button = 2131361875;
        public static final int common_google_play_services_update_text = 2131361876;
        public static final int common_google_play_services_update_title = 2131361877;
        public static final int common_google_play_services_updating_text = 2131361878;
        public static final int common_google_play_services_updating_title = 2131361879;
        public static final int common_open_on_phone = 2131361881;
        public static final int create_calendar_message = 2131362559;
        public static final int create_calendar_title = 2131362560;
        public static final int decline = 2131362565;
        public static final int dummy_value = 2131362571;
        public static final int store_picture_message = 2131362709;
        public static final int store_picture_title = 2131362710;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131558756;
    }

    public static final class styleable {
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
    }
}
