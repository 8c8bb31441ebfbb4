/*
 * Holds the display and banner settings for news lists and article detail screens, and converts
 * them to and from an Android Bundle under the public EXTRA_ keys. Every primitive setting starts
 * at a DEFAULT_ constant and every String setting starts null. fromBundle and Builder.withBundle
 * fall back to those same constants for absent keys, so a Config read from a null or empty Bundle
 * matches a new Config. The nested Builder wraps a single Config that its chained setters change
 * in place. build hands back that same instance rather than a copy.
 */
package ch.nth.news.lib.config;

import android.os.Bundle;

/**
 * Class for the configuration of the news lists and article details
 * 
 */
public class Config {
    
    /**
     * These defaults are used in three places: they initialise the instance fields, and fromBundle
     * and Builder.withBundle pass them to Bundle.getInt/getBoolean for missing keys. Changing one
     * constant here therefore changes all three paths together.
     */
    private final static int DEFAULT_FEATURED_ARTICLES = 1;
    private final static boolean DEFAULT_LIST_SHOW_THUMB = true;
    private final static boolean DEFAULT_LIST_SHOW_DATE = true;
    private final static boolean DEFAULT_LIST_SHOW_AUTHOR = true;
    private final static boolean DEFAULT_LIST_SHOW_DESCRIPTION = false;
    private final static boolean DEFAULT_LIST_SHOW_IMAGE_BADGE = false;
    private final static boolean DEFAULT_LIST_SHOW_VIDEO_BADGE = false;
    private final static boolean DEFAULT_SWIPE_ENABLED = true;
    private final static boolean DEFAULT_DETAILS_SHOW_AUTHOR = true;
    private final static boolean DEFAULT_DETAILS_SHOW_DATE = true;
    private final static boolean DEFAULT_DETAILS_SHOW_DESCRIPTION = true;
    private final static boolean DEFAULT_DETAILS_DISABLE_GALLERY = false;
    private final static boolean DEFAULT_DETAILS_SHOW_NEWS_TITLE_IN_ACTIONBAR = false;
    private final static boolean DEFAULT_GALLERY_SHOW_INLINE = false;
    private final static boolean DEFAULT_GALLERY_SHOW_LINE_INDICATOR = false;
    private final static int DEFAULT_BANNER_POSITION_IN_LIST = 1;
    private final static int DEFAULT_FEATURED_NEWS_ITEM_POSITION = 4;
    /**
     * DEFAULT_NUM_ITEMS (0) is also the fallback for both minimal-badge counts, not only for
     * numItems.
     */
    private final static int DEFAULT_NUM_ITEMS = 0;
    
    /**
     * Keys under which each setting is stored in a Bundle. toBundle writes and fromBundle and
     * Builder.withBundle read with the same constant, so changing a string value keeps that round
     * trip working. A Bundle filled before the change would then read back as defaults.
     */
    public static final String EXTRA_MAIN_BANNER_KEY = "main_banner_key";
    public static final String EXTRA_MAIN_INTERACTIVE_BANNER_KEY = "main_interactive_ad_key";
    public static final String EXTRA_KING_SIZE_BANNER_KEY = "king_size_banner_key";
    public static final String EXTRA_MAIN_PARALLAX_BANNER_KEY = "parallax_banner_key";    
    public static final String EXTRA_FEATURED_ARTICLES = "number_of_featured_articles";
    public static final String EXTRA_LIST_SHOW_THUMB = "news_list_show_thumb";
    public static final String EXTRA_LIST_SHOW_DATE = "news_list_show_date";
    public static final String EXTRA_LIST_SHOW_AUTHOR = "news_list_show_author";
    public static final String EXTRA_LIST_SHOW_DESCRIPTION = "news_list_show_description";
    public static final String EXTRA_LIST_SHOW_IMAGE_BADGE = "news_list_show_image_badge";
    /**
     * The minimal-item keys pair with the badge flags above them but are separate ints, so a
     * Bundle can carry a threshold while the matching flag is false.
     */
    public static final String EXTRA_MINIMAL_ITEMS_FOR_IMAGE_BADGE = "minimal_item_for_image_badge";
    public static final String EXTRA_LIST_SHOW_VIDEO_BADGE = "news_list_show_video_badge";
    public static final String EXTRA_MINIMAL_ITEMS_FOR_VIDEO_BADGE = "minimal_item_for_video_badge";
    public static final String EXTRA_NUM_ITEMS = "num_items";
    public static final String EXTRA_DATE_FORMAT = "date_format";
    public static final String EXTRA_DETAILS_BANNER_KEY = "details_banner_key";
    public static final String EXTRA_DETAILS_BANNER_TOP_KEY = "details_banner_top_key";
    public static final String EXTRA_DETAILS_BANNER_BOTTOM_KEY = "details_banner_bottom_key";
    public static final String EXTRA_DETAILS_INTERACTIVE_BANNER_KEY = "details_interactive_banner_key";
    public static final String EXTRA_DETAILS_PARALLAX_BANNER_KEY = "details_parallax_banner_key";
    public static final String EXTRA_DETAILS_SWIPE_ENABLED = "article_swipe_enabled";
    public static final String EXTRA_DETAILS_SHOW_DATE = "article_show_date";
    public static final String EXTRA_DETAILS_SHOW_DESCRIPTION = "article_show_description";
    public static final String EXTRA_DETAILS_SHOW_AUTHOR = "article_show_author";
    public static final String EXTRA_DETAILS_DISABLE_GALLERY = "article_disable_gallery";
    public static final String EXTRA_DETAILS_SHOW_NEWS_TITLE_IN_ACTIONBAR = "article_show_news_title_in_actionbar";
    public static final String EXTRA_BANNER_POSITION_IN_LIST = "banner_position_in_list";
    public static final String EXTRA_FEATURED_NEWS_ITEM_POSITION = "featured_news_item_position";
    public static final String EXTRA_GALLERY_SHOW_INLINE = "gallery_show_inline";
    public static final String EXTRA_GALLERY_SHOW_LINE_INDICATOR = "gallery_show_line_indicator";
      
