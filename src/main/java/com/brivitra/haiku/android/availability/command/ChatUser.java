/*
 * A secure chat user (or group) as the chat services send it: its key and its display name. Two
 * are the same user when their keys match.
 */
package com.brivitra.haiku.android.availability.command;

import java.io.Serializable;
import java.util.Objects;

public class ChatUser implements Serializable {
    private String _key;
    private String _name;

    public String getKey() {
        return _key;
    }

    public String getName() {
        return _name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChatUser && Objects.equals(_key, ((ChatUser) other)._key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_key);
    }
}
