/*
 * Streams a JSON array of category objects into Category instances with JsonPullParser. parseList
 * checks the opening token, then calls parseCategory once per element until lookAhead sees the
 * closing bracket. parseCategory walks the key tokens and hands each one to readField, which sets
 * the known fields and passes the topics array to TopicParser.parseList on the same parser. Every
 * finished or null object is reported to the optional listener, so nested topics reach it before
 * their category. Each call leaves the parser just past the value it read, and the caller's next
 * token read depends on that.
 */
package jp.co.branenia.gentoshacomics.smartboys;

public class CategoryParser
{
    /**
     * Reads a JSON array of categories. A JSON null gives a null list and passes null to the
     * listener; any other non-array start throws JsonFormatException. Null elements are added as
     * null.
     */
    public static java.util.List<jp.co.branenia.gentoshacomics.smartboys.Category> parseList(net.vvakame.util.jsonpullparser.JsonPullParser jp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) {
      try {
        java.util.List<jp.co.branenia.gentoshacomics.smartboys.Category> list = new java.util.ArrayList<jp.co.branenia.gentoshacomics.smartboys.Category>();

        net.vvakame.util.jsonpullparser.JsonPullParser.State token = jp.getEventType();
        if (token == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        } else if (token != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
            if (token == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
                throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '['!, Do you want the json hash?");
            } else {
                throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '['!");
            }
        }

        // lookAhead only peeks, so the END_ARRAY is still unread when the loop stops; each
        // parseCategory call consumes one element, from its START_HASH through its END_HASH.
        while (jp.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
            list.add(parseCategory(jp, listener));
        }

        // Consuming the closing bracket leaves the parser on the token after the array, so the
        // next read by a caller starts in the right place.
        jp.getEventType(); // end array
        return list;

      } catch (Throwable t) { throw sneakyThrow(t); }
    }

    public static java.util.List<jp.co.branenia.gentoshacomics.smartboys.Category> parseList(java.io.InputStream is, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) {
        return parseList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(is), listener);
    }

    public static boolean readField(net.vvakame.util.jsonpullparser.JsonPullParser jp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener, String field, jp.co.branenia.gentoshacomics.smartboys.Category object) throws net.vvakame.util.jsonpullparser.JsonFormatException, java.io.IOException {
      if ("cat_ID".equals(field)) {
        // getEventType moves onto the value token so getValueString reads the value, not the key;
        // a repeated key overwrites the earlier value.
        jp.getEventType(); object.setCatId(jp.getValueString());

      } else if ("cat_name".equals(field)) {
        jp.getEventType(); object.setCatName(jp.getValueString());

      } else if ("term_icon".equals(field)) {
        jp.getEventType(); object.setTermIcon(jp.getValueString());

      } else if ("topics".equals(field)) {
        // There is no jp.getEventType() here because TopicParser.parseList reads the opening token itself.
        object.setTopics(TopicParser.parseList(jp, listener));

      } else {
        // Unknown keys return false so parseCategory can call jp.discardValue() for them.
        return false;
      }
      return true;
    }

    /**
     * Reads one object from its opening token to its END_HASH. Keys may come in any order and
     * unknown keys are skipped; a JSON null returns null after the listener is given null.
     */
    public static jp.co.branenia.gentoshacomics.smartboys.Category parseCategory(net.vvakame.util.jsonpullparser.JsonPullParser jp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws net.vvakame.util.jsonpullparser.JsonFormatException, java.io.IOException {
        jp.co.branenia.gentoshacomics.smartboys.Category object = new jp.co.branenia.gentoshacomics.smartboys.Category();

        net.vvakame.util.jsonpullparser.JsonPullParser.State t = jp.getEventType();
        if (t == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
            if (listener != null) {
                listener.onAdd(null);
            }
            return null;
        } else if (t != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
          if (t == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
            throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '{'! Do you want the json array?");
          } else {
            throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '{'!");
          }
        }
        for (;;) {
          net.vvakame.util.jsonpullparser.JsonPullParser.State key = jp.getEventType();
          if (key == net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH) {
            break;
          } else if (key == net.vvakame.util.jsonpullparser.JsonPullParser.State.KEY) {
            if (readField(jp, listener, jp.getValueString(), object)) {
                 continue;
            } else {
                 jp.discardValue();
                 continue;
            }
          } else {
            // Anything other than a key or the closing brace in key position, such as a bare
            // value, stops parsing here.
            throw new net.vvakame.util.jsonpullparser.JsonFormatException("expect KEY. we got unexpected value. " + key);
          }
        }

        // The listener hears of the category only after all its fields are read, so a category
        // with two topics is reported in the order topic, topic, category.
        if (listener != null) { listener.onAdd(object); }
        return object;
    }

    /**
     * Throws t unchanged while the compiler treats T as unchecked, so parseList can pass on
     * IOException and JsonFormatException without declaring them; the RuntimeException return type
     * only lets callers write throw sneakyThrow(t) to end a path.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
