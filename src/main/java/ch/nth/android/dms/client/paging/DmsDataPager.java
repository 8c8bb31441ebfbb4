package ch.nth.android.dms.client.paging;

import ch.nth.android.dms.api.ListWrapper;

import java.util.List;

/**
 * A class to facilitate the pagination of DMS calls.
 * Internally holds the current page information that should be used during successive calls.
 */
public class DmsDataPager {

    private final int mPageSize;

    private int mPageNumber;

    private boolean mDisableIfSmallPageReceived;

    private boolean mPagingEnabled = true;

    private boolean mLoadingInProgress;

    /**
     * Upper bound used by hasMoreData. The Builder defaults it to Integer.MAX_VALUE, so paging
     * then stops only on a short page or disablePaging.
     */
    private int mTotalItems;

    /**
     * Kept only so reset can restore the starting total.
     */
    private int mTotalItemsInitial;

    /**
     * Creates a {@link DmsDataPager} with a size of items to get and optional start page number.
     * @param pageSize the number of items to get per page.
     * @param currentPage the current page where pagination should start.
     * @param disableIfSmallPageReceived set to true if pagination should automatically stop when a small page is received in ${@link #notifyDataSuccess}.
     * @param totalItems the initial total number of items.
     */
    private DmsDataPager(int pageSize, int currentPage, boolean disableIfSmallPageReceived, int totalItems) {
        mPageSize = pageSize;
        mPageNumber = currentPage;
        mDisableIfSmallPageReceived = disableIfSmallPageReceived;
        mTotalItemsInitial = totalItems;
        mTotalItems = totalItems;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public int getTotalItems() {
        return mTotalItems;
    }

    public boolean isLoadingInProgress() {
        return mLoadingInProgress;
    }

    public void setLoadingInProgress(boolean loadingInProgress) {
        mLoadingInProgress = loadingInProgress;
    }

    public void disablePaging() {
        mPagingEnabled = false;
    }

    /**
     * Always restarts at page 0, even if the builder set another start page. The loading flag is
     * left unchanged.
     */
    public void reset() {
        mPageNumber = 0;
        mPagingEnabled = true;
        mTotalItems = mTotalItemsInitial;
    }

    public boolean canLoad() {
        return !mLoadingInProgress && hasMoreData();
    }

    public boolean hasMoreData() {
        // Example: page 3, size 20, total 50 gives 60 < 50, which is false, so there is no more
        // data.
        return mPagingEnabled && (mPageNumber * mPageSize) < mTotalItems;
    }

    /**
     * A null wrapper only clears the loading flag and does not advance the page. A null data list
     * counts as 0 items.
     */
    public void notifyDataSuccess(ListWrapper listWrapper) {
        mLoadingInProgress = false;
        if (listWrapper != null) {
            List data = listWrapper.getData();
            notifyDataSuccess(data != null ? data.size() : 0, listWrapper.getTotal());
        }
    }

    /**
     * The server-reported total replaces the current one before the page advances.
     */
    public void notifyDataSuccess(int itemsLoaded, int totalItems) {
        mTotalItems = totalItems;
        notifyDataSuccess(itemsLoaded);
    }

    /**
     * The page advances first. The short-page check may then disable further paging.
     */
    public void notifyDataSuccess(int itemsLoaded) {
        notifyDataSuccess();
        checkPageConstraints(itemsLoaded);
    }

    /**
     * Advances the page without any size check, so paging is never disabled here.
     */
    public void notifyDataSuccess() {
        mLoadingInProgress = false;
        mPageNumber++;
    }

    /**
     * The page number is left as is, so the next load requests the same page again.
     */
    public void notifyDataFailed() {
        mLoadingInProgress = false;
    }

    private void checkPageConstraints(int itemsReceived) {
        // Example: size 20 and 15 items received disables paging. An empty page disables it too.
        if (mDisableIfSmallPageReceived && itemsReceived < mPageSize) {
            disablePaging();
        }
    }

    public static class Builder {

        private final int mPageSize;

        private int mCurrentPage = 0;

        /**
         * Defaults to stopping on the first page shorter than the page size.
         */
        private boolean mDisableIfSmallPageReceived = true;

        private int mTotalItems = Integer.MAX_VALUE;

        public Builder(int pageSize) {
            mPageSize = pageSize;
        }

        public Builder setCurrentPage(int currentPage) {
            mCurrentPage = currentPage;
            return this;
        }

        public Builder setTotalItems(int totalItems) {
            mTotalItems = totalItems;
            return this;
        }

        public Builder setDisableIfSmallPageReceived(boolean disableIfSmallPageReceived) {
            mDisableIfSmallPageReceived = disableIfSmallPageReceived;
            return this;
        }

        public DmsDataPager build() {
            return new DmsDataPager(mPageSize, mCurrentPage, mDisableIfSmallPageReceived, mTotalItems);
        }

    }

}
