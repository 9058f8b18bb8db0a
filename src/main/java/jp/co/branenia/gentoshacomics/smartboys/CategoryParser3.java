package jp.co.branenia.gentoshacomics.smartboys;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CategoryParser3 {

    /**
     * Entry point for a raw stream. It returns null rather than an empty list when the top-level
     * value is JSON null.
     */
    public static final List<Category3> parseCategoriesStream(final InputStream is, final a.a.a.a.a.a_2 listener)
            throws a.a.a.a.a_2, IOException {
        return parseCategories(a.a.a.a.b.a(is), listener);
    }

    public static final List<Category3> parseCategories(final a.a.a.a.b parser, final a.a.a.a.a.a_2 listener)
            throws a.a.a.a.a_2, IOException {
        List<Category3> result = new ArrayList<Category3>();

        a.a.a.a.b.a_2 first = parser.b();
        // A top-level null gives back null, not an empty list, and the listener is called with
        // null.
        if (a.a.a.a.b.a_2.VALUE_NULL == first) {
            if(listener != null) listener.a(null);
            return null;
        }
        // Only an array is accepted here. A hash gets its own error message.
        if (a.a.a.a.b.a_2.START_ARRAY != first) {
            if (a.a.a.a.b.a_2.START_HASH == first) {
                throw new a.a.a.a.a_2("not started '['!, Do you want the json hash?");
            } else {
                throw new a.a.a.a.a_2("not started '['!");
            }
        }

        // A JSON null element is added as a null entry, so the returned list can contain nulls.
        while (a.a.a.a.b.a_2.END_ARRAY != parser.a()) {

            Category3 result2 = parseCategory(parser, listener);
            result.add(result2);
        }

        parser.b(); // step forward
        return result;

    }


    /**
     * Returns true when key is a known field and was handled. On false, parseCategory calls
     * parser.d() before reading the next key.
     */
    public static final boolean parseCategoryField(final a.a.a.a.b parser, final a.a.a.a.a.a_2 listener,
                                               String key, Category3 category)
            throws a.a.a.a.a_2, IOException {

        if ("date".equals(key)) {
            parser.b();
            category.setDate(parser.g());
            return true;
        }
        if ("id".equals(key)) {
            parser.b();
            category.setId(parser.h());
            return true;
        }
        // Unlike the scalar keys, this one has no parser.b() call before it; the nested list parse
        // starts right after the key.
        if ("stories".equals(key)) {
            category.setStories(CategoryParser2.parseList(parser, listener));
            return true;
        }
        if ("term_id".equals(key)) {
            parser.b();
            category.setTermId(parser.g());
            return true;
        }
        if ("thumbnail".equals(key)) {
            parser.b();
            category.setThumbnail(parser.g());
            return true;
        }
        if ("title".equals(key)) {
            parser.b();
            category.setTitle(parser.g());
            return true;
        }
        return false;
    }


    /**
     * Keys may arrive in any order, and a repeated key overwrites the earlier value. The listener
     * receives the object only after the closing brace.
     */
    public static final Category3 parseCategory(final a.a.a.a.b parser, final a.a.a.a.a.a_2 listener)
            throws a.a.a.a.a_2, IOException {
        Category3 object = new Category3();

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

            // Every pass through the loop must begin on a KEY. A bare value inside an object
            // throws, and the message names the event.
            if ( a.a.a.a.b.a_2.KEY != ev) {
                throw new a.a.a.a.a_2("expect KEY. we got unexpected value. "+ ev);
            }
            final String key = parser.g();
            if (parseCategoryField(parser, listener, key, object)) {
                continue;
            } else {
                parser.d();
            }
        }
        if(listener != null) listener.a(object);
        return object;
    }


}
