/*
 * The patient's MAR as the MAR load lays it out: its lists, one a tab.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MarView implements Serializable {
    private ArrayList<MedList> lists = new ArrayList<>();

    public List<MedList> getLists() {
        return lists;
    }
}
