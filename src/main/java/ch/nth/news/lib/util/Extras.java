package ch.nth.news.lib.util;

/**
 * general purpose EXTRA constants used by the app.
 */
public class Extras {

    // category id of the news item
    public static final String EXTRA_CATEGORY_ID = "category_id";
    // category color
    public static final String EXTRA_CATEGORY_COLOR = "category_color";
    // category: holds a {@link NewsCategory}
    public static final String EXTRA_CATEGORY = "category";
    // categories: holds a list of {@link NewsCategory}s (or subclasses)
    public static final String EXTRA_CATEGORIES = "categories";

    /**
     * Same key string as EXTRA_CATEGORY_MAS_ID, so both constants read and write the same extra.
     */
    @Deprecated
    public static final String EXTRA_CAT_MAS_ID = "category_mas_id";

    @Deprecated
    public static final String EXTRA_CAT_INTERACTIVE_ID = "category_interactive_mas_id";

    /**
     * Equal in value to the deprecated EXTRA_CAT_MAS_ID. Senders using either constant reach the
     * same receiver.
     */
    public static final String EXTRA_CATEGORY_MAS_ID = "category_mas_id";

    // item: holds a {@link NewsItem}
    public static final String EXTRA_ITEM = "item";
    // items: holds a list of {@link NewsItem}s (or subclasses)
    public static final String EXTRA_ITEMS = "items";
    // items_count: holds the items count
    public static final String EXTRA_ITEMS_COUNT = "items_count";

    public static final String EXTRA_PHRASE = "phrase";

    public static final String EXTRA_SETTINGS_CONFIG = "settings_config";

    public static final String EXTRA_FILE = "file";
    public static final String EXTRA_FILES = "files";

    public static final String EXTRA_IS_FROM_SEARCH = "is_from_search";
    public static final String EXTRA_IS_FROM_BOOKMARKS = "is_from_bookmarks";
    /**
     * Camel-case keys, unlike most keys here. Intent extra keys are case-sensitive, so always use
     * the constants.
     */
    public static final String EXTRA_BOOKMARK_LAYOUT_ID = "bookmarkLayoutId";
    public static final String EXTRA_BOOKMARK_LAYOUT_NUMBER = "bookmarkLayoutNumber";

    public static final String EXTRA_HAS_LATEST_NEWS = "has_latest_news";

    public static final String EXTRA_CUSTOM_BACK_ICON_RESID = "custom_back_icon_resid";

    /**
     * "itemID" is distinct from EXTRA_ITEM ("item"). The first carries an id, the second the item
     * itself.
     */
    public static final String EXTRA_ITEM_ID = "itemID";

    public static final String EXTRA_FILE_ID = "fileID";

    /**
     * EXTRA for providerTags
     */
    public static final String EXTRA_PROVIDER_TAG = "providerTag";
    /**
     * EXTRA to use a custom bookmark managerTag, not the generic one
     */
    public static final String EXTRA_BOOKMARK_MANAGER_TAG = "bookmarkManagerTag";

    public static final String KEY_MAS_APID = "mas_apid";
    public static final String KEY_MAS_APID_INTERACTIVE = "mas_apid_interactive";
    public static final String KEY_MAS_APID_PARALLAX = "mas_apid_parallax";
}
