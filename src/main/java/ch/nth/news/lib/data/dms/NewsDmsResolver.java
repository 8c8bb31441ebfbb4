/*
 * Implements the resolver contract for one feed format by handing out Gson TypeTokens for
 * DmsResponse wrappers around category, item or media lists, and for single category and item
 * objects. Each get*Type method pairs with an extract method of the same kind: an object
 * deserialized with that type can be passed to the extract method, which casts it back and unwraps
 * the data list. No state is kept, so one instance can be shared.
 */
package ch.nth.news.lib.data.dms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class NewsDmsResolver implements NewsResolver<NewsDmsCategory, NewsDmsItem, NewsDmsMedia> {

    @Override
    @NonNull
    public Type getCategoryListType() {
        // The anonymous TypeToken subclass keeps the generic argument, so the returned Type still
        // names DmsResponse<NewsDmsCategory> despite erasure.
        return new TypeToken<DmsResponse<NewsDmsCategory>>() {
        }.getType();
    }

    @Override
    @Nullable
    public List<NewsDmsCategory> extractCategoryList(Object data) {
        List<NewsDmsCategory> categories = null;
        // Only the wrapper class is checked, not its element type, so data built with another list
        // type passes this test and fails later when elements are used; any other input, including
        // null, yields null.
        if (data instanceof DmsResponse) {
            DmsResponse<NewsDmsCategory> channels = (DmsResponse<NewsDmsCategory>) data;
            categories = channels.data;
        }

        return categories;
    }

    @Override
    @NonNull
    public Type getItemListType() {
        return new TypeToken<DmsResponse<NewsDmsItem>>() {
        }.getType();
    }

    @Override
    @Nullable
    public List<NewsDmsItem> extractItemList(Object data) {
        List<NewsDmsItem> items = null;
        if (data instanceof DmsResponse) {
            DmsResponse<NewsDmsItem> feed = (DmsResponse<NewsDmsItem>) data;
            items = feed.data;
        }
        return items;
    }

    @Override
    @NonNull
    public Type getFileListType() {
        return new TypeToken<DmsResponse<NewsDmsMedia>>() {
        }.getType();
    }

    @Override
    @Nullable
    public List<NewsDmsMedia> extractFileList(Object data) {
        List<NewsDmsMedia> files = null;
        if (data instanceof DmsResponse) {
            DmsResponse<NewsDmsMedia> feed = (DmsResponse<NewsDmsMedia>) data;
            files = feed.data;
        }
        return files;
    }

    @Override
    @NonNull
    public Type getCategoryType() {
        return new TypeToken<NewsDmsCategory>() {
        }.getType();
    }

    @Override
    @Nullable
    public NewsDmsCategory extractCategory(Object data) {
        return data instanceof NewsDmsCategory ? (NewsDmsCategory) data : null;
    }

    @Override
    @NonNull
    public Type getItemType() {
        return new TypeToken<NewsDmsItem>() {
        }.getType();
    }

    @Override
    @Nullable
    public NewsDmsItem extractItem(Object data) {
        return data instanceof NewsDmsItem ? (NewsDmsItem) data : null;
    }

}
