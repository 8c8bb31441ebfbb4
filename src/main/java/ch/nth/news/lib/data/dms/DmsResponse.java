package ch.nth.news.lib.data.dms;

import java.util.List;

/**
 * DMS response class which wraps the data fields
 * and contains total number of entities, in case of pagination
 *
 * @param <T> the type of the fields
 */
public class DmsResponse<T> {

    /**
     * Count of entities across all pages, which can exceed data.size() when results are paginated.
     */
    int total;
    List<T> data;
}
