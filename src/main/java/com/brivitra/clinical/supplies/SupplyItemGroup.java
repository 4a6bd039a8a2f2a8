/*
 * Holds the pick-list items documented against one supply, as a list that also reports that
 * supply. Two groups are equal only if they have the same exact class, equal lists and matching
 * supply record IDs. A null supply equals only another null supply. hashCode mixes the list hash
 * with the record ID hash, so equal groups hash alike.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.haiku.android.infrastructure.command.Supply;

import java.util.ArrayList;

public class SupplyItemGroup extends ArrayList<PickListItem> implements SupplyHolder {

    private final Supply supply;

    public SupplyItemGroup(Supply supply) {
        super();
        this.supply = supply;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SupplyItemGroup.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SupplyItemGroup dataGroup = (SupplyItemGroup) o;

        // Exactly one null supply means the groups are unequal; when both supplies are set, their
        // record IDs decide.
        if ((supply == null) ^ (dataGroup.supply == null)) {
            return false;
        } else {
            if (supply != null && !supply.getRecordID().equals(dataGroup.supply.getRecordID())) {
                return false;
            }
        }

        if (size() != dataGroup.size()) return false;

        // Check that all items line up
        ArrayList<PickListItem> diff = new ArrayList<PickListItem>(this);
        diff.removeAll(dataGroup);
        return diff.isEmpty();
    }

    @Override
    public Supply getSupply() {
        return supply;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (supply != null ? supply.getRecordID().hashCode() : 0);
        return result;
    }
}