    /**
     * Banner key fields have no default constant and stay null until a setter, fromBundle or the
     * Builder assigns them. A String key missing from a Bundle also reads back as null through
     * getString.
     */
    private String mainBannerKey;
    private String mainInteractiveBannerKey;
    /**
     * Stored as mainKingSizeBannerKey but exposed through
     * getKingSizeBannerKey/setKingSizeBannerKey and EXTRA_KING_SIZE_BANNER_KEY, so a search for
     * the field name alone misses its accessors.
     */
    private String mainKingSizeBannerKey;
    private String mainParallaxBannerKey;    
    /**
     * Primitive settings start at their DEFAULT_ constants, so new Config() gives the same values
     * as fromBundle on an empty Bundle.
     */
    private int featuredArticles = DEFAULT_FEATURED_ARTICLES;
    private boolean showListThumb = DEFAULT_LIST_SHOW_THUMB;
    private boolean showListDate = DEFAULT_LIST_SHOW_DATE;
    private boolean showListAuthor = DEFAULT_LIST_SHOW_AUTHOR;
    private boolean showListDescription = DEFAULT_LIST_SHOW_DESCRIPTION;
    private boolean showListImageBadge = DEFAULT_LIST_SHOW_IMAGE_BADGE;
    private boolean showListVideoBadge = DEFAULT_LIST_SHOW_VIDEO_BADGE;
    private int minimalItemsForImageBadge = DEFAULT_NUM_ITEMS;
    private int minimalItemsForVideoBadge = DEFAULT_NUM_ITEMS;
    private int numItems = DEFAULT_NUM_ITEMS;
    /**
     * Has no default and is null unless set. Nothing in this class checks the pattern text.
     */
    private String dateFormat;
    private String detailsBannerKey;
    private String detailsTopBannerKey;
    private String detailsBottomBannerKey;
    private String detailsInteractiveBannerKey;
    private String detailsParallaxBannerKey;
    private boolean swipeEnabled = DEFAULT_SWIPE_ENABLED;
    private boolean showArticleAuthor = DEFAULT_DETAILS_SHOW_AUTHOR;
    private boolean showArticleDate = DEFAULT_DETAILS_SHOW_DATE;
    private boolean showArticleDescription = DEFAULT_DETAILS_SHOW_DESCRIPTION;
    private boolean disableGallery = DEFAULT_DETAILS_DISABLE_GALLERY;
    private boolean showNewsTitleInActionbar = DEFAULT_DETAILS_SHOW_NEWS_TITLE_IN_ACTIONBAR;
    private int bannerPositionInList = DEFAULT_BANNER_POSITION_IN_LIST;
    private int featuredNewsItemPosition = DEFAULT_FEATURED_NEWS_ITEM_POSITION;    
    private boolean showGalleryInline = DEFAULT_GALLERY_SHOW_INLINE;
    private boolean showGalleryLineIndicator = DEFAULT_GALLERY_SHOW_LINE_INDICATOR;    
            
