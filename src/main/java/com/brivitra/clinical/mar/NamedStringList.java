/*
 * Pairs a name with a list of strings; the constructor keeps the list it is given, and getValues
 * returns that same list.
 */
package com.brivitra.clinical.mar;

import java.util.ArrayList;

public class NamedStringList {

    private String name;
    private ArrayList<String> values;

    public NamedStringList(String name, ArrayList<String> values) {
        this.name = name;
        this.values = values;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

}
