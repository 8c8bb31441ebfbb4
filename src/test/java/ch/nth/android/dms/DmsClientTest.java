/*
 * Robolectric tests for the DMS client: JSON output for queries, sorts and field selections, URL
 * encoding of parameter maps, the parameter builders, the pager's state, ListWrapper's text, and
 * the media size and format helpers. Each test builds its values fresh, so the tests don't share
 * state.
 */
package ch.nth.android.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.nth.android.dms.api.ListWrapper;
import ch.nth.android.dms.client.fields.Fields;
import ch.nth.android.dms.client.paging.DmsDataPager;
import ch.nth.android.dms.client.params.GetOneParams;
import ch.nth.android.dms.client.params.GetParams;
import ch.nth.android.dms.client.params.ModifyParams;
import ch.nth.android.dms.client.params.ScriptParams;
import ch.nth.android.dms.client.query.CompareArrayOperator;
import ch.nth.android.dms.client.query.CompareOperator;
import ch.nth.android.dms.client.query.EvalOperator;
import ch.nth.android.dms.client.query.Expression;
import ch.nth.android.dms.client.query.LogicalArrayOperator;
import ch.nth.android.dms.client.query.Query;
import ch.nth.android.dms.client.sort.Sort;
import ch.nth.android.dms.client.sort.SortChain;
import ch.nth.android.dms.client.sort.SortDirection;
import ch.nth.android.dms.client.util.DmsClientUtil;
import ch.nth.android.dms.media.Size;
import ch.nth.android.dms.media.format.DefaultFormatParser;
import ch.nth.android.dms.media.options.Options;

@RunWith(RobolectricTestRunner.class)
public class DmsClientTest {

    @Test
    public void queryToJsonWritesNestedExpressionsAndUtcDates() {
        // An OR of a regex on title.en and a greater-than on pubdate; new Date(0) must come out as
        // the UTC epoch string whatever the machine's time zone.
        Expression search = Expression.on(LogicalArrayOperator.OR).apply(
                Expression.on("title.en").apply(Expression.on(EvalOperator.REGEX).apply("(?i)foo")),
                Expression.on("pubdate").apply(Expression.on(CompareOperator.GT).apply(new Date(0))));
        assertEquals("{\"$or\":[{\"title.en\":{\"$regex\":\"(?i)foo\"}},"
                        + "{\"pubdate\":{\"$gt\":\"1970-01-01T00:00:00Z\"}}]}",
                DmsClientUtil.queryToJson(Query.fromExpression(search)));
        assertEquals("{\"tags\":{\"$in\":[\"a\",\"b\"]}}", DmsClientUtil.queryToJson(Query.fromExpression(
                Expression.on("tags").apply(Expression.on(CompareArrayOperator.IN).apply("a", "b")))));
        // A null expression gives an empty JSON object, not null or "null".
        assertEquals("{}", DmsClientUtil.queryToJson(Query.fromExpression(null)));
    }

    @Test
    public void sortKeepsPriorityOrderAndLastDirection() {
        // pubdate appears twice: it keeps its first place but takes the last direction, ASC,
        // written as 1; title has no direction and defaults to 1.
        Sort sort = Sort.using(Sort.on("pubdate").with(SortDirection.DESC), Sort.on("title"),
                Sort.on("pubdate").with(SortDirection.ASC));
        assertEquals("{\"pubdate\":1,\"title\":1}", DmsClientUtil.sortToJson(sort));
        // SortChain builds the same kind of Sort step by step; DESC is written as -1.
        assertEquals("{\"order\":-1}", DmsClientUtil.sortToJson(
                new SortChain().add(Sort.on("order").with(SortDirection.DESC)).build()));
    }

    @Test
    public void fieldsAreWrittenAsOnOrOff() {
        // Included fields are written as 1 and excluded fields as 0.
        assertEquals("{\"title\":1}", DmsClientUtil.fieldsToJson(Fields.include("title")));
        assertEquals("{\"content\":0}", DmsClientUtil.fieldsToJson(Fields.exclude("content")));
    }

    @Test
    public void queryMapIsUrlEncoded() {
        Map<String, String> map = new LinkedHashMap<>();
        // Form encoding turns the space into "+" and "&" into "%26"; a null value gives "empty=",
        // and the LinkedHashMap keeps the order.
        map.put("q", "a b&c");
        map.put("empty", null);
        assertEquals("q=a+b%26c&empty=", DmsClientUtil.queryMapToParameters(map));
    }

    @Test
    public void getParamsSendOnlyWhatWasSet() {
        // Page number 0 and an empty fields map are still sent, as "0" and "{}"; a value that was
        // never set leaves its key out.
        GetParams params = new GetParams.Builder().withLanguage("en").withAdaptLangs(false)
                .withPageNumber(0).withPageSize(20)
                .withQuery(Query.fromExpression(Expression.on("visible").apply(true)))
                .withSort(Sort.on("pubdate").with(SortDirection.DESC).build())
                .withFields(Collections.<String, ch.nth.android.dms.client.fields.FieldInclusion>emptyMap())
                .build();
        Map<String, String> map = params.toQueryMap();
        assertEquals("en", map.get("lang"));
        assertEquals("false", map.get("adapt_langs"));
        assertEquals("0", map.get("page_number"));
        assertEquals("20", map.get("page_size"));
        assertEquals("{\"visible\":true}", map.get("query"));
        assertEquals("{\"pubdate\":-1}", map.get("sort"));
        assertEquals("{}", map.get("fields"));
        assertFalse(map.containsKey("load_ref") || map.containsKey("link_only"));

        // buildUpon starts from the built values; an empty language removes "lang", and a builder
        // with nothing set yields an empty map.
        Map<String, String> upon = params.buildUpon().withLanguage("").withLoadReference(true).build().toQueryMap();
        assertFalse(upon.containsKey("lang"));
        assertEquals("true", upon.get("load_ref"));
        assertTrue(new GetParams.Builder().build().toQueryMap().isEmpty());
    }

