/*
 * Mutable, serializable cosign summary. The base summary holds the shared message fields, and the
 * setters fill the deficiency name, count and action-due text that the CosignItem getters return
 * to list rows and tooltips.
 */
package com.brivitra.inbasket.cosign;

import com.brivitra.inbasket.model.BaseMessageSummary;
import com.brivitra.inbasket.model.DeficiencyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CosignItemImpl extends BaseMessageSummary implements Serializable, CosignItem {
    private String deficiencyName;
    private int deficiencyCount;
    private String actionDue;
    /**
     * Created empty and final. hasCommands returns this same list, so any change a caller makes to
     * it is seen by this item.
     */
    private final ArrayList<DeficiencyOrder> commands2 = new ArrayList<>();


    @Override
    protected void processAdditionalSummaryInformation(HashMap<String, String> fieldData) {
        // No additional summary fields to process
    }

    public void setDeficiencyName(String name) {
        this.deficiencyName = name;
    }

    public void setDeficiencyCount(int count) {
        this.deficiencyCount = count;
    }

    public void setActionDue(String actiondue) {
        this.actionDue = actiondue;
    }

    @Override
    public int getDeficiencyCount() {
        return deficiencyCount;
    }

    @Override
    public String getDeficiencyName() {
        return deficiencyName;
    }

    @Override
    public String getActionDue() {
        return actionDue;
    }

    public ArrayList<DeficiencyOrder> hasCommands() {
        return commands2;
    }
}
