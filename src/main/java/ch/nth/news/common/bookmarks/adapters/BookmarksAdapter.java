/*
 * Shows news items as selectable bookmark rows in a RecyclerView. setData copies the items into
 * the adapter's own list, and onBindViewHolder fills each row from that list: thumbnail, image and
 * video badges, a joined author and date line, the title, and a check mark driven by the selection
 * list. setSelected, selectedAll and clearSelected edit that selection and rebind every row. Taps
 * and long presses on a row or its badges go by position to one OnItemClickListener.
 */
package ch.nth.news.common.bookmarks.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.nth.news.common.R;
import ch.nth.news.common.utils.DateTimeUtils;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookmarksAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final String TAG = "BookmarksAdapter";

  private final Context mContext;

  private int mItemLayoutResId;
  /**
   * Only the value 8 changes binding: it gives the selection indicator the bookmarks selector
   * background.
   */
  private final int mLayoutNumber;

  private int mNumItems;
  private boolean mHasAuthor;
  private boolean mHasDate;

  private String mDateFormat = "";

  private OnItemClickListener mOnItemClickListener;

  /**
   * Always an ArrayList created by the adapter, so clearing it in setData never touches a caller's
   * list.
   */
  private List<? extends NewsItem> mData;
  /**
   * Matched by equals through contains and remove; getSelectedItems hands this same list out.
   */
  private List<NewsItem> selectedItems;

  public BookmarksAdapter(Context context, int itemLayoutResId, int layoutNumber) {
    mContext = context;
    mItemLayoutResId = itemLayoutResId;
    mLayoutNumber = layoutNumber;

    mData = new ArrayList<>();
    selectedItems = new ArrayList<>();
  }

  public void setData(List<? extends NewsItem> data) {
    mData.clear();
    // A null argument leaves the list empty and shows no rows; otherwise the items are copied, so
    // later changes to the caller's list appear only after another setData.
    if (data != null) {
      mData = new ArrayList<>(data);
    }
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    mOnItemClickListener = listener;
  }

  @Override
  public int getItemCount() {
    return mData != null ? mData.size() : 0;
  }

  public NewsItem getItem(int position) {
    return mData != null ? mData.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return getItem(position).getId();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // The layout must contain the image and video badge views, because the holder sets click
    // listeners on them without a null check; the date view may be absent.
    View itemView = inflater.inflate(mItemLayoutResId, parent, false);
    return new NewsItemViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    NewsItem newsItem = getItem(position);

    if (holder instanceof NewsItemViewHolder) {
      NewsItemViewHolder newsItemHolder = (NewsItemViewHolder) holder;

      if (mLayoutNumber==8) {
        newsItemHolder.mSelectedIndicator.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bookmarks_selector));
      }
      //turn on the badge only when there is any
      if (newsItem != null) {
        // Each file counts once by its type text: a type containing image is an image, otherwise
        // video or youtube makes it a video, and any other type is not counted.
        int imgCount = 0, videoCount = 0;
        String fileType;
        List<? extends NewsFile> newsFiles = newsItem.getFiles();
        if (newsFiles != null && !newsFiles.isEmpty()) {
          for (NewsFile file : newsFiles) {
            fileType = file.getType();
            if (fileType.contains("image")) {
              imgCount++;
            } else if (fileType.contains("video") || fileType.contains("youtube")) {
              videoCount++;
            }
          }
        }
        // The gallery badge needs at least two images, but the video badge shows for one: an item
        // with 1 image and 1 video shows only the video badge, reading 1.
        if (imgCount > 1) {
          newsItemHolder.mGalleryCountTextView.setVisibility(View.VISIBLE);
          newsItemHolder.mGalleryCountTextView.setText(String.valueOf(imgCount));
        } else
          newsItemHolder.mGalleryCountTextView.setVisibility(View.GONE);
        //show video badge
        if (videoCount == 0)
          newsItemHolder.mVideoCountTextView.setVisibility(View.GONE);
        else {
          newsItemHolder.mVideoCountTextView.setVisibility(View.VISIBLE);
          newsItemHolder.mVideoCountTextView.setText(String.valueOf(videoCount));
        }

        String imageUrl = newsItem.getThumbUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
          Glide.with(mContext).load(imageUrl).placeholder(R.drawable.img_placeholder_small_article).error(R.drawable.img_placeholder_small_article).into(newsItemHolder.mImageView);
        } else {
          // The placeholder is also loaded through Glide, so a pending load for a recycled row is
          // replaced.
          Glide.with(mContext).load(R.drawable.img_placeholder_small_article).into(newsItemHolder.mImageView);
        }

        if (newsItemHolder.mDateTextView != null) {
          String author = null;
          String dateStr = null;
          Date date = newsItem.getDate();
          List<CharSequence> info = new ArrayList<>();

          // The author comes from the item's author extra and is added only when enabled and not
          // empty.
          if (mHasAuthor) {
            author = newsItem.getExtra("author");
            if (!TextUtils.isEmpty(author)) {
              info.add(author);
            }
          }

          if (mHasDate && date != null) {
            // A set date format takes precedence over the relative time span, but either result is
            // replaced by DateTimeUtils.getTimeDifference whenever that does not return the text
            // error.
            if (!TextUtils.isEmpty(mDateFormat)) {
              SimpleDateFormat sdf = new SimpleDateFormat(mDateFormat);
              dateStr = sdf.format(date);
            } else {
              dateStr = DateUtils.getRelativeTimeSpanString(mContext, newsItem.getDate().getTime()).toString();
            }

            if (!TextUtils.equals(DateTimeUtils.getTimeDifference(mContext, newsItem.getDate()), "error")) {
              dateStr = DateTimeUtils.getTimeDifference(mContext, newsItem.getDate());
            }

            if (!TextUtils.isEmpty(dateStr)) {
              info.add(dateStr);
            }
          }

          String dateAndAuthor = null;
          if (!info.isEmpty()) {
            // Parts are joined with a slash, so author A and date B give A / B; with no parts the
            // date view is hidden.
            dateAndAuthor = TextUtils.join(" / ", info);
          }
          if (!TextUtils.isEmpty(dateAndAuthor)) {
            newsItemHolder.mDateTextView.setVisibility(View.VISIBLE);
            newsItemHolder.mDateTextView.setText(dateAndAuthor);
          } else {
            newsItemHolder.mDateTextView.setVisibility(View.GONE);
          }
        }
        newsItemHolder.mTitleTextView.setText(newsItem.getTitle());

        if (position==0){
          newsItemHolder.mSelectedIndicator.setSelected(true);
          newsItemHolder.mSelectedIndicator.setVisibility(View.VISIBLE);
          newsItemHolder.mBookmarkCheck.setVisibility(View.VISIBLE);
        }

        // Selection state sets the indicator and check on every bind, so recycled rows never keep
        // another item's state; the check becomes INVISIBLE, keeping its space, while the
        // indicator becomes GONE.
        if (selectedItems.contains(newsItem)){
          newsItemHolder.mSelectedIndicator.setSelected(true);
          newsItemHolder.mSelectedIndicator.setVisibility(View.VISIBLE);
          newsItemHolder.mBookmarkCheck.setVisibility(View.VISIBLE);
        } else {
          newsItemHolder.mSelectedIndicator.setSelected(false);
          newsItemHolder.mSelectedIndicator.setVisibility(View.GONE);
          newsItemHolder.mBookmarkCheck.setVisibility(View.INVISIBLE);
        }
      }
    }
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
    mNumItems = numItems;
    notifyDataSetChanged();
  }

  /**
   * Unlike the other setters this does not rebind, so a new format shows only when rows are next
   * bound.
   */
  public void setDateFormat(String format) {
    mDateFormat = format;
  }

  public void setSelected(NewsItem item) {
    // Toggles: an item already selected is removed, otherwise it is added, and every row is
    // rebound.
    if (!selectedItems.contains(item)) {
      selectedItems.add(item);
    } else {
      selectedItems.remove(item);
    }
    notifyDataSetChanged();
  }

  public void clearSelected(){
    // Replaces the list rather than clearing it, so a list obtained earlier from getSelectedItems
    // keeps its items.
    selectedItems = new ArrayList<>();
    notifyDataSetChanged();
  }

  public List<NewsItem> getSelectedItems(){
    // Returns the live list, not a copy, until clearSelected replaces it; changes the caller makes
    // alter the selection.
    return selectedItems;
  }

  public void selectedAll(){
    // Equal sizes are taken to mean all items are selected, so the call clears; otherwise only
    // unselected items are added, e.g. 2 of 5 selected adds the other 3, rebinding once per added
    // item.
    if (selectedItems.size()==mData.size())
      clearSelected();
    else {
      for (NewsItem data : mData) {
        if (!selectedItems.contains(data))
          setSelected(data);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // ViewHolders
  // ---------------------------------------------------------------------------------------------
  public class NewsItemViewHolder
      extends RecyclerView.ViewHolder
      implements View.OnClickListener, View.OnLongClickListener {

    public View mSelectedIndicator;
    public ImageView mImageView;
    public TextView mAuthorTextView;
    public TextView mTitleTextView;
    public TextView mDateTextView;
    public TextView mGalleryCountTextView;
    public TextView mVideoCountTextView;
    public ImageView mBookmarkCheck;

    public NewsItemViewHolder(View itemView) {
      super(itemView);


        mSelectedIndicator = itemView.findViewById(R.id.news_list_item_selected_indicator);
        mImageView = (ImageView) itemView.findViewById(R.id.news_list_item_image);
        mAuthorTextView = (TextView) itemView.findViewById(R.id.news_list_item_author);
        mTitleTextView = (TextView) itemView.findViewById(R.id.news_list_item_title);
        mGalleryCountTextView = (TextView) itemView.findViewById(R.id.news_list_item_image_badge);
        mVideoCountTextView = (TextView) itemView.findViewById(R.id.news_list_item_video_badge);
        mDateTextView = (TextView) itemView.findViewById(R.id.news_list_item_date);
        mBookmarkCheck = (ImageView) itemView.findViewById(R.id.news_list_item_bookmark_check);

      // The row and both badges share one handler; onClick tells them apart by the clicked view,
      // and clicks do nothing while no listener is set.
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
      mVideoCountTextView.setOnClickListener(this);
      mGalleryCountTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (mOnItemClickListener != null) {
        if (v == mGalleryCountTextView) {
          mOnItemClickListener.onGalleryClick(v, getAdapterPosition());
        } else if (v == mVideoCountTextView) {
          mOnItemClickListener.onVideoClick(v, getAdapterPosition());
        } else {
          mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }
      }
    }

    @Override
    public boolean onLongClick(View v) {
      if (mOnItemClickListener != null) {
        mOnItemClickListener.onLongPress(v, getAdapterPosition());
      }
      // The long press is consumed even with no listener, so it does not also fire as a click.
      return true;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Interfaces
  // ---------------------------------------------------------------------------------------------
  public interface OnItemClickListener {
    /**
     * Receives the row's current adapter position; the badge callbacks fire instead of
     * onItemClick, not in addition to it.
     */
    void onItemClick(View v, int position);

    void onGalleryClick(View v, int position);

    void onVideoClick(View v, int position);

    void onLongPress(View v, int position);
  }
}
