/*
 * Exercises the JSON parsers and fetch tasks beneath the home and マイボ feeds without going through
 * the UI. It covers shape errors from the pull parser, null elements, skipped unknown keys, tasks
 * that keep no result when a fetch fails, and HistoryDatabase's unread rule.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import static jp.co.branenia.gentoshacomics.smartboys.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the feeds rest on: parser errors, non-200 answers, the unread rule. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Hands a string to the parsers as UTF-8 bytes, the form a downloaded body arrives in.
     */
    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsersRejectHashWhereArrayIsExpected() throws Exception {
        try {
            // An object where a list is expected fails with JsonFormatException and the parser's
            // own message. CategoryParser3 checks the same for the stories field, and TopicParser
            // checks the reverse case of an array where an object is expected.
            CategoryParser.parseList(json("{\"cat_ID\":\"1\"}"), null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JsonFormatException);
            assertEquals("not started '['!, Do you want the json hash?", e.getMessage());
        }
        try {
            CategoryParser3.parseCategoriesStream(json("[{\"stories\":{}}]"), null);
            fail();
        } catch (JsonFormatException e) {
            assertEquals("not started '['!, Do you want the json hash?", e.getMessage());
        }
        try {
            TopicParser.parseList(json("[[]]"), null);
            fail();
        } catch (JsonFormatException e) {
            assertEquals("not started '{'! Do you want the json array?", e.getMessage());
        }
    }

    @Test
    public void nullsGiveNullAndUnknownKeysAreSkipped() throws Exception {
        List<Object> told = new ArrayList<Object>();
        // A null element becomes a null list entry and is still passed to the listener once.
        assertNull(CategoryParser.parseList(json("[null]"), told::add).get(0));
        assertEquals(1, told.size());
        assertNull(told.get(0));
        assertNull(CategoryParser3.parseCategoriesStream(json("[{\"stories\":null}]"), null).get(0).stories);

        // The unknown skip key holds nested arrays and objects. Parsing must step over all of it,
        // still read cat_name after it, accept null topics, and hand the finished category to the
        // listener last.
        List<Category> list = CategoryParser.parseList(json(
                "[{\"cat_ID\":\"7\",\"skip\":{\"a\":[1,{\"b\":2}]},\"cat_name\":\"n\",\"topics\":null}]"), told::add);
        assertEquals("n", list.get(0).catName);
        assertNull(list.get(0).topics);
        assertEquals(list.get(0), told.get(told.size() - 1));
    }

    @Test
    public void feedTasksKeepNothingOnNon200OrNullFeed() throws Exception {
        serve();
        // With index.json deleted the fetch gets a non-200 answer, and with a body of null the
        // parse gives null; both leave categories null.
        new File(data, "webapp/homev3/index.json").delete();
        HomeFetchTask home = new HomeFetchTask();
        home.fetchCategories();
        assertNull(home.categories);
        write("webapp/homev3/index.json", "null");
        home.fetchCategories();
        assertNull(home.categories);

        ComicListTask comics = new ComicListTask();
        // Category 9 yields null comics, while category 2 loads its 11 entries.
        comics.catId = "9";
        comics.fetch();
        assertNull(comics.comics);
        comics.catId = "2";
        comics.fetch();
        assertEquals(11, comics.comics.size());
    }

    @Test
    public void unreadMeansRecentAndNotVisited() {
        HistoryDatabase history = new HistoryDatabase(RuntimeEnvironment.getApplication());
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.JAPAN);
        // Dates use the yyyy.MM.dd form. Two days old counts as unread and three days old does
        // not, and a dash-separated date never counts as unread. After insertHistory, only that
        // URL reads as visited.
        long day = 24L * 3600 * 1000;
        String twoDaysAgo = format.format(new Date(System.currentTimeMillis() - 2 * day));
        String threeDaysAgo = format.format(new Date(System.currentTimeMillis() - 3 * day));
        assertTrue(history.isUnread(SITE + "/p/1", twoDaysAgo));
        assertFalse(history.isUnread(SITE + "/p/1", threeDaysAgo));
        assertFalse(history.isUnread(SITE + "/p/1", TODAY.replace('.', '-')));
        history.insertHistory(SITE + "/p/1");
        assertFalse(history.isUnread(SITE + "/p/1", TODAY));
        assertTrue(history.isUnread(SITE + "/p/2", TODAY));
    }
}