    @Test
    public void getOneAndModifyParamsHaveTheirOwnKeys() {
        Map<String, String> one = new GetOneParams.Builder().withLanguage("de").withLoadReference(false)
                .withFields(Fields.include("title")).build().toQueryMap();
        // Three entries, one for each of the three values set.
        assertEquals(3, one.size());
        assertEquals("{\"title\":1}", one.get("fields"));

        Map<String, String> modify = new ModifyParams.Builder().withOnlyContentLink(true)
                .withPerformReferenceCheck(false).build().toQueryMap();
        assertEquals("true", modify.get("link_only"));
        assertEquals("false", modify.get("ref_check"));
        // Only the two values set, under ModifyParams' own keys.
        assertEquals(2, modify.size());
    }

    @Test
    public void scriptParamsKeepWhatWasBuilt() {
        // build takes a snapshot: later changes to the builder don't reach params, and clearing
        // the map that toQueryMap returns leaves params unchanged.
        ScriptParams.Builder builder = new ScriptParams.Builder().addParameter("page_size", "5");
        ScriptParams params = builder.build();
        builder.addParameter("lang", "en").removeParameter("page_size");
        assertEquals(Collections.singletonMap("page_size", "5"), params.toQueryMap());
        params.toQueryMap().clear();
        assertEquals("page_size=5", params.toParameters());
        assertEquals("lang=en", builder.build().toParameters());
    }

    @Test
    public void pagerStopsAtTotalOrShortPage() {
        // Page size 20: loading blocks canLoad, a failure leaves page 0, and a first page of 20
        // items advances to page 1 with a total of 20, so nothing more is left.
        DmsDataPager pager = new DmsDataPager.Builder(20).build();
        assertTrue(pager.canLoad());
        pager.setLoadingInProgress(true);
        assertFalse(pager.canLoad());
        pager.notifyDataFailed();
        assertEquals(0, pager.getPageNumber());
        pager.notifyDataSuccess(new ListWrapper<>(Collections.nCopies(20, "x")));
        assertEquals(1, pager.getPageNumber());
        assertFalse("total of 20 reached", pager.hasMoreData());
        pager.reset();
        // After reset, 20 of 100 items leaves more to load; a page of 5, under the size of 20,
        // stops paging.
        pager.notifyDataSuccess(20, 100);
        assertTrue(pager.hasMoreData());
        pager.notifyDataSuccess(5);
        assertFalse("short page disables paging", pager.hasMoreData());

        // With the short-page rule off, a page of 5 still leaves paging on.
        DmsDataPager keepGoing = new DmsDataPager.Builder(20).setDisableIfSmallPageReceived(false).build();
        keepGoing.notifyDataSuccess(5);
        assertTrue(keepGoing.hasMoreData());
    }

    @Test
    public void listWrapperShortensLongLists() {
        // Lists of more than one item show only the first and a count of the rest: four items give
        // "a and 3other(s)".
        assertEquals("ListWrapper{total=4, data=a and 3other(s)}",
                new ListWrapper<>(Arrays.asList("a", "b", "c", "d")).toString());
        // A null list counts as a total of 0.
        assertEquals(0, new ListWrapper<String>(null).getTotal());
    }

    @Test
    public void mediaSizesAndFormats() {
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // Density-independent units are scaled by the screen density and truncated; at density
        // 1.5, 100 becomes 150.
        assertEquals((int) (100 * density), new Size(RuntimeEnvironment.getApplication(), 100, 50).getWidthPx());

        // A "WxH" format with a suffix gives the pixel size; text without numbers gives null.
        Size hd = new DefaultFormatParser().parseFormat("1920x1080_hq");
        assertEquals(1920, hd.getWidthPx());
        assertEquals(1080, hd.getHeightPx());
        assertNull(new DefaultFormatParser().parseFormat("wide x tall"));

        Size target = new Size(1600, 900);
        // 1600x900 and 1920x1080 are both 16:9; 800x600 is 4:3 and fails a tolerance of 0.25,
        // while a negative tolerance accepts any ratio.
        assertTrue(Size.isOfAcceptableAspectRatio(target, hd, 0.01));
        assertFalse(Size.isOfAcceptableAspectRatio(target, new Size(800, 600), 0.25));
        assertTrue(Size.isOfAcceptableAspectRatio(target, new Size(800, 600), -1));
        // Widths 100 and 90 differ by 10%, beyond 0.05; heights 50 and 45 differ by 10%, which a
        // tolerance of 0.1 still accepts.
        assertFalse(Size.isOfAcceptableWidth(new Size(100, 50), new Size(90, 50), 0.05));
        assertTrue(Size.isOfAcceptableHeight(new Size(100, 50), new Size(100, 45), 0.1));
        // The total difference is |100 - 90| + |50 - 60| = 20.
        assertEquals(20, Size.getTotalSizeDiff(new Size(100, 50), new Size(90, 60)), 0);
        // A zero width makes a size invalid.
        assertFalse(Size.isValidSize(new Size(0, 10)));

        // Options built from only a target size come with two steps, one parser, and fall back to
        // the original when nothing fits.
        Options options = new Options.Builder(target).build();
        assertEquals(2, options.getSteps().size());
        assertEquals(1, options.getParsers().size());
        assertTrue(options.isReturnOriginalIfNotFound());
    }
}
