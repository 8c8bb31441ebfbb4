/*
 * Holds string keys for the settings screen, grouped under a nested string class so they read as
 * T.string.name. Each value equals its field's own name.
 */
package ch.nth.news.common.settings;

public final class T {

    /**
     * Every field is a compile-time constant, so callers get the literal inlined and never need an
     * instance of this inner class.
     */
    public final class string {

        /**
         * Keys for the settings screen and its title.
         */
        public static final String settings_app = "settings_app";
        public static final String settings_title_settings = "settings_title_settings";

        /**
         * Keys for the result of deleting downloaded content, one for success and one for failure.
         */
        public static final String settings_content_delete_success = "settings_content_delete_success";
        public static final String settings_content_delete_fail = "settings_content_delete_fail";

        /**
         * Keys for the language, category and breaking-news options.
         */
        public static final String settings_language = "settings_language";
        public static final String settings_categories = "settings_categories";
        public static final String settings_breaking_news_summary = "settings_breaking_news_summary";
        public static final String settings_breaking_news_popup = "settings_breaking_news_popup";

        /**
         * Keys for offline download and network use. The three automatic-update choices are Wi-Fi
         * and 3G, Wi-Fi only, and never.
         */
        public static final String settings_download_to_go = "settings_download_to_go";
        public static final String settings_use_cellular_data = "settings_use_cellular_data";
        public static final String settings_automatic_update = "settings_automatic_update";
        public static final String settings_wi_fi_and_3g = "settings_wi_fi_and_3g";
        public static final String settings_wi_fi_only = "settings_wi_fi_only";
        public static final String settings_never = "settings_never";
        public static final String settings_last_download_s = "settings_last_download_s";

        /**
         * Keys for the delete-content preference and its yes/no confirmation dialog.
         */
        public static final String settings_delete_downloaded_content = "settings_delete_downloaded_content";
        public static final String settings_preference_delete_content_summary_text = "settings_preference_delete_content_summary_text";
        public static final String settings_dialog_button_yes = "settings_dialog_button_yes";
        public static final String settings_dialog_button_no = "settings_dialog_button_no";
        public static final String settings_dialog_delete_message = "settings_dialog_delete_message";

        /**
         * Keys for starting, stopping and finishing a content download, and for the titles of the
         * download and delete dialogs.
         */
        public static final String settings_download_content = "settings_download_content";
        public static final String settings_stop_downloading = "settings_stop_downloading";
        public static final String settings_download_complete = "settings_download_complete";
        public static final String settings_dialog_download_message = "settings_dialog_download_message";
        public static final String settings_dialog_title_download_content = "settings_dialog_title_download_content";
        public static final String settings_dialog_title_delete_content = "settings_dialog_title_delete_content";

    }
}