    /**
     * Builds a new Config from a Bundle written by toBundle or filled by a caller with the EXTRA_
     * keys. For a null Bundle the field initialisers stay; otherwise all 30 settings are
     * overwritten. Absent String keys give null and absent primitive keys give the matching
     * DEFAULT_ constant. For example, a Bundle holding only featured_news_item_position = 2 yields
     * featuredNewsItemPosition 2, bannerPositionInList 1, swipeEnabled true and mainBannerKey
     * null.
     */
    public static Config fromBundle(Bundle b) {
        
        Config c = new Config();
        if (b != null) {            
            c.setMainBannerKey(b.getString(EXTRA_MAIN_BANNER_KEY));
            c.setMainInteractiveBannerKey(b.getString(EXTRA_MAIN_INTERACTIVE_BANNER_KEY));
            c.setKingSizeBannerKey(b.getString(EXTRA_KING_SIZE_BANNER_KEY));
            c.setMainParallaxBannerKey(b.getString(EXTRA_MAIN_PARALLAX_BANNER_KEY));
            // The explicit default argument matters: without it Bundle.getInt/getBoolean return 0
            // or false for a missing key. That would differ from defaults such as featuredArticles
            // 1 or showListThumb true.
            c.setFeaturedArticles(b.getInt(EXTRA_FEATURED_ARTICLES, DEFAULT_FEATURED_ARTICLES));
            c.setShowListThumb(b.getBoolean(EXTRA_LIST_SHOW_THUMB, DEFAULT_LIST_SHOW_THUMB));
            c.setShowListDate(b.getBoolean(EXTRA_LIST_SHOW_DATE, DEFAULT_LIST_SHOW_DATE));
            c.setShowListAuthor(b.getBoolean(EXTRA_LIST_SHOW_AUTHOR, DEFAULT_LIST_SHOW_AUTHOR));
            c.setShowListDescription(b.getBoolean(EXTRA_LIST_SHOW_DESCRIPTION, DEFAULT_LIST_SHOW_DESCRIPTION));
            c.setShowListImageBadge(b.getBoolean(EXTRA_LIST_SHOW_IMAGE_BADGE, DEFAULT_LIST_SHOW_IMAGE_BADGE));
            c.setShowListVideoBadge(b.getBoolean(EXTRA_LIST_SHOW_VIDEO_BADGE, DEFAULT_LIST_SHOW_VIDEO_BADGE));
            c.setMinimalItemsForImageBadge(b.getInt(EXTRA_MINIMAL_ITEMS_FOR_IMAGE_BADGE, DEFAULT_NUM_ITEMS));
            c.setMinimalItemsForVideoBadge(b.getInt(EXTRA_MINIMAL_ITEMS_FOR_VIDEO_BADGE, DEFAULT_NUM_ITEMS));
            c.setNumItems(b.getInt(EXTRA_NUM_ITEMS, DEFAULT_NUM_ITEMS));
            // getString without a default, so a missing date_format leaves dateFormat null, the
            // same as its field initialiser.
            c.setDateFormat(b.getString(EXTRA_DATE_FORMAT));
            c.setDetailsBannerKey(b.getString(EXTRA_DETAILS_BANNER_KEY));
            c.setDetailsTopBannerKey(b.getString(EXTRA_DETAILS_BANNER_TOP_KEY));
            c.setDetailsBottomBannerKey(b.getString(EXTRA_DETAILS_BANNER_BOTTOM_KEY));
            c.setDetailsInteractiveBannerKey(b.getString(EXTRA_DETAILS_INTERACTIVE_BANNER_KEY));
            c.setDetailsParallaxBannerKey(b.getString(EXTRA_DETAILS_PARALLAX_BANNER_KEY));
            c.setSwipeEnabled(b.getBoolean(EXTRA_DETAILS_SWIPE_ENABLED, DEFAULT_SWIPE_ENABLED));
            c.setShowArticleDate(b.getBoolean(EXTRA_DETAILS_SHOW_DATE, DEFAULT_DETAILS_SHOW_DATE));
            c.setShowArticleDescription(b.getBoolean(EXTRA_DETAILS_SHOW_DESCRIPTION, DEFAULT_DETAILS_SHOW_DESCRIPTION));
            c.setShowArticleAuthor(b.getBoolean(EXTRA_DETAILS_SHOW_AUTHOR, DEFAULT_DETAILS_SHOW_AUTHOR));
            c.setDisableGallery(b.getBoolean(EXTRA_DETAILS_DISABLE_GALLERY, DEFAULT_DETAILS_DISABLE_GALLERY));
            c.setShowNewsTitleInActionbar(b.getBoolean(EXTRA_DETAILS_SHOW_NEWS_TITLE_IN_ACTIONBAR, DEFAULT_DETAILS_SHOW_NEWS_TITLE_IN_ACTIONBAR));
            c.setBannerPositionInList(b.getInt(EXTRA_BANNER_POSITION_IN_LIST, DEFAULT_BANNER_POSITION_IN_LIST));
            c.setFeaturedNewsItemPosition(b.getInt(EXTRA_FEATURED_NEWS_ITEM_POSITION, DEFAULT_FEATURED_NEWS_ITEM_POSITION));
            c.setShowGalleryInline(b.getBoolean(EXTRA_GALLERY_SHOW_INLINE, DEFAULT_GALLERY_SHOW_INLINE));
            c.setShowGalleryLineIndicator(b.getBoolean(EXTRA_GALLERY_SHOW_LINE_INDICATOR, DEFAULT_GALLERY_SHOW_LINE_INDICATOR));
        }        
        return c;
    }
    
