/*
 * Shows one news article. onCreate reads the config, an optional serialized item and a
 * bookmark-origin flag from the arguments, plus a stored text-scale level. onCreateView binds the
 * views and sets up the WebView, and onDataSuccess then fills the title, date, author, image,
 * intro and HTML body from the article it receives. Banner layouts go into two containers from
 * either onViewCreated or setUserVisibleHint, whichever first finds the fragment visible with an
 * empty container. The options menu toggles the bookmark through chained asynchronous callbacks
 * and keeps a share intent built from the current item; the HTML template is read once into a
 * static field shared by every instance.
 */
package ch.nth.news.layout4.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.nth.mas.AdView;
import ch.nth.news.common.VideoUiHelper;
import ch.nth.news.common.gallery.GalleryActivity;
import ch.nth.news.common.utils.DateTimeUtils;
import ch.nth.news.layout4.R;
import ch.nth.news.layout4.activities.NewsItemVideoActivity;
import ch.nth.news.layout4.util.Prefs;
import ch.nth.news.layout4.util.Util;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.Response;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.fragments.NewsItemBaseFragment;
import ch.nth.news.lib.receivers.NewsDownloadReceiver;

import com.beldabex.android.mas.MASLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A fragment that represents a single item details screen.
 *
 * You can supply the NewsItem instance.
 */
public class NewsItemDetailsFragment extends NewsItemBaseFragment implements View.OnClickListener {

    private static final String TAG = "NewsItemDetailsFragment";

    /**
     * Article on screen: taken from the "item" argument in onCreate when present, and replaced by
     * each onDataSuccess call, so it can be null until data arrives.
     */
    private NewsItem mItem;
    private TextView mTitleView;
    private TextView mDateView;
    private TextView mAuthor;
    private TextView mPhotoCount;
    private TextView mIntroView;
    private WebView mWebView;
    private ImageButton mImageButton;
    private ImageView mImagePlayButton;
    private ShareActionProvider mShareActionProvider;
    private Config mConfig;
    /**
     * Article HTML template shared by all instances, filled lazily by getHtml; set to "" when
     * reading fails, and because getHtml tests for emptiness, a later call reads the resource
     * again.
     */
    private static String sBaseHtml;
    /**
     * Null until onCreateOptionsMenu runs; updateBookmarkState does nothing while it is null.
     */
    private MenuItem mMenuBookmarkItem;
    /**
     * Picks which extras onClick sends to the gallery: the files and item themselves, or the
     * provider tag and item id.
     */
    private boolean mIsFromBookmarks;

    private AdView mMasContainer;
    private AdView mMasContentContainer;
    /**
     * Last value given to setUserVisibleHint; onDataSuccess marks the article read only while it
     * is true.
     */
    private boolean mIsVisibleToUser;
    /**
     * Text-size level from default shared preferences: 0 changes nothing, 1 and 2 set the WebView
     * zoom to 110% and 120%, and any positive level adds 2 sp per step to the title, author and
     * date views.
     */
    private int scaleText;

    private VideoUiHelper uiHelper;

    /**
     * Builds the fragment from a provider tag and item id only; with no "item" key mItem stays
     * null until data arrives, and the missing "is_from_bookmarks" key reads back as false.
     */
    public static NewsItemDetailsFragment newInstance(String providerTag, long itemId, Config config) {
        Bundle b = new Bundle();
        b.putString("providerTag", providerTag);
        b.putLong("itemID", itemId);
        b.putAll(Config.toBundle(config));

        NewsItemDetailsFragment f = new NewsItemDetailsFragment();
        f.setArguments(b);

        return f;
    }

