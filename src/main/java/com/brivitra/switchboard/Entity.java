/*
 * Base of every resource entity: plain data that resource clients fetch, cache, store offline and
 * put back. copy makes a deep copy through serialization, so every field must be serializable.
 */
package com.brivitra.switchboard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class Entity implements Serializable {
    public Entity copy() {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (Entity) in.readObject();
            }
        }
        catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to copy " + getClass().getName(), e);
        }
    }
}
