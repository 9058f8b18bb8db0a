package jp.co.branenia.gentoshacomics.smartboys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EpisodeParser {


    /**
     * Reads an array of episode objects from a parser that is already open. A top-level JSON null
     * returns null, not an empty list, and the listener is called with null.
     */
    public static final List<Episode> parseEpisodes(final a.a.a.a.b parser,
                                                     final a.a.a.a.a.a_2 listener)
            throws a.a.a.a.a_2, IOException {
        List<Episode> result = new ArrayList<Episode>();

        a.a.a.a.b.a_2 first = parser.b();
        if (a.a.a.a.b.a_2.VALUE_NULL == first) {
            if(listener != null) listener.a(null);
            return null;
        }
        // Only an array is accepted. When a hash arrives instead, the error message says so.
        if (a.a.a.a.b.a_2.START_ARRAY != first) {
            if (a.a.a.a.b.a_2.START_HASH == first) {
                throw new a.a.a.a.a_2("not started '['!, Do you want the json hash?");
            } else {
                throw new a.a.a.a.a_2("not started '['!");
            }
        }

        // A JSON null element is added to the list as null. Each non-null episode is passed to the
        // listener before it is added.
        while (a.a.a.a.b.a_2.END_ARRAY != parser.a()) {

            Episode result2 = parseEpisode(parser, listener);
            result.add(result2);
        }

        parser.b(); // step forward
        return result;

    }


    /**
     * Returns true when key names an Episode field and was handled. On false, parseEpisode calls
     * parser.d() before the next key.
     */
    public static final boolean parseEpisodeField(final a.a.a.a.b parser,
                                                   final a.a.a.a.a.a_2 listener,
                                                   String key, Episode episode)
            throws a.a.a.a.a_2, IOException {

        if ("date".equals(key)) {
            parser.b();
            episode.setDate(parser.g());
            return true;
        }
        if ("id".equals(key)) {
            parser.b();
            // id is the only field read through parser.h() into a long; all the others go through
            // parser.g() into String setters.
            episode.setId(parser.h());
            return true;
        }
        if ("movie_url_l".equals(key)) {
            parser.b();
            episode.setMovieUrlLarge(parser.g());
            return true;
        }
        if ("movie_url_s".equals(key)) {
            parser.b();
            episode.setMovieUrlSmall(parser.g());
            return true;
        }
        if ("page_url".equals(key)) {
            parser.b();
            episode.setPageUrl(parser.g());
            return true;
        }
        if ("parent".equals(key)) {
            parser.b();
            episode.setParent(parser.g());
            return true;
        }
        if ("product_id".equals(key)) {
            parser.b();
            episode.setProductId(parser.g());
            return true;
        }
        if ("purchase".equals(key)) {
            parser.b();
            episode.setPurchase(parser.g());
            return true;
        }
        if ("term_id".equals(key)) {
            parser.b();
            episode.setTermId(parser.g());
            return true;
        }
        if ("thumbnail".equals(key)) {
            parser.b();
            episode.setThumbnail(parser.g());
            return true;
        }
        if ("title".equals(key)) {
            parser.b();
            episode.setTitle(parser.g());
            return true;
        }
        if ("type".equals(key)) {
            parser.b();
            episode.setType(parser.g());
            return true;
        }
        return false;
    }


    /**
     * Keys may come in any order, and a repeated key overwrites the earlier value. A non-object
     * value throws, and the message says which kind it was.
     */
    public static final Episode parseEpisode(final a.a.a.a.b parser,
                                              final a.a.a.a.a.a_2 listener)
            throws a.a.a.a.a_2, IOException {
        Episode object = new Episode();

        a.a.a.a.b.a_2 first = parser.b();
        if (a.a.a.a.b.a_2.VALUE_NULL == first) {
            if(listener != null) listener.a(null);
            return null;
        }
        if (a.a.a.a.b.a_2.START_HASH != first) {
            if (a.a.a.a.b.a_2.START_ARRAY == first) {
                throw new a.a.a.a.a_2("not started '{'! Do you want the json array?");
            } else {
                throw new a.a.a.a.a_2("not started '{'!");
            }
        }

        a.a.a.a.b.a_2 ev;
        while (a.a.a.a.b.a_2.END_HASH != (ev = parser.b()) ) {

            if ( a.a.a.a.b.a_2.KEY != ev) {
                throw new a.a.a.a.a_2("expect KEY. we got unexpected value. "+ ev);
            }
            final String key = parser.g();
            if (parseEpisodeField(parser, listener, key, object)) {
                continue;
            } else {
                // Keys that parseEpisodeField does not handle go to parser.d() before the loop
                // reads the next key.
                parser.d();
            }
        }
        // The listener sees the episode only after its closing brace, once every present field has
        // been set.
        if(listener != null) listener.a(object);
        return object;
    }


}