    /**
     * Writes each setting into a fresh Bundle under its EXTRA_ key and returns it. The instance
     * toBundle() calls this with this, so both paths produce identical Bundles.
     */
    public static Bundle toBundle(Config config) {

        Bundle b = new Bundle();

        // A null config gives an empty Bundle, which fromBundle reads as the class defaults. Every
        // field is written below, null Strings included, so fromBundle on a Bundle
        // from this method restores each value.
        if (config != null) {            
            b.putString(EXTRA_MAIN_BANNER_KEY, config.getMainBannerKey());
            b.putString(EXTRA_MAIN_INTERACTIVE_BANNER_KEY, config.getMainInteractiveBannerKey());
            b.putString(EXTRA_KING_SIZE_BANNER_KEY, config.getKingSizeBannerKey());
            b.putString(EXTRA_MAIN_PARALLAX_BANNER_KEY, config.getMainParallaxBannerKey());
            // The featured-article count is read through getFeatured, whose name differs from the
            // setter setFeaturedArticles and from the key number_of_featured_articles.
            b.putInt(EXTRA_FEATURED_ARTICLES, config.getFeatured());
            b.putBoolean(EXTRA_LIST_SHOW_THUMB, config.isShowListThumb());
            b.putBoolean(EXTRA_LIST_SHOW_DATE, config.isShowListDate());
            b.putBoolean(EXTRA_LIST_SHOW_AUTHOR, config.isShowListAuthor());
            b.putBoolean(EXTRA_LIST_SHOW_DESCRIPTION, config.isShowListDescription());
            b.putBoolean(EXTRA_LIST_SHOW_IMAGE_BADGE, config.isShowListImageBadge());
            b.putBoolean(EXTRA_LIST_SHOW_VIDEO_BADGE, config.isShowListVideoBadge());
            b.putInt(EXTRA_MINIMAL_ITEMS_FOR_IMAGE_BADGE, config.getMinimalItemsForImageBadge());
            b.putInt(EXTRA_MINIMAL_ITEMS_FOR_VIDEO_BADGE, config.getMinimalItemsForVideoBadge());
            b.putInt(EXTRA_NUM_ITEMS, config.getNumItems());
            // putString accepts null, so an unset date format is written as a null entry, and
            // getString in fromBundle reads it back as null.
            b.putString(EXTRA_DATE_FORMAT, config.getDateFormat());
            b.putString(EXTRA_DETAILS_BANNER_KEY, config.getDetailsBannerKey());
            b.putString(EXTRA_DETAILS_BANNER_TOP_KEY, config.getDetailsTopBannerKey());
            b.putString(EXTRA_DETAILS_BANNER_BOTTOM_KEY, config.getDetailsBottomBannerKey());
            b.putString(EXTRA_DETAILS_INTERACTIVE_BANNER_KEY, config.getDetailsInteractiveBannerKey());
            b.putString(EXTRA_DETAILS_PARALLAX_BANNER_KEY, config.getDetailsParallaxBannerKey());
            b.putBoolean(EXTRA_DETAILS_SWIPE_ENABLED, config.isSwipeEnabled());
            b.putBoolean(EXTRA_DETAILS_SHOW_DATE, config.isShowArticleDate());
            b.putBoolean(EXTRA_DETAILS_SHOW_DESCRIPTION, config.isShowArticleDescription());
            b.putBoolean(EXTRA_DETAILS_SHOW_AUTHOR, config.isShowArticleAuthor());
            b.putBoolean(EXTRA_DETAILS_DISABLE_GALLERY, config.isDisableGallery());
            b.putBoolean(EXTRA_DETAILS_SHOW_NEWS_TITLE_IN_ACTIONBAR, config.isShowNewsTitleInActionbar());
            b.putInt(EXTRA_BANNER_POSITION_IN_LIST, config.getBannerPositionInList());
            b.putInt(EXTRA_FEATURED_NEWS_ITEM_POSITION, config.getFeaturedNewsItemPosition());
            b.putBoolean(EXTRA_GALLERY_SHOW_INLINE, config.isShowGalleryInline());
            b.putBoolean(EXTRA_GALLERY_SHOW_LINE_INDICATOR, config.isShowGalleryLineIndicator());
        }
        
        return b;
    }
    
    public String getDetailsTopBannerKey() {
        return detailsTopBannerKey;
    }
    
    public void setDetailsTopBannerKey(String detailsTopBannerKey) {
        this.detailsTopBannerKey = detailsTopBannerKey;
    }
    
    public String getDetailsBottomBannerKey() {
        return detailsBottomBannerKey;
    }
    
    public void setDetailsBottomBannerKey(String detailsBottomBannerKey) {
        this.detailsBottomBannerKey = detailsBottomBannerKey;
    }
    
    public void setFeaturedArticles(int featuredArticles) {
        this.featuredArticles = featuredArticles;
    }

    /**
     * Returns the value stored by setFeaturedArticles; toBundle writes it under
     * EXTRA_FEATURED_ARTICLES.
     */
    public int getFeatured() {
        return featuredArticles;
    }
    
    public void setShowListThumb(boolean showListThumb) {
        this.showListThumb = showListThumb;
    }
    
    public boolean isShowListThumb() {
        return showListThumb;
    }
    
    public void setNumItems(int numItems) {
        this.numItems = numItems;
    }

    /**
     * 0 is both the default and a storable value, so an explicit 0 cannot be told apart from an
     * unset one.
     */
    public int getNumItems() {
        return numItems;
    }
    
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
    
    public String getDateFormat() {
        return dateFormat;
    }
    
    public void setMainBannerKey(String mainBannerKey) {
        this.mainBannerKey = mainBannerKey;
    }
    
    public String getMainBannerKey() {
        return mainBannerKey;
    }

    public void setMainInteractiveBannerKey(String mainInteractiveBannerKey) {
        this.mainInteractiveBannerKey = mainInteractiveBannerKey;
    }

    public String getMainInteractiveBannerKey() {
        return mainInteractiveBannerKey;
    }

    /**
     * Writes the field mainKingSizeBannerKey; this accessor pair drops the main prefix.
     */
    public void setKingSizeBannerKey(String kingSizeBannerKey) {
        this.mainKingSizeBannerKey = kingSizeBannerKey;
    }

    public String getKingSizeBannerKey() {
        return mainKingSizeBannerKey;
    }
    
    public String getMainParallaxBannerKey() {
        return mainParallaxBannerKey;
    }

