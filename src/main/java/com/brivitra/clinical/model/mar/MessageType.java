/*
 * What a line of a cumulative dose warning is: a header, a message, or a table of admins.
 */
package com.brivitra.clinical.model.mar;

public enum MessageType {
    Header,
    Message,
    Table
}
