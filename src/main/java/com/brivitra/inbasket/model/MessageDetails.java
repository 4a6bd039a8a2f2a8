/*
 * The header lines of one message as its detail screen shows them: sender, recipients (to, cc),
 * subject and the message text; MessageBuilder makes one.
 */
package com.brivitra.inbasket.model;

import java.io.Serializable;

public class MessageDetails implements Serializable {
    private final String from;
    private final String to;
    private final String cc;
    private final String subject;
    private final String notes;

    MessageDetails(String from, String to, String cc, String subject, String notes) {
        this.from = from;
        this.to = to;
        this.cc = cc;
        this.subject = subject;
        this.notes = notes;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getSubject() {
        return subject;
    }

    /** The message text. */
    public String getNotes() {
        return notes;
    }
}