    public void setMainParallaxBannerKey(String mainParallaxBannerKey) {
        this.mainParallaxBannerKey = mainParallaxBannerKey;
    }
    
    public void setDetailsBannerKey(String detailsBannerKey) {
        this.detailsBannerKey = detailsBannerKey;
    }
    
    public String getDetailsBannerKey() {
        return detailsBannerKey;
    }
    
    public void setDetailsInteractiveBannerKey(String detailsInteractiveBannerKey) {
        this.detailsInteractiveBannerKey = detailsInteractiveBannerKey;
    }

    public String getDetailsParallaxBannerKey() {
        return detailsParallaxBannerKey;
    }

    public void setDetailsParallaxBannerKey(String detailsParallaxBannerKey) {
        this.detailsParallaxBannerKey = detailsParallaxBannerKey;
    }
    
    public String getDetailsInteractiveBannerKey() {
        return detailsInteractiveBannerKey;
    }

    /**
     * Instance shortcut for the static toBundle(Config). Because this is never null, the
     * empty-Bundle branch is never taken from here.
     */
    public Bundle toBundle() {        
        return toBundle(this);
    }
    
    public boolean isShowListDate() {
        return showListDate;
    }

    public void setShowListDate(boolean showListDate) {
        this.showListDate = showListDate;
    }

    public boolean isShowListAuthor() {
        return showListAuthor;
    }

    public void setShowListAuthor(boolean showListAuthor) {
        this.showListAuthor = showListAuthor;
    }

    public boolean isShowListDescription() {
        return showListDescription;
    }

    public void setShowListDescription(boolean showListDescription) {
        this.showListDescription = showListDescription;
    }
    
    public boolean isShowListImageBadge() {
        return showListImageBadge;
    }

    public void setShowListImageBadge(boolean showListImageBadge) {
        this.showListImageBadge = showListImageBadge;
    }
    
    public boolean isShowListVideoBadge() {
        return showListVideoBadge;
    }

    public void setShowListVideoBadge(boolean showListVideoBadge) {
        this.showListVideoBadge = showListVideoBadge;
    }

    /**
     * Defaults to 0 via DEFAULT_NUM_ITEMS. There is no range check, so negative counts are stored
     * unchanged.
     */
    public int getMinimalItemsForImageBadge() {
        return minimalItemsForImageBadge;
    }

    public void setMinimalItemsForImageBadge(int minimalItemsForImageBadge) {
        this.minimalItemsForImageBadge = minimalItemsForImageBadge;
    }
    
    public int getMinimalItemsForVideoBadge() {
        return minimalItemsForVideoBadge;
    }

    public void setMinimalItemsForVideoBadge(int minimalItemsForVideoBadge) {
        this.minimalItemsForVideoBadge = minimalItemsForVideoBadge;
    }
    
    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
    
    public boolean isShowArticleAuthor() {
        return showArticleAuthor;
    }

    public void setShowArticleAuthor(boolean showArticleAuthor) {
        this.showArticleAuthor = showArticleAuthor;
    }
    
    public boolean isShowArticleDate() {
        return showArticleDate;
    }

    public void setShowArticleDate(boolean showArticleDate) {
        this.showArticleDate = showArticleDate;
    }
    
    public boolean isShowArticleDescription() {
        return showArticleDescription;
    }

    public void setShowArticleDescription(boolean showArticleDescription) {
        this.showArticleDescription = showArticleDescription;
    }
    
    /**
     * Unlike the show/enabled flags, this one is named for disabling, and it defaults to false.
     */
    public boolean isDisableGallery() {
        return disableGallery;
    }

    public void setDisableGallery(boolean disableGallery) {
        this.disableGallery = disableGallery;
    }
    
    public boolean isShowNewsTitleInActionbar() {
        return showNewsTitleInActionbar;
    }

    public void setShowNewsTitleInActionbar(boolean showNewsTitleInActionbar) {
        this.showNewsTitleInActionbar = showNewsTitleInActionbar;
    }
    
    /**
     * Neither position setter checks range. When the keys are absent, fromBundle and withBundle
     * supply 1 for the banner and 4 for the featured item.
     */
    public int getBannerPositionInList() {
        return bannerPositionInList;
    }
    
    public void setBannerPositionInList(int bannerPostionInList) {
        this.bannerPositionInList = bannerPostionInList;
    }
    
    public int getFeaturedNewsItemPosition() {
        return featuredNewsItemPosition;
    }
    
    public void setFeaturedNewsItemPosition(int featuredNewsItemPosition) {
        this.featuredNewsItemPosition = featuredNewsItemPosition;
    }
    
    public boolean isShowGalleryInline() {
        return showGalleryInline;
    }
    
    public void setShowGalleryInline(boolean showGalleryInline) {
        this.showGalleryInline = showGalleryInline;
    }
    
    public boolean isShowGalleryLineIndicator() {
        return showGalleryLineIndicator;
    }
    
    public void setShowGalleryLineIndicator(boolean showGalleryLineIndicator) {
        this.showGalleryLineIndicator = showGalleryLineIndicator;
    }
    /**********************************************************************\
     * BUILDER
    \***********************************************************************/

    public static class Builder {
        
        /**
         * The single Config that every Builder method writes into. build returns this same object,
         * so setter calls after build still change a Config already handed out. Two calls to build
         * return one shared instance.
         */
        private Config mConfig;
        
