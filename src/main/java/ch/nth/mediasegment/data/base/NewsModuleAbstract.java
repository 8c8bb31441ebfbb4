/*
 * Shared plist-mapped settings for news modules: ad unit keys for the main list and article
 * screens, plus a pagination limit, all optional strings. Subclasses read them through the getters
 * when building their own output, such as a launch Bundle. Only the top and bottom article banner
 * keys have setters, so code can replace those two values after parsing.
 */
package ch.nth.mediasegment.data.base;

import ch.nth.simpleplist.annotation.Property;

public abstract class NewsModuleAbstract extends ModuleAbstract {
    /**
     * Keys ending in _android are platform-specific entries; the top and bottom banner keys have
     * no such suffix.
     */
    @Property(name = "main_banner_key_android", required = false)
    private String mainBannerKey;
    @Property(name = "main_interactive_ad_key_android", required = false)
    private String mainInteractiveAdKey;
    @Property(name = "article_banner_key_android", required = false)
    private String articleBannerKey;
    @Property(name = "article_interactive_ad_key_android", required = false)
    private String articleInteractiveAdKey;
    @Property(name = "article_king_size_banner_key_android", required = false)
    private String articleKingSizeBannerKey;
    @Property(name = "article_banner_top_key", required = false)
    private String articleBannerTopKey;
    @Property(name = "article_banner_bottom_key", required = false)
    private String articleBannerBottomKey;
    /**
     * Kept as a string, as in the plist; callers convert it, for example NTHGenericNewsModule
     * passes it through Utils.getIntValue to produce num_items.
     */
    @Property(name = "news_list_pagination_limit", required = false)
    private String newsListPaginationLimit;

    public String getMainBannerKey() {
        return mainBannerKey;
    }

    public String getMainInteractiveAdKey() {
        return mainInteractiveAdKey;
    }

    public String getArticleBannerKey() {
        return articleBannerKey;
    }

    public String getArticleInteractiveAdKey() {
        return articleInteractiveAdKey;
    }

    public String getNewsListPaginationLimit() {
        return newsListPaginationLimit;
    }

    public String getArticleKingSizeBannerKey() {
        return articleKingSizeBannerKey;
    }

    public String getArticleBannerTopKey() {
        return articleBannerTopKey;
    }

    public void setArticleBannerTopKey(String articleBannerTopKey) {
        this.articleBannerTopKey = articleBannerTopKey;
    }

    public String getArticleBannerBottomKey() {
        return articleBannerBottomKey;
    }

    public void setArticleBannerBottomKey(String articleBannerBottomKey) {
        this.articleBannerBottomKey = articleBannerBottomKey;
    }

}
