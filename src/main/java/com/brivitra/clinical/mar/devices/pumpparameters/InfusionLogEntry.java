/*
 * Holds one entry of an infusion log and renders it as display text through an injected
 * DateFormatter. The two short constructors delegate to the full one: one builds unlabelled
 * entries carrying a dose and rate, and the other builds labelled entries with no dose or rate. Of
 * the fields, only the date can be replaced after construction.
 */
package com.brivitra.clinical.mar.devices.pumpparameters;

import android.text.TextUtils;

import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.Date;

public class InfusionLogEntry {

    /**
     * Used only by toString; the labelled and unlabelled branches pass different second arguments
     * to formatDate.
     */
    private final DateFormatter formatter;
    private final String label;
    private Date date;
    private final String note;
    private boolean hideTime;
    private Dose dose;
    private Rate rate;
    private boolean flagged;

    public InfusionLogEntry(final DateFormatter formatter, final Date date, final String note, final Dose dose, final Rate rate, final boolean flagged) {
        // With a null label and hideTime false, toString takes the date-plus-note branch for these
        // entries.
        this(formatter, null, date, note, false, dose, rate, flagged);
    }

    public InfusionLogEntry(final DateFormatter formatter, final String label, final Date date, final String note, final boolean hideTime, final boolean flagged) {
        this(formatter, label, date, note, hideTime, null, null, flagged);
    }

    public InfusionLogEntry(final DateFormatter formatter, final String label, final Date date, final String note, final boolean hideTime, final Dose dose, final Rate rate, final boolean flagged) {
        this.formatter = formatter;
        this.label = label;
        this.date = date;
        this.note = note;
        this.hideTime = hideTime;
        this.dose = dose;
        this.rate = rate;
        this.flagged = flagged;
    }

    public Date getDate() {
        return date;
    }

    public Dose getDose() {
        return dose;
    }

    public Rate getRate() {
        return rate;
    }
    
    /**
     * @return whether the entry holds a single dose amount (not a range) to send to a pump.
     */
    public boolean isDoseMeasurable() {
        return dose != null && !android.text.TextUtils.isEmpty(dose.getAmount()) && !dose.isRange();
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    /**
     * Shows the label (with the time unless hidden), or else the time with the note's text in parentheses.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A non-empty label wins, and the note is then never shown; an empty label is treated as
        // no label.
        if (!TextUtils.isEmpty(label)) {
            sb.append(label);
            if (date != null && !hideTime) {
                sb.append(" (");
                sb.append(formatter.formatDate(date, true));
                sb.append(")");
            }
        } else if (date != null) {
            sb.append(formatter.formatDate(date, false));
            if (!TextUtils.isEmpty(note)) {
                String localNote;
                localNote = note;
                // Only the text after the first '(' is kept, with every ')' removed. For example,
                // "Rate change (titrated up)" becomes "titrated up" and prints as "<date>
                // (titrated up)". A note without '(' is used whole, and so is one whose '(' is its
                // last character, because start then equals the length.
                int start = localNote.indexOf('(');
                if (start != -1) {
                    start++;
                    if (start < localNote.length()) {
                        localNote = localNote.substring(start).replace(")", "");
                    }
                }
                sb.append(" (");
                sb.append(localNote);
                sb.append(")");
            }
        }
        return sb.toString();
    }
}