    /**
     * Passes the whole item serialized, so onCreate has it at once; the config entries are merged
     * into the same bundle as the item and flag keys.
     */
    public static NewsItemDetailsFragment newInstance(Config config, NewsItem item, boolean isFromBookmarks) {
        Bundle b = new Bundle();
        b.putSerializable("item", item);
        b.putAll(Config.toBundle(config));
        b.putBoolean("is_from_bookmarks", isFromBookmarks);
        NewsItemDetailsFragment f = new NewsItemDetailsFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsItemDetailsFragment() {
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field set here keeps its default, so scaleText stays 0.
        Bundle args = getArguments();
        if (args != null) {
            mConfig = Config.fromBundle(getArguments());
            mItem = (NewsItem) args.getSerializable("item");
            mIsFromBookmarks = args.getBoolean("is_from_bookmarks");
            // The preference key comes from a string resource; the default 0 means no scaling.
            scaleText = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(getString(R.string.key_scale_text), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_news_ly4_details, container, false);

        mTitleView = (TextView) v.findViewById(R.id.news_item_title);
        mDateView = (TextView) v.findViewById(R.id.news_item_date);
        mPhotoCount = (TextView) v.findViewById(R.id.news_item_photo_count);
        mAuthor = (TextView) v.findViewById(R.id.news_item_author);
        // Hidden from the start; onDataSuccess shows it only when the config allows authors and
        // the item has a non-empty "author" extra.
        mAuthor.setVisibility(View.GONE);

        mImageButton = (ImageButton) v.findViewById(R.id.news_item_image);

        mImagePlayButton = (ImageView) v.findViewById(R.id.news_list_item_video_badge);
        mIntroView = (TextView) v.findViewById(R.id.news_item_intro);

        mMasContainer = (AdView) v.findViewById(R.id.mas_container);
        mMasContentContainer = (AdView) v.findViewById(R.id.mas_content_container);

        // Taps on the article image reach onClick, which opens the gallery.
        mImageButton.setOnClickListener(this);

        mWebView = (WebView) v.findViewById(R.id.news_item_web);
        // A transparent background lets the layout behind the article body show through.
        mWebView.setBackgroundColor(0);

        // Video
        uiHelper = new VideoUiHelper();

        FrameLayout videoViewContainer = (FrameLayout) v.findViewById(R.id.view_view_container);
        // The helper receives the video container and the WebView; the fragment forwards its
        // resume, pause and stop to it.
        uiHelper.init(videoViewContainer, mWebView);


        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setDomStorageEnabled(false);
        }

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Example: level 1 sets the zoom to 110 and level 2 to 120; any other value keeps the
        // WebView's default zoom.
        if (scaleText == 1) {
            settings.setTextZoom(110); // 110%
        } else if (scaleText == 2) {
            settings.setTextZoom(120);
        }

        // text views
        textViewsScaling();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the fragment is already visible as its view is created, the banners are added here;
        // the zero-child checks keep setUserVisibleHint from adding them a second time.
        if (getUserVisibleHint()) {
            if (!TextUtils.isEmpty(mConfig.getDetailsBannerKey()) && mMasContentContainer != null && mMasContentContainer.getChildCount() == 0) {
                Log.d(TAG, "onViewCreated()adding  to MCC");
                MASLayout masLayout = new MASLayout(getActivity(), mConfig.getDetailsBannerKey());
                mMasContentContainer.addView(masLayout);
            }
            if (!TextUtils.isEmpty(mConfig.getDetailsBottomBannerKey()) && mMasContainer != null && mMasContainer.getChildCount() == 0) {
                Log.d(TAG, "onViewCreated()adding  to MC");
                MASLayout masLayout = new MASLayout(getActivity(), mConfig.getDetailsBottomBannerKey());
                mMasContainer.addView(masLayout);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share provider and bookmark item are captured and refreshed at once, since the
        // article may have loaded before the menu existed.
        inflater.inflate(R.menu.news_item_details_l4, menu);

        MenuItem item = menu.findItem(R.id.menu_news_item_details_share);

        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        mMenuBookmarkItem = menu.findItem(R.id.menu_bookmark);

        updateShareIntent();
        updateBookmarkState();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the share intent on each resume so it matches the current item.
        updateShareIntent();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        // The video helper is paused before the superclass call.
        uiHelper.onPause();
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // The video helper is stopped after the superclass call.
        uiHelper.onStop();
    }

    @Override
    protected void onDataSuccess(NewsItem data) {
        // The field is replaced even when the new data is null; only the null branch below skips
        // the view updates.
        mItem = data;

        if (mItem == null) {
            Log.e(TAG, "Data is null");
        } else {
            // A page loaded while hidden is not marked read here; setUserVisibleHint marks it once
            // it is shown.
            if (mIsVisibleToUser) {
                Prefs.addArticleRead(mItem.getId());
            }
            mTitleView.setText(mItem.getTitle());

            // The platform action bar is used when present, and the AppCompat support action bar
            // is tried only when it is absent.
            if (mConfig.isShowNewsTitleInActionbar()) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ActionBar actionBar = activity.getActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(mItem.getTitle());
                    } else if (activity instanceof AppCompatActivity) {
                        android.support.v7.app.ActionBar actionBarV7 = ((AppCompatActivity) activity)
                                .getSupportActionBar();
                        if (actionBarV7 != null) {
                            actionBarV7.setTitle(mItem.getTitle());
                        }
                    }
                }
            }

            if (mConfig.isShowArticleAuthor()) {
                String author = mItem.getExtra("author");
                if (!TextUtils.isEmpty(author)) {
                    mAuthor.setVisibility(View.VISIBLE);
                    mAuthor.setText(author);
                }
            }
            // The play badge is shown when the files include a video; nothing in this method hides
            // it again.
            if (Util.existsVideo(mItem.getFiles())) {
                mImagePlayButton.setVisibility(View.VISIBLE);
            }

            Date date = mItem.getDate();
            String dateArticle = "";

            String dateFormat = mConfig.getDateFormat();

            // With a non-empty configured pattern the date is formatted with SimpleDateFormat,
            // otherwise as a relative span such as "5 minutes ago"; an empty result hides the date
            // view.
            if (mConfig.isShowArticleDate()) {

                if (date != null) {
                    if (!TextUtils.isEmpty(dateFormat)) {
                        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                        dateArticle = sdf.format(date);
                    } else {
                        dateArticle = DateUtils.getRelativeTimeSpanString(getActivity(),
                                mItem.getDate().getTime()).toString();
                    }
                }

                // Whenever DateTimeUtils.getTimeDifference returns anything other than the literal
                // "error", its text replaces the value computed above.
                if (!TextUtils.equals(DateTimeUtils.getTimeDifference(getActivity(), mItem.getDate()), "error")) {
                    dateArticle = DateTimeUtils.getTimeDifference(getActivity(), mItem.getDate());
                }

                if (TextUtils.isEmpty(dateArticle)) {
                    mDateView.setVisibility(View.GONE);
                } else {
                    mDateView.setVisibility(View.VISIBLE);
                    mDateView.setText(dateArticle);
                }
            }
            String imageUrl = mItem.getImageUrl();

            // so hide the image if none has been set
            if (TextUtils.isEmpty(imageUrl)) {
                mImageButton.setVisibility(View.GONE);
            } else {

                // The image is loaded only while the button is not GONE, so once an item without
                // an image has hidden it, a later item in this fragment keeps it hidden.
                int imageVisibility = mImageButton.getVisibility();
                if (imageVisibility != View.GONE) {
                    mImageButton.setVisibility(View.VISIBLE);
                    // use Picasso to load the image
                    Picasso.with(getActivity()).load(imageUrl).into(mImageButton);

                    if (Util.existsImage(mItem.getFiles())) {
                        int numOfPhotos = Util.getNumImages(mItem.getFiles());
                        // Example: three images set the label to the number_of_images string
                        // followed by "3"; a single image hides the count view.
                        if (numOfPhotos > 1) {
                            mPhotoCount.setText(getString(R.string.number_of_images) + numOfPhotos);
                        } else {
                            mPhotoCount.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Html.fromHtml(...).toString() strips the markup, so the intro shows plain text.
            if (mConfig.isShowArticleDescription()) {
                if (mIntroView != null && !TextUtils.isEmpty(mItem.getDescription())) {
                    int introVisibility = mIntroView.getVisibility();
                    if (introVisibility != View.GONE) {
                        mIntroView.setVisibility(View.VISIBLE);
                        mIntroView.setText(Html.fromHtml(mItem.getDescription()).toString());
                    }
                } else {
                    mIntroView.setVisibility(View.GONE);
                }
            }

            // Final so the touch listener below can capture it.
            final String content = mItem.getContent();

            if (mWebView != null
                    && !TextUtils.isEmpty(content)) {

                // The article link is the base URL, so relative links and images in the body
                // resolve against it; the history URL is null.
                mWebView.loadDataWithBaseURL(mItem.getLink(), getHtml(content), "text/html",
                        "UTF-8", null);

                // When the body mentions "vimeo", each ACTION_DOWN on the WebView starts
                // NewsItemVideoActivity with the raw content and base URL and consumes the event;
                // every other action returns false and reaches the WebView.
                if (content.contains("vimeo")) {
                    mWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            boolean ret = false;

                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                Intent intent = new Intent(getActivity(), NewsItemVideoActivity.class);
                                intent.putExtra("content", content);
                                intent.putExtra("baseURL", mItem.getLink());
                                startActivity(intent);
                                ret = true;
                            }
                            return ret;
                        }
                    });
                }
            }
            // The options menu is enabled only after an article arrives, and both menu states are
            // refreshed in case the menu already exists.
            setHasOptionsMenu(true);
            updateShareIntent();
            updateBookmarkState();
        }
    }

