/*
 * Streams a JSON array of topic objects into Topic instances with JsonPullParser, in the same
 * shape as CategoryParser. parseList loops parseTopic until lookAhead sees the closing bracket,
 * parseTopic walks the keys and hands each to readField, and every finished or null topic goes to
 * the optional listener. CategoryParser.readField calls parseList on its own parser while inside a
 * category object, so parseList must consume exactly the array and end just past its closing
 * bracket.
 */
package jp.co.branenia.gentoshacomics.smartboys;

public class TopicParser
{
    /**
     * Reads a JSON array of topics with the same rules as CategoryParser.parseList. A null gives a
     * null list, and a hash or any other start throws JsonFormatException.
     */
    public static java.util.List<jp.co.branenia.gentoshacomics.smartboys.Topic> parseList(net.vvakame.util.jsonpullparser.JsonPullParser jp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) {
      try {
        java.util.List<jp.co.branenia.gentoshacomics.smartboys.Topic> list = new java.util.ArrayList<jp.co.branenia.gentoshacomics.smartboys.Topic>();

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

        // Each pass consumes one whole element; an empty array [] skips the loop and returns an
        // empty list, while a JSON null returns null.
        while (jp.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
            list.add(parseTopic(jp, listener));
        }

        // Consuming the bracket lets the enclosing category loop in CategoryParser read its next
        // key.
        jp.getEventType(); // end array
        return list;

      } catch (Throwable t) { throw sneakyThrow(t); }
    }

    public static java.util.List<jp.co.branenia.gentoshacomics.smartboys.Topic> parseList(java.io.InputStream is, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws net.vvakame.util.jsonpullparser.JsonFormatException {
        return parseList(net.vvakame.util.jsonpullparser.JsonPullParser.newParser(is), listener);
    }

    public static boolean readField(net.vvakame.util.jsonpullparser.JsonPullParser jp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener, String field, jp.co.branenia.gentoshacomics.smartboys.Topic object) throws net.vvakame.util.jsonpullparser.JsonFormatException, java.io.IOException {
      if ("date".equals(field)) {
        jp.getEventType(); object.setDate(jp.getValueString());

      } else if ("extra".equals(field)) {
        jp.getEventType(); object.setExtra(jp.getValueString());

      } else if ("id".equals(field)) {
        // Only id is read with getValueLong, into the long field; every other field goes through
        // getValueString.
        jp.getEventType(); object.setId(jp.getValueLong());

      } else if ("link".equals(field)) {
        jp.getEventType(); object.setLink(jp.getValueString());

      } else if ("thumbnail".equals(field)) {
        jp.getEventType(); object.setThumbnail(jp.getValueString());

      } else if ("title".equals(field)) {
        jp.getEventType();
            object.setTitle(jp.getValueString());

      } else {
        // Unknown keys return false, and parseTopic then calls jp.discardValue() for them.
        return false;
      }
      return true;
    }

    /**
     * Reads one topic object: keys may come in any order, unknown keys are discarded, and a
     * repeated key keeps its last value.
     */
    public static jp.co.branenia.gentoshacomics.smartboys.Topic parseTopic(net.vvakame.util.jsonpullparser.JsonPullParser jp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws net.vvakame.util.jsonpullparser.JsonFormatException, java.io.IOException {
        jp.co.branenia.gentoshacomics.smartboys.Topic object = new jp.co.branenia.gentoshacomics.smartboys.Topic();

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
            // readField moves to the value itself when it knows the key; a false return leaves the
            // value unread, so discardValue skips it.
            if (readField(jp, listener, jp.getValueString(), object)) {
                 continue;
            } else {
                 jp.discardValue();
                 continue;
            }
          } else {
            throw new net.vvakame.util.jsonpullparser.JsonFormatException("expect KEY. we got unexpected value. " + key);
          }
        }

        // Topics reach the listener one at a time as they finish, before the category that holds
        // them; HomeFetchTask's listener ignores them because they are not Category instances.
        if (listener != null) { listener.onAdd(object); }
        return object;
    }

    /**
     * The same rethrow helper as in CategoryParser: the unchecked cast lets a checked exception
     * leave parseList unchanged and undeclared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
