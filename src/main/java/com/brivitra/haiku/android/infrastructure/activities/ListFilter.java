/*
 * One filterable field of a list: its field name and label, the values the listed items offer
 * (gathered by addValue) and the values the user chose. An inactive filter (nothing chosen) lets
 * every item through; an active one only items whose field value was chosen.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

public class ListFilter implements Serializable {
    public final String fieldName;
    public final String label;
    private final TreeSet<String> values = new TreeSet<>();
    private final Set<String> chosen = new LinkedHashSet<>();

    public ListFilter(String fieldName, String label) {
        this.fieldName = fieldName;
        this.label = label;
    }

    public void addValue(String value) {
        values.add(value);
    }

    public Set<String> getValues() {
        return values;
    }

    public void setChosen(String value, boolean chosenNow) {
        if (chosenNow) {
            chosen.add(value);
        } else {
            chosen.remove(value);
        }
    }

    public boolean isActive() {
        return !chosen.isEmpty();
    }

    public boolean matches(String value) {
        return chosen.contains(value);
    }
}