    private void textViewsScaling() {
        specificTextViewScale(mTitleView);
        specificTextViewScale(mAuthor);
        specificTextViewScale(mDateView);
    }

    /**
     * getTextSize returns pixels, while setTextSize(float) takes sp, hence the conversion.
     * Example: 54 px at a scaledDensity of 3 is 18 sp, and level 2 makes it 22 sp.
     */
    private void specificTextViewScale(TextView textView) {
        if (scaleText > 0 && textView != null) {
            float currentSizeSp = pixelsToSp(getActivity(), textView.getTextSize());
            textView.setTextSize(currentSizeSp + scaleText * 2);
        }
    }

    private float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Dividing by scaledDensity undoes both the screen density and the user's font scale.
        return px / scaledDensity;
    }

    @Override
    protected void onDataError(Object error) {
        // Load errors are only logged; the views keep whatever they showed before.
        Log.e(TAG, error.toString());
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.news_item_image) {
            // Both the config flag and a loaded item are needed before the gallery opens.
            boolean disableGallery = mConfig.isDisableGallery();
            // Before the article has loaded there is nothing to open.
            if (!disableGallery && mItem != null) {
                // The cast throws ClassCastException unless getFiles returns an ArrayList, which
                // putParcelableArrayListExtra requires.
                ArrayList<? extends NewsFile> files = (ArrayList<? extends NewsFile>) mItem.getFiles();

                // A bookmarked copy hands the files and item to the gallery directly; otherwise
                // only the provider tag and item id are passed.
                if (mIsFromBookmarks) {

                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putParcelableArrayListExtra("files", files);
                    intent.putExtra("item", (Parcelable) mItem);
                    intent.putExtra("is_standalone", true);
                    intent.putExtras(mConfig.toBundle());
                    startActivity(intent);

                } else {

                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("providerTag", getProviderTag());
                    intent.putExtra("is_standalone", true);
                    intent.putExtra("itemID", mItem.getId());
                    intent.putExtras(mConfig.toBundle());
                    startActivity(intent);
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        boolean handled;

        // Toggling first asks whether the item is bookmarked, then removes or adds it; handled is
        // set to true right away, before any callback finishes.
        if (itemId == R.id.menu_bookmark) {
            isBookmarked(new Response<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    if (data) {
                        removeBookmark(new Response<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                updateBookmarkState();
                            }

                            @Override
                            public void onError(Object error) {
                                Toast.makeText(getActivity(), "Failed to remove from bookmark", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        addBookmark(new Response<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                if (data) {
                                    // The callback can arrive after the fragment has detached,
                                    // when getActivity() returns null and openCustomToast would
                                    // throw NullPointerException.
                                    try {
                                        openCustomToast();
                                    } catch (NullPointerException e) {
                                        Log.e(TAG, e.getMessage());
                                    }
                                }
                                updateBookmarkState();
                                // After a successful add, the item's files are fetched and their
                                // URLs broadcast to NewsDownloadReceiver together with the
                                // provider and bookmark-manager tags.
                                NewsProvider provider = getProvider();
                                if (provider != null) {

                                    provider.getFilesForItemId(mItem.getId(), new Response<List<? extends NewsFile>>() {
                                        @Override
                                        public void onSuccess(List<? extends NewsFile> data) {
                                            // A null or empty file list sends no broadcast.
                                            if (data != null && !data.isEmpty()) {
                                                ArrayList<String> urls = new ArrayList<String>();
                                                for (NewsFile file : data) {
                                                    urls.add(file.getUrl());
                                                }
                                                Intent intent = new Intent(getActivity(),
                                                        NewsDownloadReceiver.class);
                                                intent.putExtra("extra_urls", urls);
                                                intent.putExtra("providerTag", getProviderTag());
                                                intent.putExtra("bookmarkManagerTag", getBookmarkManagerTag());
                                                getActivity().sendBroadcast(intent);

                                            }
                                        }

                                        // A failed file lookup is ignored, and the bookmark that
                                        // was just added stays in place.
                                        @Override
                                        public void onError(Object error) {

                                        }


                                    });
                                }
                            }

                            @Override
                            public void onError(Object error) {
                                Toast.makeText(getActivity(), "Failed to add to bookmark", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onError(Object error) {
                    Toast.makeText(getActivity(), "Bookmark Error", Toast.LENGTH_SHORT).show();
                }
            });
            handled = true;
        } else {
            // Tapping share rebuilds the intent from the current item before the default handling
            // runs.
            if (itemId == R.id.menu_news_item_details_share) {
                updateShareIntent();
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void updateBookmarkState() {
        if (mMenuBookmarkItem != null) {
            isBookmarked(new Response.SimpleBooleanResponse() {
                @Override
                public void onSuccess(Boolean data) {
                    // The checked state and the pressed or normal favorites icon both follow the
                    // bookmark lookup result.
                    mMenuBookmarkItem.setChecked(data);
                    mMenuBookmarkItem.setIcon(data ? R.drawable.bttn_add_favorites_down : R.drawable.bttn_add_favorites);
                }
            });
        }
    }

    private void updateShareIntent() {
        if (mItem != null && mShareActionProvider != null) {
            // Example: the title "Storm" gives the text "Storm \n" followed by the article link,
            // sent as text/plain.
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                    .setText(mItem.getTitle() + " \n" + mItem.getLink())
                    .setType("text/plain")
                    .getIntent();
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Reads the raw article resource in 4 KB chunks, decodes it with
     * ByteArrayOutputStream.toString() using the platform default charset, and caches it in
     * sBaseHtml. The stream is closed in the finally block, and errors on close are ignored.
     */
    private synchronized String getHtml(String htmlBody) {
        if (TextUtils.isEmpty(sBaseHtml)) {
            InputStream is = getResources().openRawResource(R.raw.article);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 4];

            int read;
            try {
                while ((read = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, read);
                }

                sBaseHtml = baos.toString();

            } catch (IOException e) {
                sBaseHtml = "";
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (!TextUtils.isEmpty(sBaseHtml)) {
            // String.replace substitutes every occurrence of the placeholder; with an empty
            // template the body is returned unchanged.
            htmlBody = sBaseHtml.replace("%XXX_BODY_XXX%", htmlBody);
        }
        return htmlBody;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before onCreate or onCreateView, so the config and containers are
        // null-checked here; onViewCreated covers the case where the view is created after the
        // fragment becomes visible.
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        if (mIsVisibleToUser) {
            // A page preloaded while hidden is marked read once it is shown.
            if (mItem != null) {
                Prefs.addArticleRead(mItem.getId());
            }
            // Zero-child checks mean each container receives at most one banner, whether
            // onViewCreated or this method adds it first.
            if (mMasContainer != null && mConfig != null && !TextUtils.isEmpty(mConfig.getDetailsBottomBannerKey()) && mMasContainer.getChildCount() == 0) {
                Log.d(TAG, "setUserVisibleHint()adding to MC");
                MASLayout masLayout = new MASLayout(getActivity(), mConfig.getDetailsBottomBannerKey());
                mMasContainer.addView(masLayout);
            }
            if (mMasContentContainer != null && mConfig != null && !TextUtils.isEmpty(mConfig.getDetailsBannerKey()) && mMasContentContainer.getChildCount() == 0) {
                Log.d(TAG, "setUserVisibleHint()adding  to MCC");
                MASLayout masLayout = new MASLayout(getActivity(), mConfig.getDetailsBannerKey());
                mMasContentContainer.addView(masLayout);
            }
        }
    }

    private void openCustomToast() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View toastLayout = inflater.inflate(R.layout.custom_toast, (ViewGroup) getActivity().findViewById(R.id.custom_toast_container));

        Toast toast = new Toast(getActivity());
        // The toast is centered vertically with no offset and shown for the short duration.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }

}
