package ch.nth.news.lib.fragments;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ch.nth.android.polyglot.Token;
import ch.nth.news.lib.NewsApp;
import ch.nth.news.lib.data.NewsBookmarkManager;
import ch.nth.news.lib.data.NewsProvider;
import ch.nth.news.lib.data.util.NewsTranslations;

/**
 * Base class {@link Fragment} for the fragments in the news library.
 * Handles access to {@link NewsApp} and bookmark manager provider.
 *
 *
 */
public class NewsBaseFragment extends Fragment {

    /**
     * Both tags are only read from the arguments in onCreate, so they stay null when no arguments
     * are set.
     */
    private String mProviderTag;
    private NewsProvider mProvider;

    private String mBookmarkManagerTag;
    private NewsBookmarkManager mBookmarkManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional. Without them, both tags stay null and null is passed to the
        // NewsApp lookups.
        Bundle args = getArguments();

        if (args != null) {
            mProviderTag = args.getString("providerTag");
            mBookmarkManagerTag = args.getString("bookmarkManagerTag");
        }

        // getActivity() is not null here, because onCreate runs while the fragment is attached.
        Application application = getActivity().getApplication();

        // If the application is not a NewsApp, provider and bookmark manager stay null unless
        // setProvider or setBookmarkManager is used.
        if(application instanceof NewsApp) {

            // The null checks keep a provider or manager that was set before onCreate from being
            // replaced by the tag lookup.
            if(mProvider == null) {
                mProvider = ((NewsApp) application).getNewsProvider(mProviderTag);
            }

            if(mBookmarkManager == null) {
                mBookmarkManager = ((NewsApp) application).getNewsBookmarkManager(mBookmarkManagerTag);
            }
        }

        // Translations are set up against the host activity if that has not happened yet.
        if (!NewsTranslations.isPolyglotSetup()) {
            NewsTranslations.setup(getActivity());
        }
    }

    /**
     * Gets the {@link NewsProvider} to use for fetching data.
     *
     * @return  The news provider.
     */
    public NewsProvider getProvider() {
        return mProvider;
    }

    /**
     * Sets the {@link NewsProvider} to use for fetching data.
     *
     * @param newsProvider The news provider.
     */
    public void setProvider(NewsProvider newsProvider) {
        this.mProvider = newsProvider;
    }

    /**
     * The tag of the news provider.
     *
     * @return  The tag.
     */
    public String getProviderTag() {
        return mProviderTag;
    }

    /**
     * Gets the {@link NewsBookmarkManager} to use for bookmark management.
     *
     * @return  The bookmark manager.
     */
    public NewsBookmarkManager getBookmarkManager() {
        return mBookmarkManager;
    }

    /**
     * Sets the {@link NewsBookmarkManager} to use for bookmark management.
     *
     * @param bookmarkManager  The bookmark manager.
     */
    public void setBookmarkManager(NewsBookmarkManager bookmarkManager) {
        this.mBookmarkManager = bookmarkManager;
    }

    /**
     * The tag of the bookmark manager.
     *
     * @return  The tag.
     */
    public String getBookmarkManagerTag() {
        return mBookmarkManagerTag;
    }

    /**
     * Gets a translated string for a key.
     *
     * @param resource   The translation key
     *
     * @return  The string.
     */
    public String getString(final String resource) {
        // The setup check is repeated because this may be called before onCreate has run.
        if(!NewsTranslations.isPolyglotSetup()) {
            NewsTranslations.setup(getActivity());
        }

        return NewsTranslations.getString(resource);
    }

    /**
     * Gets a translated string for a key.
     *
     * @param resource   The translation key
     * @param tokens    The additional tokens
     *
     * @return  The string.
     */
    public String getString(final String resource, Token... tokens) {
        if(!NewsTranslations.isPolyglotSetup()) {
            NewsTranslations.setup(getActivity());
        }

        return NewsTranslations.getString(resource, tokens);
    }
}
