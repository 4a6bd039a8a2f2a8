/*
 * A function from one value to another, such as a response mapper handed to Task.continueWith.
 */
package com.brivitra.switchboard.support;

public interface Function<A, B> {
    B apply(A input);
}
