/*
 * Lets feed code stay generic over concrete category, item and file classes: each get*Type method
 * describes how to deserialize a payload, and the matching extract method turns the resulting
 * object back into typed values or returns null.
 */
package ch.nth.news.lib.data.dms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.nth.news.lib.data.model.NewsCategory;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;

import java.lang.reflect.Type;
import java.util.List;

public interface NewsResolver<C extends NewsCategory, I extends NewsItem, F extends NewsFile> {

    @NonNull
    Type getCategoryListType();

    @Nullable
    List<C> extractCategoryList(Object data);

    @NonNull
    Type getItemListType();

    @Nullable
    List<I> extractItemList(Object data);

    @NonNull
    Type getFileListType();

    @Nullable
    List<F> extractFileList(Object data);

    @NonNull
    Type getCategoryType();

    @Nullable
    C extractCategory(Object data);

    @NonNull
    Type getItemType();

    @Nullable
    I extractItem(Object data);

}
