/*
 * Collects the header lines of a message (sender, to, cc, subject, text) for its detail screen;
 * what is not set stays empty and is not shown.
 */
package com.brivitra.inbasket.model;

public class MessageBuilder {
    private String senderName;
    private String toDescription;
    private String ccDescription;
    private String subject;
    private String body;

    public MessageBuilder setSenderName(String senderName) {
        this.senderName = senderName;
        return this;
    }

    public MessageBuilder setToDescription(String toDescription) {
        this.toDescription = toDescription;
        return this;
    }

    public MessageBuilder setCcDescription(String ccDescription) {
        this.ccDescription = ccDescription;
        return this;
    }

    public MessageBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public MessageBuilder setBody(String body) {
        this.body = body;
        return this;
    }

    public MessageDetails build() {
        return new MessageDetails(senderName, toDescription, ccDescription, subject, body);
    }
}
