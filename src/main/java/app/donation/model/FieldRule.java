/*
 * Mutable rule record for one field: a severity, primary and secondary parsed values, flags, a
 * pattern, integer bounds and an allowed-values list. It has accessors only and never applies the
 * rule itself. Ints start at 0, flags at false and references at null.
 */
package app.donation.model;

import java.util.List;

public class FieldRule {

    private BannerSeverity format;
    /**
     * The two ParsedValue rules are held side by side; no order or fallback between them is
     * enforced here.
     */
    private ParsedValue primaryRule;
    private ParsedValue secondaryRule;
    private boolean compatible;
    private boolean numeric;

    // warning
    private boolean warning;

    // error
    private boolean error;
    private boolean strict;

    // allowed
    private boolean allowed;
    /**
     * pattern is kept as a raw string. caseSensitive is only stored, and nothing here compiles or
     * matches the pattern.
     */
    private String pattern;
    private boolean caseSensitive;

    /**
     * priority, maximum and limit default to 0 and have no range checks, so negative values, or a
     * limit above maximum, are kept as given.
     */
    private int priority;

    private int maximum;

    private int limit;

    /**
     * The setter stores the list itself, so edits made by the caller afterwards are visible
     * through getAllowedValues.
     */
    private List<String> allowedValues;

    public BannerSeverity getFormat() {
        return format;
    }

    public ParsedValue getPrimaryRule() {
        return primaryRule;
    }

    public int getPriority() {
        return priority;
    }

    public ParsedValue getSecondaryRule() {
        return secondaryRule;
    }

    public void setFormat(BannerSeverity format) {
        this.format = format;
    }

    public void setPrimaryRule(ParsedValue rule) {
        this.primaryRule = rule;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSecondaryRule(ParsedValue rule) {
        this.secondaryRule = rule;
    }

    public void setCompatible(boolean value) {
        this.compatible = value;
    }

    public void setCaseSensitive(boolean value) {
        this.caseSensitive = value;
    }

    public void setNumeric(boolean value) {
        this.numeric = value;
    }

    public boolean isCompatible() {
        return compatible;
    }

    public boolean isNumeric() {
        return numeric;
    }

    public void setWarning(boolean w) {
        warning = w;
    }

    public void setError(boolean e) {
        error = e;
    }

    public void setStrict(boolean s) {
        strict = s;
    }

    public void setAllowed(boolean a) {
        allowed = a;
    }

    public boolean isWarning() {
        return warning;
    }

    public boolean isError() {
        return error;
    }

    public boolean isStrict() {
        return strict;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setPattern(String p) {
        pattern = p;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int value) {
        this.limit = value;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int value) {
        maximum = value;
    }

    public List<String> getAllowedValues() {
        return allowedValues;
    }

    public void setAllowedValues(List<String> values) {
        allowedValues = values;
    }

}
