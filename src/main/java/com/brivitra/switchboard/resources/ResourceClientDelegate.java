/*
 * Receives a resource client's entity each time it changes or its status does. current is null
 * while nothing has been loaded yet.
 */
package com.brivitra.switchboard.resources;

public interface ResourceClientDelegate<T> {
    void updated(T current, ResourceStatus status);
}
