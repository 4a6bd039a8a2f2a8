/*
 * A message to pharmacy about an order: subject, text, reason and priority.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

/**
 * A mutable holder that does no checking of its own; each string stays null and the priority stays
 * 0 until its setter runs.
 */
public class RxMessage implements Serializable {
    private String orderID;
    private String subject;
    private String message;
    private String reason;
    private int priority;

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Any int is accepted, because no range is enforced here.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