        /**
         * Starts from a Config holding every field default.
         */
        public Builder () {
            mConfig = new Config();
        };
        
        /**
         * Sets 26 settings positionally. showListDescription, showArticleDescription,
         * disableGallery and showNewsTitleInActionbar are not parameters, so they keep their
         * defaults (false, true, false, false) unless chained setters change them. Many
         * neighbouring parameters share a type, such as the run of booleans and the int positions,
         * so swapped arguments still compile.
         */
        public Builder (String mainBannerKey, String mainInteractiveBannerKey,
        String mainKingSizeBannerKey, String mainParallaxBannerKey,
                int featuredArticles, boolean showListThumb,
                boolean showListDate, boolean showListAuthor, boolean showListImageBadge, boolean showListVideoBadge, int minimalItemsForImageBadge, int minimalItemsForVideoBadge, String dateFormat,
                String detailsBannerKey, String detailsTopBannerKey, String detailsBottomBannerKey, 
                String detailsInteractiveBannerKey,
                String detailsParallaxBannerKey, int numItems, boolean swipeEnabled, 
                boolean showArticleAuthor, boolean showArticleDate, int bannerPositionInList, int featuredNewsItemPosition,
                boolean isGalleryInline, boolean isGalleryLineIndicator) {
            
            // A fresh Config supplies the defaults for the four settings this constructor does not
            // take.
            mConfig = new Config();

            mConfig.setMainBannerKey(mainBannerKey);
            mConfig.setMainInteractiveBannerKey(mainInteractiveBannerKey);
            mConfig.setKingSizeBannerKey(mainKingSizeBannerKey);
            mConfig.setMainParallaxBannerKey(mainParallaxBannerKey);
            mConfig.setFeaturedArticles(featuredArticles);
            mConfig.setShowListThumb(showListThumb);
            mConfig.setShowListDate(showListDate);
            mConfig.setShowListAuthor(showListAuthor);
            mConfig.setShowListImageBadge(showListImageBadge);
            mConfig.setShowListVideoBadge(showListVideoBadge);
            mConfig.setMinimalItemsForImageBadge(minimalItemsForImageBadge);
            mConfig.setMinimalItemsForVideoBadge(minimalItemsForVideoBadge);
            mConfig.setShowListAuthor(showListAuthor);
            mConfig.setDateFormat(dateFormat);
            mConfig.setDetailsBannerKey(detailsBannerKey);
            mConfig.setDetailsTopBannerKey(detailsTopBannerKey);
            mConfig.setDetailsBottomBannerKey(detailsBottomBannerKey);
            mConfig.setDetailsInteractiveBannerKey(detailsInteractiveBannerKey);
            mConfig.setDetailsParallaxBannerKey(detailsParallaxBannerKey);
            mConfig.setNumItems(numItems);
            mConfig.setSwipeEnabled(swipeEnabled);
            mConfig.setShowArticleAuthor(showArticleAuthor);
            mConfig.setShowArticleDate(showArticleDate);
            mConfig.setBannerPositionInList(bannerPositionInList);
            mConfig.setFeaturedNewsItemPosition(featuredNewsItemPosition);
            mConfig.setShowGalleryInline(isGalleryInline);
            mConfig.setShowGalleryLineIndicator(isGalleryLineIndicator);
        }
        
