/*
 * Stand-in: the JSON pull parser of net.vvakame:jsonpullparser-core under the short name that the
 * parsers call. Each method hands on to JsonPullParser; its format exception comes out as a_2.
 */
package a.a.a.a;

import java.io.IOException;
import java.io.InputStream;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;

public class b {

    /** The parser's event states (JsonPullParser.State). */
    public enum a_2 {
        ORIGIN, KEY, VALUE_STRING, VALUE_LONG, VALUE_DOUBLE, VALUE_BOOLEAN, VALUE_NULL,
        START_HASH, END_HASH, START_ARRAY, END_ARRAY
    }

    private final JsonPullParser parser;

    private b(JsonPullParser parser) {
        this.parser = parser;
    }

    /** A parser over the stream, read as UTF-8. */
    public static b a(InputStream is) {
        return new b(JsonPullParser.newParser(is));
    }

    /** Looks at the next event without stepping to it. */
    public a_2 a() throws IOException, a.a.a.a.a_2 {
        try {
            return a_2.valueOf(parser.lookAhead().name());
        } catch (JsonFormatException e) {
            throw new a.a.a.a.a_2(e);
        }
    }

    /** Steps to the next event. */
    public a_2 b() throws IOException, a.a.a.a.a_2 {
        try {
            return a_2.valueOf(parser.getEventType().name());
        } catch (JsonFormatException e) {
            throw new a.a.a.a.a_2(e);
        }
    }

    /** Skips the value that follows the current key. */
    public void d() throws IOException, a.a.a.a.a_2 {
        try {
            parser.discardValue();
        } catch (JsonFormatException e) {
            throw new a.a.a.a.a_2(e);
        }
    }

    /** The current string value or key. */
    public String g() {
        return parser.getValueString();
    }

    /** The current long value. */
    public long h() {
        return parser.getValueLong();
    }
}
