/*
 * Turns a streamed JSON array of category objects into Category3 instances with a pull parser.
 * parseCategoriesStream wraps an InputStream in a JsonPullParser. parseCategories expects '[' and
 * calls parseCategory for each element, and parseCategory reads one key at a time and hands it to
 * parseCategoryField. Unknown keys are skipped with discardValue, and the nested "stories" array
 * goes to CategoryParser2 with the same parser and listener. The listener is told about every
 * finished category, and about each JSON null with a null argument.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class CategoryParser3 {

    public static final List<Category3> parseCategoriesStream(final InputStream is, final OnJsonObjectAddListener listener)
            throws JsonFormatException, IOException {
        return parseCategories(JsonPullParser.newParser(is), listener);
    }

    public static final List<Category3> parseCategories(final JsonPullParser parser, final OnJsonObjectAddListener listener)
            throws JsonFormatException, IOException {
        List<Category3> result = new ArrayList<Category3>();

        State first = parser.getEventType();
        // A top-level JSON null reports null to the listener and returns null, not an empty list,
        // so callers must handle both.
        if (State.VALUE_NULL == first) {
            if(listener != null) listener.onAdd(null);
            return null;
        }
        if (State.START_ARRAY != first) {
            if (State.START_HASH == first) {
                throw new JsonFormatException("not started '['!, Do you want the json hash?");
            } else {
                throw new JsonFormatException("not started '['!");
            }
        }

        // lookAhead peeks without consuming, so the element's opening event is still there for
        // parseCategory to read; for "[]" the loop never runs and an empty list is returned.
        while (State.END_ARRAY != parser.lookAhead()) {

            Category3 result2 = parseCategory(parser, listener);
            // A JSON null element comes back as null and is stored, so the list may contain null
            // entries.
            result.add(result2);
        }

        // Consumes the END_ARRAY that lookAhead only peeked at, so the parser is left just past
        // the array.
        parser.getEventType(); // step forward
        return result;

    }


    /**
     * Returns true when key is a known field and was handled. On false, parseCategory calls
     * parser.discardValue() before reading the next key.
     */
    public static final boolean parseCategoryField(final JsonPullParser parser, final OnJsonObjectAddListener listener,
                                               String key, Category3 category)
            throws JsonFormatException, IOException {

        if ("date".equals(key)) {
            // Moves from the KEY event to its value; without it getValueString would return the
            // key name again.
            parser.getEventType();
            category.setDate(parser.getValueString());
            return true;
        }
        if ("id".equals(key)) {
            parser.getEventType();
            // id is the only Category3 field read as a long; every other field is read as a
            // string.
            category.setId(parser.getValueLong());
            return true;
        }
        // Unlike the scalar keys, this one has no parser.getEventType() call before it; the nested list parse
        // starts right after the key.
        if ("stories".equals(key)) {
            category.setStories(CategoryParser2.parseList(parser, listener));
            return true;
        }
        if ("term_id".equals(key)) {
            parser.getEventType();
            category.setTermId(parser.getValueString());
            return true;
        }
        if ("thumbnail".equals(key)) {
            parser.getEventType();
            category.setThumbnail(parser.getValueString());
            return true;
        }
        if ("title".equals(key)) {
            parser.getEventType();
            category.setTitle(parser.getValueString());
            return true;
        }
        return false;
    }


    public static final Category3 parseCategory(final JsonPullParser parser, final OnJsonObjectAddListener listener)
            throws JsonFormatException, IOException {
        // Allocated before the null check; when the element is JSON null this object is dropped
        // and null is returned.
        Category3 object = new Category3();

        State first = parser.getEventType();
        if (State.VALUE_NULL == first) {
            if(listener != null) listener.onAdd(null);
            return null;
        }
        if (State.START_HASH != first) {
            if (State.START_ARRAY == first) {
                throw new JsonFormatException("not started '{'! Do you want the json array?");
            } else {
                throw new JsonFormatException("not started '{'!");
            }
        }

        State ev;
        // Each pass consumes one KEY event, and the field handler or discardValue must consume
        // exactly its value, or the next event is not a KEY and the check below throws.
        while (State.END_HASH != (ev = parser.getEventType()) ) {

            if ( State.KEY != ev) {
                throw new JsonFormatException("expect KEY. we got unexpected value. "+ ev);
            }
            final String key = parser.getValueString();
            if (parseCategoryField(parser, listener, key, object)) {
                continue;
            } else {
                parser.discardValue();
            }
        }
        // Reported only after the closing '}', so the listener gets a fully filled category, after
        // anything the nested stories parse passed to the same listener.
        if(listener != null) listener.onAdd(object);
        return object;
    }


}
