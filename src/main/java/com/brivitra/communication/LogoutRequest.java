/*
 * The request of the session's logout command. It has no fields of its own: the session token goes
 * with every command.
 */
package com.brivitra.communication;

import java.io.Serializable;

public class LogoutRequest implements Serializable {
}
