/*
 * Plist-mapped settings for the generic news module that are turned into an Android Bundle of
 * screen options. Parsing fills the annotated fields, while the two unannotated ones, dateFormat
 * and showInteractiveBanner, keep their defaults of null and false unless code calls their
 * setters. Those setters must run before generateIntentBundle for their values to reach its
 * output. generateIntentBundle copies the inherited ad keys, converts numeric strings to ints and
 * copies the display flags under its own key names.
 */
package ch.nth.mediasegment.data.config;

import android.os.Bundle;

import ch.nth.mediasegment.data.base.NewsModuleAbstract;
import ch.nth.mediasegment.utils.Utils;
import ch.nth.simpleplist.annotation.Property;

public class NTHGenericNewsModule extends NewsModuleAbstract {

    /**
     * Numeric settings are held as strings and converted only when the Bundle is built.
     */
    @Property(name = "minimal_items_for_image_badge", required = false)
    private String minItemsForImageBadge;
    /**
     * Primitive flags start as false, so if parsing leaves a flag untouched it reads as false.
     */
    @Property(name = "show_photo_badge", required = false)
    private boolean showPhotoBadge;
    @Property(name = "minimal_items_for_video_badge", required = false)
    private String minItemsForVideoBadge;
    @Property(name = "show_video_badge", required = false)
    private boolean showVideoBadge;
    @Property(name = "number_of_featured_articles", required = false)
    private String numberOfFeaturedArticles;
    @Property(name = "news_list_show_thumb", required = false)
    private boolean newsListShowThumb;
    @Property(name = "news_list_show_date", required = false)
    private boolean newsListShowDate;
    @Property(name = "news_list_show_author", required = false)
    private boolean newsListShowAuthor;
    @Property(name = "article_swipe_enabled", required = false)
    private boolean articleSwipeEnabled;
    @Property(name = "article_show_author", required = false)
    private boolean articleShowAuthor;
    @Property(name = "article_show_date", required = false)
    private boolean articleShowDate;
    @Property(name = "article_show_description", required = false)
    private boolean articleShowDescription;
    /**
     * Not annotated, so never filled from the module dictionary; it is supplied through
     * setDateFormat and forwarded as date_format.
     */
    private String dateFormat;

    public String getNumberOfFeaturedArticles() {
        return numberOfFeaturedArticles;
    }

    public boolean isNewsListShowThumb() {
        return newsListShowThumb;
    }

    public boolean isNewsListShowDate() {
        return newsListShowDate;
    }

    public boolean isNewsListShowAuthor() {
        return newsListShowAuthor;
    }

    public boolean isArticleSwipeEnabled() {
        return articleSwipeEnabled;
    }

    public boolean isArticleShowAuthor() {
        return articleShowAuthor;
    }

    public boolean isArticleShowDate() {
        return articleShowDate;
    }

    public boolean isArticleShowDescription() {
        return articleShowDescription;
    }

    /**
     * Also not annotated; it defaults to false, which leaves main_interactive_ad_key out of the
     * Bundle.
     */
    private boolean showInteractiveBanner;

    public void setShowInteractiveBanner(boolean showInteractiveBanner) {
        this.showInteractiveBanner = showInteractiveBanner;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public boolean isShowPhotoBadge() {
        return showPhotoBadge;
    }

    public boolean isShowVideoBadge() {
        return showVideoBadge;
    }

    public String getMinItemsForImageBadge() {
        return minItemsForImageBadge;
    }

    public String getMinItemsForVideoBadge() {
        return minItemsForVideoBadge;
    }

    /**
     * Builds a fresh Bundle on each call. The Bundle keys differ from the plist keys
     * (article_banner_key_android becomes details_banner_key), so receivers must use the names
     * written here.
     */
    @Override
    public Bundle generateIntentBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("main_banner_key", getMainBannerKey());
        // Only this key is conditional; details_interactive_banner_key below is always added, even
        // when its value is null.
        if(showInteractiveBanner)
            bundle.putString("main_interactive_ad_key", getMainInteractiveAdKey());
        bundle.putString("details_banner_key", getArticleBannerKey());
        bundle.putString("details_interactive_banner_key", getArticleInteractiveAdKey());
        bundle.putString("king_size_banner_key", getArticleKingSizeBannerKey());
        bundle.putString("details_banner_top_key", getArticleBannerTopKey());
        bundle.putString("details_banner_bottom_key", getArticleBannerBottomKey());
        // How a missing or non-numeric string converts depends on Utils.getIntValue; the same
        // applies to the three badge and featured counts.
        int numItems = Utils.getIntValue(getNewsListPaginationLimit());
        bundle.putInt("num_items", numItems);
        bundle.putInt("minimal_item_for_image_badge", Utils.getIntValue(getMinItemsForImageBadge()));
        bundle.putInt("minimal_item_for_video_badge", Utils.getIntValue(getMinItemsForVideoBadge()));
        bundle.putInt("number_of_featured_articles", Utils.getIntValue(getNumberOfFeaturedArticles()));
        bundle.putBoolean("news_list_show_thumb", isNewsListShowThumb());
        bundle.putBoolean("news_list_show_date", isNewsListShowDate());
        bundle.putBoolean("news_list_show_author", isNewsListShowAuthor());
        bundle.putBoolean("article_swipe_enabled", isArticleSwipeEnabled());
        bundle.putBoolean("article_show_author", isArticleShowAuthor());
        bundle.putBoolean("article_show_date", isArticleShowDate());
        bundle.putBoolean("article_show_description", isArticleShowDescription());
        // Null unless setDateFormat ran before this call.
        bundle.putString("date_format", getDateFormat());
        bundle.putBoolean("news_list_show_image_badge", isShowPhotoBadge());
        bundle.putBoolean("news_list_show_video_badge", isShowVideoBadge());
        return bundle;
    }

    public String getDateFormat() {
        return dateFormat;
    }

}
