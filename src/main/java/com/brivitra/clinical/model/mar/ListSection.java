/*
 * A section of a MAR list: its rows, and the header, detail and tooltip texts shown above them.
 * The header is the section's name until the list's texts are localized.
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListSection implements Serializable {
    private String name;
    private String headerText;
    private String detailText;
    private String tooltipTitle;
    private String tooltipText;
    private ArrayList<ListItem> items = new ArrayList<>();

    public List<ListItem> getItems() {
        return items;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getTooltipTitle() {
        return tooltipTitle;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    void localize() {
        if (headerText == null) {
            headerText = name != null ? name : "";
        }
    }
}