        /**
         * Replaces the settings from a Bundle. A null Bundle swaps in a new default Config,
         * dropping everything set on this Builder so far, and a Config already returned by build
         * keeps the old object. A non-null Bundle overwrites all 30 settings, using the DEFAULT_
         * constants or null for absent keys, so earlier builder calls are lost either way. Call it
         * before the individual setters whose values should remain.
         */
        public Builder withBundle(Bundle bundle) {
            
            if (bundle == null) {
                mConfig = new Config();
            } else {
                // Same reads as fromBundle, but applied to the existing mConfig rather than a new
                // instance. An object already returned by build therefore changes too.
                mConfig.setMainBannerKey(bundle.getString(EXTRA_MAIN_BANNER_KEY));
                mConfig.setMainInteractiveBannerKey(bundle.getString(EXTRA_MAIN_INTERACTIVE_BANNER_KEY));
                mConfig.setKingSizeBannerKey(bundle.getString(EXTRA_KING_SIZE_BANNER_KEY));
                mConfig.setMainParallaxBannerKey(bundle.getString(EXTRA_MAIN_PARALLAX_BANNER_KEY));
                mConfig.setFeaturedArticles(bundle.getInt(EXTRA_FEATURED_ARTICLES, DEFAULT_FEATURED_ARTICLES));
                mConfig.setShowListThumb(bundle.getBoolean(EXTRA_LIST_SHOW_THUMB, DEFAULT_LIST_SHOW_THUMB));
                mConfig.setShowListDate(bundle.getBoolean(EXTRA_LIST_SHOW_DATE, DEFAULT_LIST_SHOW_DATE));
                mConfig.setShowListAuthor(bundle.getBoolean(EXTRA_LIST_SHOW_AUTHOR, DEFAULT_LIST_SHOW_AUTHOR));
                mConfig.setShowListDescription(bundle.getBoolean(EXTRA_LIST_SHOW_DESCRIPTION, DEFAULT_LIST_SHOW_DESCRIPTION));
                mConfig.setShowListImageBadge(bundle.getBoolean(EXTRA_LIST_SHOW_IMAGE_BADGE, DEFAULT_LIST_SHOW_IMAGE_BADGE));
                mConfig.setShowListVideoBadge(bundle.getBoolean(EXTRA_LIST_SHOW_VIDEO_BADGE, DEFAULT_LIST_SHOW_VIDEO_BADGE));
                mConfig.setMinimalItemsForImageBadge(bundle.getInt(EXTRA_MINIMAL_ITEMS_FOR_IMAGE_BADGE, DEFAULT_NUM_ITEMS));
                mConfig.setMinimalItemsForVideoBadge(bundle.getInt(EXTRA_MINIMAL_ITEMS_FOR_VIDEO_BADGE, DEFAULT_NUM_ITEMS));
                mConfig.setDateFormat(bundle.getString(EXTRA_DATE_FORMAT));
                mConfig.setDetailsBannerKey(bundle.getString(EXTRA_DETAILS_BANNER_KEY));
                mConfig.setDetailsTopBannerKey(bundle.getString(EXTRA_DETAILS_BANNER_TOP_KEY));
                mConfig.setDetailsBottomBannerKey(bundle.getString(EXTRA_DETAILS_BANNER_BOTTOM_KEY));
                mConfig.setDetailsInteractiveBannerKey(bundle.getString(EXTRA_DETAILS_INTERACTIVE_BANNER_KEY));
                mConfig.setDetailsParallaxBannerKey(bundle.getString(EXTRA_DETAILS_PARALLAX_BANNER_KEY));
                // numItems is read here after the banner keys, while fromBundle reads it earlier.
                // The order has no effect because each key is read independently.
                mConfig.setNumItems(bundle.getInt(EXTRA_NUM_ITEMS, DEFAULT_NUM_ITEMS));
                mConfig.setSwipeEnabled(bundle.getBoolean(EXTRA_DETAILS_SWIPE_ENABLED, DEFAULT_SWIPE_ENABLED));
                mConfig.setShowArticleDate(bundle.getBoolean(EXTRA_DETAILS_SHOW_DATE, DEFAULT_DETAILS_SHOW_DATE));
                mConfig.setShowArticleDescription(bundle.getBoolean(EXTRA_DETAILS_SHOW_DESCRIPTION, DEFAULT_DETAILS_SHOW_DESCRIPTION));
                mConfig.setShowArticleAuthor(bundle.getBoolean(EXTRA_DETAILS_SHOW_AUTHOR, DEFAULT_DETAILS_SHOW_AUTHOR));
                mConfig.setDisableGallery(bundle.getBoolean(EXTRA_DETAILS_DISABLE_GALLERY, DEFAULT_DETAILS_DISABLE_GALLERY));
                mConfig.setShowNewsTitleInActionbar(bundle.getBoolean(EXTRA_DETAILS_SHOW_NEWS_TITLE_IN_ACTIONBAR, DEFAULT_DETAILS_SHOW_NEWS_TITLE_IN_ACTIONBAR));
                mConfig.setBannerPositionInList(bundle.getInt(EXTRA_BANNER_POSITION_IN_LIST, DEFAULT_BANNER_POSITION_IN_LIST));
                mConfig.setFeaturedNewsItemPosition(bundle.getInt(EXTRA_FEATURED_NEWS_ITEM_POSITION, DEFAULT_FEATURED_NEWS_ITEM_POSITION));
                mConfig.setShowGalleryInline(bundle.getBoolean(EXTRA_GALLERY_SHOW_INLINE, DEFAULT_GALLERY_SHOW_INLINE));
                mConfig.setShowGalleryLineIndicator(bundle.getBoolean(EXTRA_GALLERY_SHOW_LINE_INDICATOR, DEFAULT_GALLERY_SHOW_LINE_INDICATOR));
            }
            
            return this;
        }

        /**
         * Returns the live mConfig, not a copy.
         */
        public Config build() {            
            return mConfig;
        }

        /**
         * Each Builder setter forwards to the matching Config setter and returns this for
         * chaining. No value is checked, so a negative count or position is stored as given.
         */
        public Builder setFeaturedArticles(int featured) {
            mConfig.setFeaturedArticles(featured);
            return this;
        }

        public Builder setShowListThumb(boolean showListThumb) {
            mConfig.setShowListThumb(showListThumb);
            return this;
        }
        
        public Builder setShowListDate(boolean showListDate) {
            mConfig.setShowListDate(showListDate);
            return this;
        }
        
        public Builder setShowListAuthor(boolean showListAuthor) {
            mConfig.setShowListAuthor(showListAuthor);
            return this;
        }
        
        /**
         * The only Builder route to showListDescription apart from withBundle, since the long
         * constructor has no parameter for it.
         */
        public Builder setShowListDescription(boolean showListDescription) {
            mConfig.setShowListDescription(showListDescription);
            return this;
        }
        
        public Builder setShowListImageBadge(boolean showListImageBadge) {
            mConfig.setShowListImageBadge(showListImageBadge);
            return this;
        }
        
        public Builder setShowListVideoBadge(boolean showListVideoBadge) {
            mConfig.setShowListVideoBadge(showListVideoBadge);
            return this;
        }

