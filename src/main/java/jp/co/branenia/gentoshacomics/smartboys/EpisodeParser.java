/*
 * Reads a JSON array of episode objects from a pull parser into Episode instances. parseEpisodes
 * requires '[' and calls parseEpisode for each element until ']' is next. parseEpisode requires
 * '{', loops over the keys, and lets parseEpisodeField fill the known fields while the rest are
 * discarded. A JSON null at either level is reported to the listener as null and returned as null,
 * and each finished Episode is reported once its '}' is read. There is no InputStream entry point,
 * so callers pass a parser positioned just before the array.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class EpisodeParser {


    /**
     * The next event must be the array start or a null; any other event throws JsonFormatException
     * right after that single event is consumed.
     */
    public static final List<Episode> parseEpisodes(final JsonPullParser parser,
                                                     final OnJsonObjectAddListener listener)
            throws JsonFormatException, IOException {
        List<Episode> result = new ArrayList<Episode>();

        State first = parser.getEventType();
        // Returns null rather than an empty list, so only a literal "[]" produces an empty list.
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

        // lookAhead peeks without consuming, leaving the element's opening event for parseEpisode
        // to read.
        while (State.END_ARRAY != parser.lookAhead()) {

            Episode result2 = parseEpisode(parser, listener);
            // A JSON null element comes back as null and is stored as a null entry.
            result.add(result2);
        }

        // Consumes the END_ARRAY that lookAhead only peeked at, leaving the parser just past the
        // array.
        parser.getEventType(); // step forward
        return result;

    }


    /**
     * Returns true when key names an Episode field and was handled. On false, parseEpisode calls
     * parser.discardValue() before the next key.
     */
    public static final boolean parseEpisodeField(final JsonPullParser parser,
                                                   final OnJsonObjectAddListener listener,
                                                   String key, Episode episode)
            throws JsonFormatException, IOException {

        if ("date".equals(key)) {
            // Moves from the KEY event to its value; without it getValueString would return the
            // key name, as it does in parseEpisode.
            parser.getEventType();
            episode.setDate(parser.getValueString());
            return true;
        }
        if ("id".equals(key)) {
            parser.getEventType();
            // id is the only field read through parser.getValueLong() into a long; all the others go through
            // parser.getValueString() into String setters.
            episode.setId(parser.getValueLong());
            return true;
        }
        // Keys are compared exactly and case-sensitively; for example, "movie_url_L" fails every
        // test, false is returned, and its value is discarded.
        if ("movie_url_l".equals(key)) {
            parser.getEventType();
            episode.setMovieUrlLarge(parser.getValueString());
            return true;
        }
        if ("movie_url_s".equals(key)) {
            parser.getEventType();
            episode.setMovieUrlSmall(parser.getValueString());
            return true;
        }
        if ("page_url".equals(key)) {
            parser.getEventType();
            episode.setPageUrl(parser.getValueString());
            return true;
        }
        if ("parent".equals(key)) {
            parser.getEventType();
            episode.setParent(parser.getValueString());
            return true;
        }
        if ("product_id".equals(key)) {
            parser.getEventType();
            episode.setProductId(parser.getValueString());
            return true;
        }
        if ("purchase".equals(key)) {
            parser.getEventType();
            episode.setPurchase(parser.getValueString());
            return true;
        }
        if ("term_id".equals(key)) {
            parser.getEventType();
            episode.setTermId(parser.getValueString());
            return true;
        }
        if ("thumbnail".equals(key)) {
            parser.getEventType();
            episode.setThumbnail(parser.getValueString());
            return true;
        }
        if ("title".equals(key)) {
            parser.getEventType();
            episode.setTitle(parser.getValueString());
            return true;
        }
        if ("type".equals(key)) {
            parser.getEventType();
            episode.setType(parser.getValueString());
            return true;
        }
        return false;
    }


    public static final Episode parseEpisode(final JsonPullParser parser,
                                              final OnJsonObjectAddListener listener)
            throws JsonFormatException, IOException {
        // Allocated before the null check; for a JSON null element it is dropped and null is
        // returned.
        Episode object = new Episode();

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
        // exactly its value so that the next event is again a KEY or END_HASH.
        while (State.END_HASH != (ev = parser.getEventType()) ) {

            if ( State.KEY != ev) {
                // Reached when a value sits where a key is expected, for example after a handler
                // consumed too few or too many events.
                throw new JsonFormatException("expect KEY. we got unexpected value. "+ ev);
            }
            final String key = parser.getValueString();
            if (parseEpisodeField(parser, listener, key, object)) {
                continue;
            } else {
                // Keys that parseEpisodeField does not handle go to parser.discardValue() before the loop
                // reads the next key.
                parser.discardValue();
            }
        }
        // Reported only after the closing '}', so the listener gets an Episode with every field
        // that was present already set.
        if(listener != null) listener.onAdd(object);
        // parseEpisodes adds this object to its list after the listener call above.
        return object;
    }


}
