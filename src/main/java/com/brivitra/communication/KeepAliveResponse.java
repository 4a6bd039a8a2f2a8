/*
 * The reply of the session's keep-alive command. It has no fields of its own: the session token goes
 * with every command.
 */
package com.brivitra.communication;

import java.io.Serializable;

public class KeepAliveResponse implements Serializable {
}
