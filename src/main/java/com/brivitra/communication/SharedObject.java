/*
 * An object shared for the life of one settings level (EpicSettings#sharedObject): the level it
 * binds to keeps the one instance, so every screen of the same patient, department or login sees
 * the same one.
 */
package com.brivitra.communication;

public abstract class SharedObject {
    public abstract BoundContextType getBoundContextType();
}
