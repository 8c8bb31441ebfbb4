/*
 * Feeds a list of NavigationItem objects to a list view, inflating a normal or a header row layout
 * and styling the one TextView in each row. The constructor and changeData copy the items into an
 * internal list, so later edits to the caller's list stay unseen until changeData runs again.
 * getView picks the layout through getItemViewType and keeps the TextView in a ViewHolder stored
 * as the row's tag. It then sets the title, left icon, padding and enabled state on every call,
 * because a recycled row keeps whatever its previous item set.
 */
package ch.nth.mediasegment.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.nth.mediasegment.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {

  /**
   * Android requires view type ids in the range 0 to getViewTypeCount() minus one, so with two
   * layouts only 0 and 1 are valid.
   */
  private static final int VIEW_TYPE_NORMAL = 0;
  private static final int VIEW_TYPE_HEADER = 1;

  private LayoutInflater mInflater;
  private final int mLayoutId;
  private final int mLayoutHeaderId;
  private Context mContext;

  /**
   * Holds the row's TextView so a recycled row skips findViewById.
   */
  private class ViewHolder {
    TextView navigationView;
  }

  /**
   * Owned by the adapter; its contents change only through changeData.
   */
  private final List<NavigationItem> mNavigationItems = new ArrayList<>();


  /**
   * items must not be null here, since addAll(null) throws NullPointerException, whereas
   * changeData treats null as an empty list.
   */
  public NavigationDrawerAdapter(Context context, int layoutResId, int layoutHeaderId, List<NavigationItem> items) {
    super();
    mContext = context;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mLayoutId = layoutResId;
    mLayoutHeaderId = layoutHeaderId;
    mNavigationItems.addAll(items);
  }


  /**
   * Replaces every item, and null just clears the list; notifyDataSetChanged makes the attached
   * list view query getCount and getView again.
   */
  public void changeData(List<NavigationItem> items) {
    mNavigationItems.clear();

    if (items != null) {
      mNavigationItems.addAll(items);
    }

    notifyDataSetChanged();
  }


  @Override
  public int getCount() {
    return mNavigationItems.size();
  }


  @Override
  public NavigationItem getItem(int position) {
    return mNavigationItems.get(position);
  }


  /**
   * Every row reports id 0, so ids cannot tell rows apart.
   */
  @Override
  public long getItemId(int position) {
    return 0;
  }


  @Override
  public int getViewTypeCount() {
    // A single type is used when no header layout is given (0) or when it equals the normal
    // layout; for example, ids 5 and 5 give 1 and ids 5 and 7 give 2.
    if (mLayoutId == mLayoutHeaderId || mLayoutHeaderId == 0) {
      return 1;
    } else {
      return 2;
    }
  }


  @Override
  public int getItemViewType(int position) {
    NavigationItem item = getItem(position);

    return item.isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;

    if (convertView == null) {
      // With one view type, every row is inflated from mLayoutId, headers included.
      if (getViewTypeCount() == 1) {
        convertView = mInflater.inflate(mLayoutId,
            parent,
            false);
      } else {
        switch (getItemViewType(position)) {
          case VIEW_TYPE_HEADER:
            convertView = mInflater.inflate(mLayoutHeaderId,
                parent, false);
            break;
          case VIEW_TYPE_NORMAL:
          default:
            convertView = mInflater.inflate(mLayoutId,
                parent, false);
            break;
        }
      }

      holder = new ViewHolder();
      // Both layouts need a TextView with id navigation_item; otherwise navigationView is null and
      // setText below throws.
      holder.navigationView = (TextView) convertView.findViewById(R.id.navigation_item);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }


    NavigationItem item = getItem(position);

    if (item != null) {
      holder.navigationView.setText(item.getTitle());

      // A row with an icon shows it to the left of the text, and its padding depends on where the
      // row sits.
      if (item.getImageId() != 0) {
        holder.navigationView.setCompoundDrawablesWithIntrinsicBounds(item.getImageId(), 0, 0, 0);

        // The first row gets its own top and bottom padding and no right padding.
        if (position == 0) {
          holder.navigationView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.navigation_header_paddingleft), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_header_firstItemPaddingTop), 0, mContext.getResources().getDimensionPixelSize(R.dimen.navigation_header_someSlightBotPaddingJustForFun));
        } else if (TextUtils.equals(item.getTitle(), mContext.getResources().getString(R.string.menu_reporter))) {
          // The match is made on the title text against the reporter menu string, and such a row
          // gets a different top padding.
          holder.navigationView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.navigation_header_paddingleft), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_header_secondItemPaddingTop), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_item_paddingRight), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_header_paddingTopBottom));
        } else {
          holder.navigationView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.navigation_header_paddingleft), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_header_paddingTopBottom), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_item_paddingRight), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_header_paddingTopBottom));
        }
      } else {
        // Clears any icon left over from a recycled row before applying the plain item padding.
        holder.navigationView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.navigationView.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.navigation_item_paddingleft), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_item_paddingTopBottom), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_item_paddingRight), mContext.getResources().getDimensionPixelSize(R.dimen.navigation_item_paddingTopBottom));
      }

      // Header rows after position 0 are disabled while the first row stays enabled; both branches
      // set the flag because rows are reused.
      if (item.isHeader() && position != 0) {
        holder.navigationView.setEnabled(false);
      } else {
        holder.navigationView.setEnabled(true);
      }
    }
    return convertView;
  }
}