        /**
         * Threshold for the image badge, default 0. It is stored independently of
         * setShowListImageBadge, so setting one does not turn on the other.
         */
        public Builder setMinimalItemsForImageBadge(int numItems) {
            mConfig.setMinimalItemsForImageBadge(numItems);
            return this;
        }
        
        /**
         * Threshold for the video badge, default 0. It is stored independently of
         * setShowListVideoBadge, so setting one does not turn on the other.
         */
        public Builder setMinimalItemsForVideoBadge(int numItems) {
            mConfig.setMinimalItemsForVideoBadge(numItems);
            return this;
        }
        
        /**
         * The with- prefix here and on the banner-key methods is naming only; these methods behave
         * like the set- methods.
         */
        public Builder withNumItems(int numItems) {
            mConfig.setNumItems(numItems);
            return this;
        }

        public Builder withDateFormat(String dateFormat) {
            mConfig.setDateFormat(dateFormat);
            return this;
        }

        /**
         * Banner keys accept null, which leaves the key unset just as a missing Bundle entry does;
         * toBundle then writes a null entry under the key.
         */
        public Builder withMainBannerKey(String mainBannerKey) {
            mConfig.setMainBannerKey(mainBannerKey);
            return this;
        }
        
        public Builder withMainInteractiveBannerKey(String mainInteractiveBannerKey) {
            mConfig.setMainInteractiveBannerKey(mainInteractiveBannerKey);
            return this;
        }
        
        public Builder withKingSizeBannerKey(String kingSizeBannerKey) {
            mConfig.setKingSizeBannerKey(kingSizeBannerKey);
            return this;
        }
        
        public Builder withMainParallaxBannerKey(String mainParallaxBannerKey) {
            mConfig.setMainParallaxBannerKey(mainParallaxBannerKey);
            return this;
        }

        public Builder withDetailsBannerKey(String detailsBannerKey) {
            mConfig.setDetailsBannerKey(detailsBannerKey);
            return this;
        }
        
        /**
         * Writes detailsTopBannerKey, which toBundle stores under details_banner_top_key.
         */
        public Builder withDetailsTopBannerKey(String bannerKey) {
            mConfig.setDetailsTopBannerKey(bannerKey);
            return this;
        }
        
        public Builder withDetailsBottomBannerKey(String banner) {
            mConfig.setDetailsBottomBannerKey(banner);
            return this;
        }
        
        public Builder withDetailsInteractiveBannerKey(String detailsInteractiveBannerKey) {
            mConfig.setDetailsInteractiveBannerKey(detailsInteractiveBannerKey);
            return this;
        }
        
        public Builder withDetailsParallaxBannerKey(String detailsParallaxBannerKey) {
            mConfig.setDetailsParallaxBannerKey(detailsParallaxBannerKey);
            return this;
        }
        
        /**
         * Stored in swipeEnabled, which has no details prefix in its field or getter, though its
         * key constant is EXTRA_DETAILS_SWIPE_ENABLED.
         */
        public Builder setSwipeEnabled(boolean swipe) {
            mConfig.setSwipeEnabled(swipe);
            return this;
        }
        
        public Builder setShowArticleDate(boolean showArticleDate) {
            mConfig.setShowArticleDate(showArticleDate);
            return this;
        }
        
        /**
         * Another setting the long constructor omits; its default is true, so it must be set to
         * false explicitly to change it.
         */
        public Builder setShowArticleDescription(boolean showArticleDescription) {
            mConfig.setShowArticleDescription(showArticleDescription);
            return this;
        }
        
        public Builder setShowArticleAuthor(boolean showArticleAuthor) {
            mConfig.setShowArticleAuthor(showArticleAuthor);
            return this;
        }
        
        /**
         * Passing true sets disableGallery. The long constructor omits this setting, so from the
         * Builder it is reachable only here or through withBundle.
         */
        public Builder setDisableGallery(boolean disableGallery) {
            mConfig.setDisableGallery(disableGallery);
            return this;
        }
        
        /**
         * Also omitted by the long constructor, so it is reachable only here or through
         * withBundle; default false.
         */
        public Builder setShowNewsTitleInActionbar(boolean showNewsTitleInActionbar) {
            mConfig.setShowNewsTitleInActionbar(showNewsTitleInActionbar);
            return this;
        }
        
        public Builder setBannerPositionInList(int bannerPostionInList) {
            mConfig.setBannerPositionInList(bannerPostionInList);
            return this;
        }
        
        /**
         * Stored as given; nothing here relates it to bannerPositionInList or numItems.
         */
        public Builder setFeaturedNewsItemPosition(int featuredNewsItemPosition) {
            mConfig.setFeaturedNewsItemPosition(featuredNewsItemPosition);
            return this;
        }

        /**
         * The long constructor passed this flag as isGalleryInline. A later call here overwrites
         * what that constructor stored.
         */
        public Builder setShowGalleryInline(boolean isShowGalleryInline) {
            mConfig.setShowGalleryInline(isShowGalleryInline);
            return this;
        }

        /**
         * The long constructor passed this flag as isGalleryLineIndicator. A later call here
         * overwrites what that constructor stored, and the default is false.
         */
        public Builder setShowGalleryLineIndicator(boolean isShowGalleryLineIndicator) {
            mConfig.setShowGalleryLineIndicator(isShowGalleryLineIndicator);
            return this;
        }
        
    }


}
