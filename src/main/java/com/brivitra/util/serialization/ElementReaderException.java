/*
 * Raised when the elements read are not well formed or are read out of order.
 */
package com.brivitra.util.serialization;

public class ElementReaderException extends RuntimeException {
    public ElementReaderException(String message) {
        super(message);
    }

    public ElementReaderException(Throwable cause) {
        super(cause);
    }
}
