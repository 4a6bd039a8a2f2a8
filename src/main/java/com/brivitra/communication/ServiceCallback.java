/*
 * Receives a finished command (response or error set) on the main thread, with the owner it was
 * begun for, typed as the caller's own class.
 */
package com.brivitra.communication;

public abstract class ServiceCallback<Req, Resp, T extends InvocableObject> {
    public abstract void didFinish(T owner, Command<Req, Resp> command);
}
