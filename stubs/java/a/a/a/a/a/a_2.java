/*
 * Stand-in: the listener of net.vvakame:jsonpullparser-core (OnJsonObjectAddListener) under its
 * short name, told of each object that the parsers finish.
 */
package a.a.a.a.a;

public interface a_2 {
    void a(Object obj);
}
