/*
 * Shows a news item's files as swipeable pages, with a caption under the pager and either a line
 * or a numeric page indicator. onCreate reads the Config and flags from the arguments and creates
 * the adapter, onCreateView binds the adapter and indicators to the pager, and onDataSuccess fills
 * the adapter once the base class has loaded the files. Inline mode, embedded in an article, opens
 * GalleryActivity on tap at the current page. Standalone mode sets the ActionBar title and a share
 * menu. The caption and share intent are recomputed from the pager's current page after loading
 * and on each page change.
 */
package ch.nth.news.common.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ch.nth.news.common.R;
import ch.nth.news.common.Utils;
import ch.nth.news.common.gallery.adapters.NewsFilesPagerAdapter;
import ch.nth.news.common.gallery.view.HackyViewPager;
import ch.nth.news.common.gallery.view.NumericPageIndicator;
import ch.nth.news.lib.config.Config;
import ch.nth.news.lib.data.model.NewsFile;
import ch.nth.news.lib.data.model.NewsItem;
import ch.nth.news.lib.fragments.NewsFilesBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GalleryPagerFragment extends NewsFilesBaseFragment {

    /**
     * Argument and intent extra key. The tap listener sets it to true when it opens
     * GalleryActivity, and onCreate ORs it with a check of the host activity's type.
     */
    public static final String EXTRA_IS_STANDALONE = "is_standalone";
    public static final String EXTRA_POSITION   = "extra_position"; // page to show first when the gallery is loaded

    /**
     * Created in onCreate, so it exists before onCreateView gives it to the pager and before any
     * data callback fills it.
     */
    private NewsFilesPagerAdapter mAdapter;
    /**
     * Only set when arguments exist; the tap listener copies it into the GalleryActivity intent.
     */
    private Config mConfig;

    /**
     * Only one of the two indicators stays visible; onCreateView hides the other according to
     * mIsLineIndicator.
     */
    private CustomLinePagerIndicator mLineIndicator;
    private NumericPageIndicator     mNumericIndicator;
    private TextView mCaptionView;
    private HackyViewPager           mPager;


    private boolean mIsInline        = false; // show pager inside a news activity whereby clicking on the image opens the gallery
    private boolean mIsStandalone; // gallery is shown on its own (e.g. inside GalleryActivity)
    private boolean mIsLineIndicator = false;  // indicator is shown as series of lines instead of 1/38

    private int mPosition = 0; // position to go to when loading the gallery

    /**
     * Set only when the options menu is inflated, which only standalone mode enables; while null,
     * updateShareProvider does nothing.
     */
    private ShareActionProvider mShareActionProvider;

    /**
     * Created only for an inline, non-standalone pager, where it feeds the tap listener.
     */
    private GestureDetector tapGestureDetector;


    public GalleryPagerFragment() {
    }

    /*
     * Static helper methods
     */

    /**
     * Creates the fragment from a prepared arguments bundle.
     *
     * @param extras will be passed on to GalleryPagerFragment.
     *
     * @return GalleryPagerFragment.
     */
    public static GalleryPagerFragment newInstance(Bundle extras) {
        // No keys are added, so the caller's bundle must already hold the Config keys and any
        // EXTRA_ values.
        GalleryPagerFragment f = new GalleryPagerFragment();
        f.setArguments(extras);
        return f;
    }

    /**
     * Constructor given a provider tag and the {@link NewsItem} id.
     *
     * @param providerTag
     * @param config
     * @param id          of {@link NewsItem}.
     *
     * @return GalleryPagerFragment.
     */
    public static GalleryPagerFragment newInstance(String providerTag, Config config, long id) {
        Bundle b = new Bundle();
        // "providerTag" and "itemID" are the same keys the tap listener later puts into the
        // GalleryActivity intent.
        b.putString("providerTag", providerTag);
        b.putLong("itemID", id);
        // Config values are merged flat into the same bundle so Config.fromBundle in onCreate can
        // read them back.
        b.putAll(Config.toBundle(config));

        GalleryPagerFragment f = new GalleryPagerFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Constructor building gallery only with NewsFile and NewsItem data.
     *
     * @param config
     * @param newsItem
     * @param files
     *
     * @return GalleryPagerFragment.
     */
    public static GalleryPagerFragment newInstance(Config config, NewsItem newsItem,
                                                   ArrayList<? extends NewsFile> files) {

        Bundle b = new Bundle();
        // "item" and "files" are the keys onSingleTapUp reads; when "files" is present, a tap
        // forwards the list itself instead of a provider tag and id.
        b.putParcelable("item", newsItem);
        b.putParcelableArrayList("files", files);
        b.putAll(Config.toBundle(config));
        GalleryPagerFragment f = new GalleryPagerFragment();
        f.setArguments(b);
        return f;
    }


    /**
     * Fragment lifecycle.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {

            mConfig = Config.fromBundle(args);

            mIsInline          = mConfig.isShowGalleryInline();
            mIsLineIndicator   = mConfig.isShowGalleryLineIndicator();

            // getInt returns 0 when the key is absent, which is the first page.
            mPosition = args.getInt(EXTRA_POSITION);

            mIsStandalone = args.getBoolean(EXTRA_IS_STANDALONE, false);
        }

        // A GalleryActivity host counts as standalone even if EXTRA_IS_STANDALONE was not passed;
        // with no arguments, only this check applies.
        mIsStandalone = mIsStandalone || getActivity() instanceof GalleryActivity;

        // Initialize the adapter
        mAdapter = new NewsFilesPagerAdapter(getChildFragmentManager(), getActivity());

        // Set title of standalone gallery (i.e. no prior ActionBar with prior Title)
        if (mIsStandalone) {
            // The title is only set when the host is an AppCompatActivity that has a support
            // ActionBar.
            FragmentActivity activity = getActivity();
            if (activity instanceof AppCompatActivity) {
                ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
                if (ab != null) {
                    ab.setTitle(getString(R.string.gallery_title_custom_text));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_gallery_pager, container, false);
        mPager = (HackyViewPager) v.findViewById(R.id.gallery_pager);
        mNumericIndicator = (NumericPageIndicator) v.findViewById(R.id.numeric_page_indicator);
        mLineIndicator    = (CustomLinePagerIndicator) v.findViewById(R.id.line_pager_indicator);

        // The adapter must be on the pager before either indicator calls setViewPager on it.
        mPager.setAdapter(mAdapter);

        if (mIsLineIndicator) {
            mNumericIndicator.setVisibility(View.GONE);
            setupLineIndicator(mLineIndicator);
        } else {
            mLineIndicator.setVisibility(View.GONE);
            setupNumericIndicator(mNumericIndicator);
        }

        // Inline gallery pager listens to tap gestures to start GalleryActivity.
        if (mIsInline && !mIsStandalone) {
            // The detector only watches events: the touch listener returns false, so the pager
            // still receives them and swiping keeps working.
            tapGestureDetector = new GestureDetector(getActivity(), new TapGestureListener());
            mPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    tapGestureDetector.onTouchEvent(event);
                    return false;
                }
            });
        }

        mCaptionView = (TextView) v.findViewById(R.id.gallery_pager_caption);

        // Standalone mode recolours both indicators, including the hidden one, and the caption.
        if (mIsStandalone) {
            mLineIndicator.setSelectedColor(getResources().getColor(R.color.gallery_page_standalone_number_text_color));
            mNumericIndicator.setPageNumberTextColor(getResources().getColor(R.color.gallery_page_standalone_number_text_color));
            mNumericIndicator.setTextColor(getResources().getColor(R.color.gallery_page_standalone_number_text_color));

            mCaptionView.setTextColor(getResources().getColor(R.color.gallery_page_standalone_number_text_color));
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mIsStandalone) {
            // Only a standalone gallery gets an options menu, so only there can a share provider
            // exist.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.gallery, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_gallery_share);

        // If the inflated menu lacks the share item, mShareActionProvider is left as it was.
        if (item != null) {
            mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        }

        // Call to update the share intent
        updateShareProvider();
    }

    @Override
    protected void onItemSuccess(NewsItem data) {
        // Nothing to do.
    }

    @Override
    protected void onItemError(Object error) {
        // The error is shown as its string form; a null error shows "null".
        Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDataSuccess(List<? extends NewsFile> data) {
        // The adapter is filled even if no view exists yet; the null check only guards the pager
        // calls.
        mAdapter.setData(data);

        if (mPager != null) {
            // For example, an EXTRA_POSITION of 3 opens the fourth page; 0 needs no call because
            // the pager starts there.
            if (mPosition != 0) {
                mPager.setCurrentItem(mPosition); // leave on first item (0) by default
            }
            // With exactly one file, the pager gets setLocked(true); with more files it is left as
            // it is.
            if (data.size() == 1) {
                mPager.setLocked(true);
            }
        }

        // Caption and share intent are refreshed for whichever page is current once the data is
        // in.
        updateCaption();
        updateShareProvider();
    }

    @Override
    protected void onDataError(Object error) {
        Toast.makeText(getActivity(), String.valueOf(error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Setting up PagerIndicator
     */

    private void setupLineIndicator(CustomLinePagerIndicator indicator) {
        // An inline pager gets its own indicator background colour; the numeric setup below does
        // the same.
        if (mIsInline && !mIsStandalone) {
            indicator.setBackgroundColor(getResources().getColor(R.color.gallery_pager_inline_indicator_background_color));
        }

        // Page changes are observed through the indicator's listener. Both branches refresh the
        // caption, and only the non-inline branch also refreshes sharing.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only an inline gallery inside an article skips the share update, as with the
                // numeric indicator below.
                if (mIsInline && !mIsStandalone) {
                    updateCaption();
                } else {
                    updateCaption();
                    updateShareProvider();
                }
            }
        });

        // Binding comes after the listener is registered.
        indicator.setViewPager(mPager);
    }

    private void setupNumericIndicator(NumericPageIndicator indicator) {

        if (mIsInline && !mIsStandalone) {
            indicator.setBackgroundColor(getResources().getColor(R.color.gallery_pager_inline_indicator_background_color));
        }

        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Same split as the line indicator: an inline, non-standalone gallery refreshes
                // only the caption.
                if (mIsInline && !mIsStandalone) {
                    updateCaption();
                } else {
                    updateCaption();
                    updateShareProvider();
                }
            }
        });

        indicator.setViewPager(mPager);
    }



    /**
     * Uses the loaded NewsItem's title; nothing happens while getItem() is null.
     */
    private void updateTitle() {
        if (getItem() != null) {
            Utils.setActionBarTitle(getActivity(), getItem().getTitle());
        }
    }

    /**
     * Uses the current file's "title" property. It clears the subtitle when the file has no
     * properties and changes nothing when no file is at the current page.
     */
    private void updateSubtitle() {
        NewsFile file = mAdapter.getFile(mPager.getCurrentItem());
        if (file != null) {
            Map<String, String> properties = file.getProperties();
            if (properties != null) {
                Utils.setActionBarSubtitle(getActivity(), properties.get("title"));
            } else {
                Utils.setActionBarSubtitle(getActivity(), null);
            }
        }
    }

    /**
     * The caption text is the current file's "title" property. With no file at the current page,
     * for example an empty adapter, the view is left untouched.
     */
    private void updateCaption() {

        String caption = null;

        NewsFile file = mAdapter.getFile(mPager.getCurrentItem());
        if (file != null) {

            Map<String, String> properties = file.getProperties();
            if (properties != null) {
                caption = properties.get("title");
            }

            // Inline mode gives the caption the same background colour as the inline indicator.
            if (mIsInline && !mIsStandalone) {
                mCaptionView.setBackgroundColor(getResources().getColor(R.color.gallery_pager_inline_indicator_background_color));
            }

            mCaptionView.setText(caption);

            // A null or empty caption starts a fade-out that slides it down 128 pixels and hides
            // the view. Otherwise the view is shown and animated back to full opacity and zero
            // offset.
            if (TextUtils.isEmpty(caption)) {
                mCaptionView.animate().alpha(0f).translationY(128f);
                mCaptionView.setVisibility(View.GONE);
            } else {
                mCaptionView.setVisibility(View.VISIBLE);
                mCaptionView.animate().alpha(1f).translationY(0f);
            }
        }
    }

    /**
     * Replaces the pages without moving the pager, or refreshing the caption or share intent.
     */
    public void setData(List<? extends NewsFile> data) {
        mAdapter.setData(data);
    }

    /**
     * Builds a plain-text share intent whose subject is a title and whose text is the current
     * file's URL. Without a provider or a current file, nothing is updated.
     */
    private void updateShareProvider() {
        NewsFile file = mAdapter.getFile(mPager.getCurrentItem());

        if (mShareActionProvider != null && file != null) {

            String title = null;

            Map<String, String> props = file.getProperties();
            if (props != null) {
                title = props.get("title");
            }

            // For example, a file without a "title" property in an item titled "Match report"
            // shares with subject "Match report"; if both are missing, the subject stays null.
            if (TextUtils.isEmpty(title) && getItem() != null) {
                title = getItem().getTitle();
            }

            Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                .setSubject(title)
                .setText(file.getUrl())
                .setType("text/plain")
                .getIntent();

            mShareActionProvider.setShareIntent(intent);
        }
    }

    /**
     * Gesture Listener that starts the GalleryActivity when user performs a tap gesture on the
     * GalleryPager.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * With "files" in the arguments, the list and the current page are handed on. Otherwise
         * GalleryActivity gets the provider tag, item id and current page. Either way it opens on
         * the page being viewed.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Without arguments no activity starts, but the tap is still reported as handled.
            Bundle args = getArguments();
            if (args != null) {

                ArrayList<? extends NewsFile> files = args.getParcelableArrayList("files");

                // The list route carries the files and item directly, so GalleryActivity needs no
                // provider tag or item id.
                if (files != null) {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putParcelableArrayListExtra("files", files);
                    intent.putExtra("item", (Parcelable) getItem());
                    intent.putExtra(EXTRA_POSITION, mPager.getCurrentItem());
                    intent.putExtra(EXTRA_IS_STANDALONE, true);
                    intent.putExtras(mConfig.toBundle());
                    startActivity(intent);

                } else {
                    // This route passes the same "providerTag" and "itemID" keys that
                    // newInstance(String, Config, long) stores.
                    int position = mPager.getCurrentItem();

                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("providerTag", getProviderTag());
                    intent.putExtra(EXTRA_POSITION, position);
                    intent.putExtra(EXTRA_IS_STANDALONE, true);
                    intent.putExtra("itemID", getItemId());
                    intent.putExtras(mConfig.toBundle());
                    startActivity(intent);
                }

            }

            // Returning true marks the tap as consumed by the detector; the touch listener still
            // returns false to the pager.
            return true;
        }
    }

}
