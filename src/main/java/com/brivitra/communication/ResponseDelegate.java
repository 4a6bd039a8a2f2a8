/*
 * Receives a finished command (response or error set) on the main thread, with the CallContext it
 * was begun for.
 */
package com.brivitra.communication;

public interface ResponseDelegate<Req, Resp> {
    void commandDidFinish(CallContext context, Command<? extends Req, ? extends Resp> command);
}
