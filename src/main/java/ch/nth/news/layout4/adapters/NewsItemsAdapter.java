/*
 * Binds news items to list rows of two types: the first mFeaturedNumber positions use the featured
 * layout and the full image URL, and later positions use the normal layout and the thumbnail URL.
 * getView reuses rows through a ViewHolder kept in the row tag. For each non-null item it sets the
 * visibility of the image, badges, bookmark mark, author/date line and description again, and
 * reapplies the title style, so a recycled row keeps no state from an earlier item. Display
 * options come through setters, most of which call notifyDataSetChanged. Read-article ids are
 * loaded from Prefs at construction and in updateReadArticles; bookmarked ids come from
 * setBookmarkedItems.
 */
package ch.nth.news.layout4.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.nth.news.common.utils.DateTimeUtils;
import ch.nth.news.layout4.R;
import ch.nth.news.layout4.util.Prefs;
import ch.nth.news.layout4.util.Util;
import ch.nth.news.lib.data.model.NewsItem;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class NewsItemsAdapter extends BaseAdapter {
    /**
     * ListView needs view types in the range 0 to getViewTypeCount() - 1, so these two values must
     * stay below TYPE_COUNT.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_BIG = 1;

    private static final int TYPE_COUNT = 2;

    private final Context mContext;

    private List<? extends NewsItem> mData;
    private List<Long> mBookmarkedItems;

    /**
     * -1 means no limit; any other value caps the row count.
     */
    private int mNumItems = -1;
    /**
     * Defaults to 0, so no row is featured until it is set.
     */
    private int mFeaturedNumber;
    private int mItemFeaturedLayoutResId;
    private int mItemLayoutResId;

    private boolean mHasAuthor = true;
    private boolean mHasDate = true;
    private boolean mHasThumb = true;
    private boolean mShowDescription = false;
    private boolean mShowImageBadge = false;
    private boolean mShowVideoBadge = false;
    /**
     * Compared with >=, so 0 never hides a badge by itself.
     */
    private int mMinimalItemsForImageBadge = 0;
    private int mMinimalItemsForVideoBadge = 0;
    /**
     * Empty means the relative time span is used instead of a pattern.
     */
    private String mDateFormat = "";
    /**
     * Holds ids as strings; rows compare against String.valueOf(item id).
     */
    private Set<String> readArticles;

    public NewsItemsAdapter(Context context, int itemFeaturedLayoutResId, int itemLayoutResId) {
        mContext = context;
        mItemFeaturedLayoutResId = itemFeaturedLayoutResId;
        mItemLayoutResId = itemLayoutResId;
        mData = new ArrayList<>();
        mBookmarkedItems = new ArrayList<>();
        // Taken once, so articles marked read later show only after updateReadArticles.
        readArticles = Prefs.getArticlesRead();
    }

    public void setBookmarkedItems(List<Long> bookmarkedItems) {
        mBookmarkedItems = bookmarkedItems;
        notifyDataSetChanged();
    }

    public NewsItemsAdapter(Context context) {
        this(context, R.layout.news_ly4_list_item_featured, R.layout.news_ly4_list_item);
    }

    public void setData(List<? extends NewsItem> data) {
        // A null list keeps the previous data, but the list still refreshes.
        if (data != null) {
            mData = data;
        }
        notifyDataSetChanged();
    }

    public void updateReadArticles() {
        readArticles = Prefs.getArticlesRead();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 25 items with mNumItems 10 give 10 rows; with -1 all 25 are shown.
        return mNumItems == -1 ? mData.size() : Math.min(mData.size(), mNumItems);
    }

    @Override
    public NewsItem getItem(int i) {
        return mData.get(i);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mFeaturedNumber) {
            return TYPE_BIG;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public long getItemId(int i) {
        // hasStableIds returns true, so item ids are relied on as stable row identities.
        return getItem(i).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Because getViewTypeCount reports both types, ListView passes back only a convertView
        // inflated for this same type.
        final int type = getItemViewType(i);

        ViewHolder viewHolder;

        if (convertView == null) {
            if (type == TYPE_BIG) {
                convertView = LayoutInflater.from(mContext).inflate(mItemFeaturedLayoutResId, parent, false);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(mItemLayoutResId, parent, false);
            }

            viewHolder = new ViewHolder();
            // The badge, date and description views may be absent from a layout and are
            // null-checked below; image, bookmark and title views are used without a check.
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.news_list_item_image);
            viewHolder.imageBadgeView = (TextView) convertView.findViewById(R.id.news_list_item_image_badge);
            viewHolder.videoBadgeView = (TextView) convertView.findViewById(R.id.news_list_item_video_badge);
            viewHolder.favoriteView = (ImageView) convertView.findViewById(R.id.news_list_item_image_favorite);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.news_list_item_title);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.news_list_item_date);
            viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.news_list_item_description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final NewsItem item = getItem(i);

        if (item != null) {

            String imageUrl;

            if (type == TYPE_BIG) {
                imageUrl = item.getImageUrl();
            } else {
                imageUrl = item.getThumbUrl();
            }

            if (TextUtils.isEmpty(imageUrl)) {
                // The badges and the bookmark mark sit on the image, so a recycled row hides them
                // with it.
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.favoriteView.setVisibility(View.GONE);
                if (viewHolder.imageBadgeView != null) {
                    viewHolder.imageBadgeView.setVisibility(View.GONE);
                }
                if (viewHolder.videoBadgeView != null) {
                    viewHolder.videoBadgeView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.imageView.setVisibility(View.VISIBLE);

                if (type == TYPE_BIG) {
                    // mHasThumb only decides whether placeholder and error drawables are used; the
                    // image loads either way.
                    if (mHasThumb) {
                        Picasso.with(mContext)
                                .load(imageUrl)
                                .placeholder(R.drawable.featured_image_placeholder)
                                .error(R.drawable.featured_image_placeholder)
                                .into(viewHolder.imageView);
                    } else {
                        Picasso.with(mContext)
                                .load(imageUrl)
                                .into(viewHolder.imageView);
                    }
                } else {
                    if (mHasThumb) {

                        // Picasso's centerCrop needs a target size, which resizeDimen supplies
                        // from the dimension resources.
                        Picasso.with(mContext)
                                .load(imageUrl)
                                .centerCrop()
                                .resizeDimen(R.dimen.thumb_size_width, R.dimen.thumb_size_height)
                                .placeholder(R.drawable.cell_image_placeholder)
                                .error(R.drawable.cell_image_placeholder)
                                .into(viewHolder.imageView);
                    } else {
                        Picasso.with(mContext)
                                .load(imageUrl)
                                .centerCrop()
                                .resizeDimen(R.dimen.thumb_size_width, R.dimen.thumb_size_height)
                                .into(viewHolder.imageView);
                    }
                }

                int imageCount = Util.getNumImages(item.getFiles());
                int videoCount = Util.getNumVideos(item.getFiles());

                if (viewHolder.imageBadgeView != null) {
                    // Example: with a threshold of 3, an item whose files hold 2 images gets no
                    // image badge.
                    if (mShowImageBadge && Util.existsImage(item.getFiles()) && imageCount >= mMinimalItemsForImageBadge) {
                        viewHolder.imageBadgeView.setVisibility(View.VISIBLE);
                        viewHolder.imageBadgeView.setText(String.valueOf(imageCount));
                    } else {
                        viewHolder.imageBadgeView.setVisibility(View.GONE);
                    }
                }

                if (viewHolder.videoBadgeView != null) {
                    if (mShowVideoBadge && Util.existsVideo(item.getFiles()) && videoCount >= mMinimalItemsForVideoBadge) {
                        viewHolder.videoBadgeView.setVisibility(View.VISIBLE);
                        viewHolder.videoBadgeView.setText(String.valueOf(videoCount));
                    } else {
                        viewHolder.videoBadgeView.setVisibility(View.GONE);
                    }
                }

                // Item ids are autoboxed to Long for the lookup in the bookmarked list.
                if (mBookmarkedItems.contains(item.getId())) {
                    viewHolder.favoriteView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.favoriteView.setVisibility(View.GONE);
                }
            }
            viewHolder.titleTextView.setText(item.getTitle());

            if (viewHolder.dateTextView != null) {
                final Date date = item.getDate();
                String combined = null;

                List<CharSequence> tokens = new ArrayList<>();

                // The author comes from the item's "author" extra and is skipped when empty.
                if (mHasAuthor) {
                    final String author = item.getExtra("author");

                    if (!TextUtils.isEmpty(author)) {
                        tokens.add(author);
                    }
                }

                if (mHasDate && date != null) {

                    String dateToShow;

                    if (!TextUtils.isEmpty(mDateFormat)) {
                        //special format set, use it
                        dateToShow = new SimpleDateFormat(mDateFormat).format(date);
                    } else {
                        //no special format, use relative format
                        dateToShow = DateUtils.getRelativeTimeSpanString(mContext, item.getDate().getTime()).toString();
                    }
                    // a recent date is shown as the elapsed time instead
                    if(!TextUtils.equals(DateTimeUtils.getTimeDifference(mContext, item.getDate()),"error")){
                        // Recent means at least one second and under 8 whole days old, so
                        // getTimeDifference does not return "error"; any other date keeps the
                        // pattern or relative string.
                        dateToShow = DateTimeUtils.getTimeDifference(mContext, item.getDate());
                    }

                    if (!TextUtils.isEmpty(dateToShow)) {
                        tokens.add(dateToShow);
                    }
                }

                if (!tokens.isEmpty()) {
                    // Tokens "A" and "B" give "A / B"; a single token appears without a separator.
                    combined = TextUtils.join(" / ", tokens);
                }

                // With neither author nor date, the whole line is hidden rather than left blank.
                if (TextUtils.isEmpty(combined)) {
                    viewHolder.dateTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.dateTextView.setVisibility(View.VISIBLE);
                    viewHolder.dateTextView.setText(combined);
                }
            }

            if (viewHolder.descriptionTextView != null) {
                if (!mShowDescription) {
                    viewHolder.descriptionTextView.setVisibility(View.GONE);
                } else {
                    final String description = item.getDescription();
                    if (TextUtils.isEmpty(description)) {
                        viewHolder.descriptionTextView.setVisibility(View.GONE);
                    } else {
                        viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                        viewHolder.descriptionTextView.setText(description);
                    }
                }
            }


            // Only normal rows change style when read; featured titles always use
            // T_Featured_Title. The style is set on every bind because the row may be recycled.
            if (readArticles.contains(String.valueOf(item.getId()))) {
                if (type == TYPE_BIG) {
                    viewHolder.titleTextView.setTextAppearance(mContext, R.style.T_Featured_Title);
                } else {
                    viewHolder.titleTextView.setTextAppearance(mContext, R.style.T_Home_Cell_Title_Read);
                }
            } else {
                if (type == TYPE_BIG) {
                    viewHolder.titleTextView.setTextAppearance(mContext, R.style.T_Featured_Title);
                } else {
                    viewHolder.titleTextView.setTextAppearance(mContext, R.style.T_Home_Cell_Title);
                }
            }
        }


        return convertView;
    }

    public void setHasAuthor(boolean hasAuthor) {
        mHasAuthor = hasAuthor;
        notifyDataSetChanged();
    }

    public void setHasDate(boolean hasDate) {
        mHasDate = hasDate;
        notifyDataSetChanged();
    }

    public void setNumItems(int numItems) {
        // Passing -1 removes the limit again.
        mNumItems = numItems;
        notifyDataSetChanged();
    }

    public void setFeaturedNumber(int featuredNumber) {
        // Does not refresh the list, so it takes effect at the next refresh or data change.
        mFeaturedNumber = featuredNumber;
    }

    public void setHasThumb(boolean hasThumb) {
        mHasThumb = hasThumb;
        notifyDataSetChanged();
    }

    public void setDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
        notifyDataSetChanged();
    }

    public void setShowDescription(boolean showDescription) {
        mShowDescription = showDescription;
        notifyDataSetChanged();
    }

    public void setShowImageBadge(boolean showImageBadge) {
        mShowImageBadge = showImageBadge;
        notifyDataSetChanged();
    }

    public void setShowVideoBadge(boolean showVideoBadge) {
        mShowVideoBadge = showVideoBadge;
        notifyDataSetChanged();
    }

    public void setMinimalItemsForImageBadge(int minimalItemsForImageBadge) {
        mMinimalItemsForImageBadge = minimalItemsForImageBadge;
        notifyDataSetChanged();
    }

    public void setMinimalItemsForVideoBadge(int minimalItemsForVideoBadge) {
        mMinimalItemsForVideoBadge = minimalItemsForVideoBadge;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so a recycled row needs no findViewById calls.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView imageBadgeView;
        TextView videoBadgeView;
        ImageView favoriteView;
        TextView titleTextView;
        TextView dateTextView;
        TextView descriptionTextView;
    }
}
