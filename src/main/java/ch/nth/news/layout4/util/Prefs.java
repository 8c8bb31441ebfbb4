/*
 * Records the ids of read articles as a string set, saved through a shared Papyrus instance under
 * a single key. addArticleRead reads the current set, starts a new one when it is missing or
 * empty, adds the id as text and writes the whole set back.
 */
package ch.nth.news.layout4.util;

import ch.nth.android.papyrus.Papyrus;

import java.util.HashSet;
import java.util.Set;

public class Prefs {

    private static final String READ_ARTICLES = "read_articles";

    private static final Papyrus sPapyrus = new Papyrus();

    public static void addArticleRead(long id) {

        // Get list of read articles
        Set<String> listOfReadArticles = getArticlesRead();
        // Ids are stored as decimal text, so 42 is kept as "42".
        final String value = String.valueOf(id);

        // Initialize the list if necessary
        if(listOfReadArticles == null || listOfReadArticles.isEmpty()) {
            listOfReadArticles = new HashSet<>();
        }

        // Add new value
        if(!listOfReadArticles.contains(value)) {
            listOfReadArticles.add(value);
        }

        sPapyrus.setStringSet(READ_ARTICLES, listOfReadArticles);
    }

    public static Set<String> getArticlesRead() {
        return sPapyrus.getStringSet(READ_ARTICLES);
    }

}
