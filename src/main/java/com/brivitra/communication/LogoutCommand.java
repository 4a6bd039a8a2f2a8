/*
 * Registered with a connection (Connection#addLogoutCommand) by a screen with work to report if
 * the session logs out; at logout the connection asks it for its command and sends it. A null
 * command means there is nothing to send.
 */
package com.brivitra.communication;

public abstract class LogoutCommand<Req, Resp> {
    public abstract ServiceCommand<Req, Resp> createCommand();
}
