package ch.nth.mediasegment.navigation;

/**
 * An entry of the navigation drawer: a header, or an item with an icon and, for a news category,
 * the category's id.
 */
public class NavigationItem {

    private final String mTitle;
    private final int mImageId;
    private final long mId;
    private final boolean mIsHeader;

    /**
     * An entry that is no category; its id is -1.
     */
    public NavigationItem(String title, int imageId, boolean isHeader) {
        mTitle = title;
        mImageId = imageId;
        mId = -1;
        mIsHeader = isHeader;
    }

    public NavigationItem(String title, int imageId, long id) {
        mTitle = title;
        mImageId = imageId;
        mId = id;
        mIsHeader = false;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getImageId() {
        return mImageId;
    }

    public long getId() {
        return mId;
    }

    public boolean isHeader() {
        return mIsHeader;
    }
}
