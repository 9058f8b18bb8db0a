/*
 * Stand-in: the checked format exception of net.vvakame:jsonpullparser-core under its short name.
 */
package a.a.a.a;

import net.vvakame.util.jsonpullparser.JsonFormatException;

public class a_2 extends JsonFormatException {

    public a_2(String message) {
        super(message);
    }

    public a_2(Throwable cause) {
        super(cause);
    }
}
