package jp.co.branenia.gentoshacomics.smartboys;

public class TopicParser
{
    /**
     * Reads a JSON array of topics with the same rules as CategoryParser.parseList. A null gives a
     * null list, and a hash or any other start throws a.a.a.a.a_2.
     */
    public static java.util.List<jp.co.branenia.gentoshacomics.smartboys.Topic> parseList(a.a.a.a.b jp, a.a.a.a.a.a_2 listener) {
      try {
        java.util.List<jp.co.branenia.gentoshacomics.smartboys.Topic> list = new java.util.ArrayList<jp.co.branenia.gentoshacomics.smartboys.Topic>();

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
            // Each topic is passed to the listener as it completes, before the enclosing category
            // is.
            list.add(parseTopic(jp, listener));
        }

        jp.b(); // end array
        return list;

      } catch (Throwable t) { throw sneakyThrow(t); }
    }

    public static java.util.List<jp.co.branenia.gentoshacomics.smartboys.Topic> parseList(java.io.InputStream is, a.a.a.a.a.a_2 listener) throws a.a.a.a.a_2 {
        return parseList(a.a.a.a.b.a(is), listener);
    }

    public static boolean readField(a.a.a.a.b jp, a.a.a.a.a.a_2 listener, String field, jp.co.branenia.gentoshacomics.smartboys.Topic object) throws a.a.a.a.a_2, java.io.IOException {
      // Keys match case-sensitively, and a repeated key overwrites. "id" is the only field stored
      // as a long.
      if ("date".equals(field)) {
        jp.b(); object.setDate(jp.g());

      } else if ("extra".equals(field)) {
        jp.b(); object.setExtra(jp.g());

      } else if ("id".equals(field)) {
        jp.b(); object.setId(jp.h());

      } else if ("link".equals(field)) {
        jp.b(); object.setLink(jp.g());

      } else if ("thumbnail".equals(field)) {
        jp.b(); object.setThumbnail(jp.g());

      } else if ("title".equals(field)) {
        jp.b();
            object.setTitle(jp.g());

      } else {
        // Unknown keys return false, and parseTopic then calls jp.d() for them.
        return false;
      }
      return true;
    }

    /**
     * Returns null for a JSON null entry, which parseList still adds to its list.
     */
    public static jp.co.branenia.gentoshacomics.smartboys.Topic parseTopic(a.a.a.a.b jp, a.a.a.a.a.a_2 listener) throws a.a.a.a.a_2, java.io.IOException {
        jp.co.branenia.gentoshacomics.smartboys.Topic object = new jp.co.branenia.gentoshacomics.smartboys.Topic();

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

        // Reported only after the closing brace, so the listener sees a complete topic.
        if (listener != null) { listener.a(object); }
        return object;
    }

    /**
     * Same rethrow as CategoryParser.sneakyThrow: checked exceptions escape parseList unchanged
     * and undeclared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
