package ch.nth.mas.mediation;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010031;
        public static final int adSizes = 0x7f010032;
        public static final int adUnitId = 0x7f010033;
        public static final int circleCrop = 0x7f0100d7;
        public static final int imageAspectRatio = 0x7f0100d6;
        public static final int imageAspectRatioAdjust = 0x7f0100d5;
        public static final int masAppId = 0x7f01002d;
        public static final int masConfigUrl = 0x7f01002f;
        public static final int masInline = 0x7f010030;
        public static final int masSubPlace = 0x7f01002e;
        public static final int buttonSize = 0x7f0100fb;
        public static final int colorScheme = 0x7f0100fc;
        public static final int scopeUris = 0x7f0100fd;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0c0091;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0c001a;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0c001b;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0c001c;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0c001d;
        public static final int common_google_signin_btn_text_light = 0x7f0c0092;
        public static final int common_google_signin_btn_text_light_default = 0x7f0c001e;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0c001f;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0c0020;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0c0021;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020070;
        public static final int common_google_signin_btn_icon_dark = 0x7f020071;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020072;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020073;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020074;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020075;
        public static final int common_google_signin_btn_icon_light = 0x7f020076;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020077;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020078;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020079;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02007a;
        public static final int common_google_signin_btn_text_dark = 0x7f02007b;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02007c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02007d;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02007e;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f02007f;
        public static final int common_google_signin_btn_text_light = 0x7f020080;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020081;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020082;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020083;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020084;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0d0035;
        public static final int adjust_width = 0x7f0d0036;
        public static final int auto = 0x7f0d003f;
        public static final int dark = 0x7f0d0040;
        public static final int icon_only = 0x7f0d003c;
        public static final int light = 0x7f0d0041;
        public static final int none = 0x7f0d0019;
        public static final int standard = 0x7f0d003d;
        public static final int wide = 0x7f0d003e;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0e0008;
    }
    public static final class string {
        public static final int accept = 0x7f070013;
        public static final int common_google_play_services_enable_button = 0x7f070014;
        public static final int common_google_play_services_enable_text = 0x7f070015;
        public static final int common_google_play_services_enable_title = 0x7f070016;
        public static final int common_google_play_services_install_button = 0x7f070017;
        public static final int common_google_play_services_install_text = 0x7f070018;
        public static final int common_google_play_services_install_title = 0x7f070019;
        public static final int common_google_play_services_notification_ticker = 0x7f07001a;
        public static final int common_google_play_services_unknown_issue = 0x7f07001b;
        public static final int common_google_play_services_unsupported_text = 0x7f07001c;
        public static final int common_google_play_services_update_button = 0x7f07001d;
        public static final int common_google_play_services_update_text = 0x7f07001e;
        public static final int common_google_play_services_update_title = 0x7f07001f;
        public static final int common_google_play_services_updating_text = 0x7f070020;
        public static final int common_google_play_services_wear_update_text = 0x7f070021;
        public static final int common_open_on_phone = 0x7f070022;
        public static final int common_signin_button_text = 0x7f070023;
        public static final int common_signin_button_text_long = 0x7f070024;
        public static final int create_calendar_message = 0x7f070025;
        public static final int create_calendar_title = 0x7f070026;
        public static final int debug_menu_ad_information = 0x7f070027;
        public static final int debug_menu_creative_preview = 0x7f070028;
        public static final int debug_menu_title = 0x7f070029;
        public static final int debug_menu_troubleshooting = 0x7f07002a;
        public static final int decline = 0x7f07002b;
        public static final int store_picture_message = 0x7f07002d;
        public static final int store_picture_title = 0x7f07002e;
    }
    public static final class styleable {
        public static final int[] AdView = { 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030 };
        public static final int AdView_masAppId = 0;
        public static final int AdView_masSubPlace = 1;
        public static final int AdView_masConfigUrl = 2;
        public static final int AdView_masInline = 3;
        public static final int[] AdsAttrs = { 0x7f010031, 0x7f010032, 0x7f010033 };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = { 0x7f0100d5, 0x7f0100d6, 0x7f0100d7 };
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] SignInButton = { 0x7f0100fb, 0x7f0100fc, 0x7f0100fd };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f090154;
    }
}
