package jp.co.branenia.gentoshacomics.smartboys;

public class CategoryParser
{
    /**
     * Reads a JSON array of categories. A JSON null gives a null list and passes null to the
     * listener; any other non-array start throws a.a.a.a.a_2. Null elements are added as null.
     */
    public static java.util.List<jp.co.branenia.gentoshacomics.smartboys.Category> parseList(a.a.a.a.b jp, a.a.a.a.a.a_2 listener) {
      try {
        java.util.List<jp.co.branenia.gentoshacomics.smartboys.Category> list = new java.util.ArrayList<jp.co.branenia.gentoshacomics.smartboys.Category>();

        a.a.a.a.b.a_2 token = jp.b();
        if (token == a.a.a.a.b.a_2.VALUE_NULL) {
            if (listener != null) {
                listener.a(null);
            }
            return null;
        } else if (token != a.a.a.a.b.a_2.START_ARRAY) {
            if (token == a.a.a.a.b.a_2.START_HASH) {
                throw new a.a.a.a.a_2("not started '['!, Do you want the json hash?");
            } else {
                throw new a.a.a.a.a_2("not started '['!");
            }
        }

        while (jp.a() != a.a.a.a.b.a_2.END_ARRAY) {
            // Each category reaches the listener after its topics do, so the listener sees topics
            // before their category.
            list.add(parseCategory(jp, listener));
        }

        jp.b(); // end array
        return list;

      } catch (Throwable t) { throw sneakyThrow(t); }
    }

    public static java.util.List<jp.co.branenia.gentoshacomics.smartboys.Category> parseList(java.io.InputStream is, a.a.a.a.a.a_2 listener) {
        return parseList(a.a.a.a.b.a(is), listener);
    }

    public static boolean readField(a.a.a.a.b jp, a.a.a.a.a.a_2 listener, String field, jp.co.branenia.gentoshacomics.smartboys.Category object) throws a.a.a.a.a_2, java.io.IOException {
      // Keys match case-sensitively, and a repeated key overwrites the earlier value.
      if ("cat_ID".equals(field)) {
        jp.b(); object.setCatId(jp.g());

      } else if ("cat_name".equals(field)) {
        jp.b(); object.setCatName(jp.g());

      } else if ("term_icon".equals(field)) {
        jp.b(); object.setTermIcon(jp.g());

      } else if ("topics".equals(field)) {
        // There is no jp.b() here because TopicParser.parseList reads the opening token itself.
        object.setTopics(TopicParser.parseList(jp, listener));

      } else {
        // Unknown keys return false so parseCategory can call jp.d() for them.
        return false;
      }
      return true;
    }

    public static jp.co.branenia.gentoshacomics.smartboys.Category parseCategory(a.a.a.a.b jp, a.a.a.a.a.a_2 listener) throws a.a.a.a.a_2, java.io.IOException {
        jp.co.branenia.gentoshacomics.smartboys.Category object = new jp.co.branenia.gentoshacomics.smartboys.Category();

        a.a.a.a.b.a_2 t = jp.b();
        if (t == a.a.a.a.b.a_2.VALUE_NULL) {
            if (listener != null) {
                listener.a(null);
            }
            return null;
        } else if (t != a.a.a.a.b.a_2.START_HASH) {
          if (t == a.a.a.a.b.a_2.START_ARRAY) {
            throw new a.a.a.a.a_2("not started '{'! Do you want the json array?");
          } else {
            throw new a.a.a.a.a_2("not started '{'!");
          }
        }
        for (;;) {
          a.a.a.a.b.a_2 key = jp.b();
          if (key == a.a.a.a.b.a_2.END_HASH) {
            break;
          } else if (key == a.a.a.a.b.a_2.KEY) {
            if (readField(jp, listener, jp.g(), object)) {
                 continue;
            } else {
                 jp.d();
                 continue;
            }
          } else {
            throw new a.a.a.a.a_2("expect KEY. we got unexpected value. " + key);
          }
        }

        // Reported only once the closing brace is read, so all fields present in the JSON are set.
        if (listener != null) { listener.a(object); }
        return object;
    }

    /**
     * Rethrows any Throwable, checked ones included, without a throws clause. T is inferred as
     * RuntimeException at the call site and the cast is unchecked; the return type only lets
     * callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
