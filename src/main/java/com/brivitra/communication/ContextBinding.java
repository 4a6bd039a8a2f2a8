/*
 * A holder bound to a settings level by its ContextType; EpicSettings#sharedObject keeps it with
 * the settings of that level, like a SharedObject.
 */
package com.brivitra.communication;

public abstract class ContextBinding {
    public abstract ContextType getBoundContextType();
}
