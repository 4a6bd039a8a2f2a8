/*
 * Reads a tree of named elements one at a time. The reader stands on the next element of the
 * element it has entered: getName names it, readString/readBytes read its text and move past it,
 * skip moves past it whole, and beginElement enters it. hasNext tells whether the entered element
 * holds a further child; endElement leaves it.
 */
package com.brivitra.util.serialization;

public interface ElementReader {
    void beginElement();

    void endElement();

    boolean hasNext();

    String getName();

    boolean isEmpty();

    String readString();

    byte[] readBytes();

    void skip();

    void skipContent();
}
