/*
 * A message the order entry server returns with a reply: its text and how severe it is. Severities
 * rise from Pass (no problem) through Warning and InputValidation to Error; the screens show the
 * milder ones as toasts and stop for the graver ones.
 */
package com.brivitra.model.orderentry;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ErrorMessage {
    public enum Severity {
        Pass,
        Warning,
        InputValidation,
        Error;

        public boolean isMoreSevereThan(Severity other) {
            return compareTo(other) > 0;
        }
    }

    public static final class SeverityComparator {
        public static final Comparator<ErrorMessage> HIGH_TO_LOW_SEVERITY_COMPARATOR = new Comparator<ErrorMessage>() {
            @Override
            public int compare(ErrorMessage lhs, ErrorMessage rhs) {
                return rhs.getSeverity().compareTo(lhs.getSeverity());
            }
        };

        private SeverityComparator() {
        }
    }

    private String text;
    private Severity severity;

    public String getText() {
        return text;
    }

    public Severity getSeverity() {
        return severity;
    }

    /**
     * The first of the most severe messages; null for no messages.
     */
    public static ErrorMessage getHighestSeverityError(List<ErrorMessage> errors) {
        ErrorMessage highest = null;
        for (ErrorMessage error : errors) {
            if (highest == null || error.getSeverity().isMoreSevereThan(highest.getSeverity())) {
                highest = error;
            }
        }
        return highest;
    }

    public static Severity getHighestSeverity(List<ErrorMessage> errors) {
        ErrorMessage highest = getHighestSeverityError(errors);
        return highest == null ? null : highest.getSeverity();
    }

    public static Severity getHighestSeverity(ErrorMessage[] errors) {
        return getHighestSeverity(Arrays.asList(errors));
    }

    /**
     * The messages' texts, one a line.
     */
    public static String buildNewlineDelimitedStringOfErrors(ErrorMessage[] errors) {
        StringBuilder builder = new StringBuilder();
        for (ErrorMessage error : errors) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(error.getText());
        }
        return builder.toString();
    }
}
