/*
 * Organizes pick-list items into one group per supply record ID and keeps a fixed display order.
 * Inside a group, items without a timestamp come first, then the rest run newest first; groups are
 * ordered by their first item under the same rule. fromItems builds the groups from a flat list,
 * insertItem and removeItem keep them current, and sortGroups restores the order. Every group must
 * be non-empty, and every item must have a supply.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.clinical.supplies.command.PickListItem;
import com.brivitra.haiku.android.infrastructure.command.Supply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SupplyGroupList extends ArrayList<SupplyItemGroup> {

    /**
     * Null timestamps sort ahead of dated ones, and dated items run newest first; for example,
     * 9:00, null, 10:00 sorts to null, 10:00, 9:00.
     */
    private static final Comparator<PickListItem> itemComparator = new Comparator<PickListItem>() {
        @Override
        public int compare(PickListItem p1, PickListItem p2) {
            if (p1.getTimestamp() == null && p2.getTimestamp() == null) {
                return 0;
            } else if (p2.getTimestamp() == null) {
                return 1;
            } else if (p1.getTimestamp() == null) {
                return -1;
            } else {
                return p2.getTimestamp().compareTo(p1.getTimestamp());
            }
        }
    };

    private static final Comparator<SupplyItemGroup> groupComparator = new Comparator<SupplyItemGroup>() {
        @Override
        public int compare(SupplyItemGroup item1, SupplyItemGroup item2) {
            // Groups are compared by their first item, which after sorting is the newest or an
            // undated one; an empty group has no such item, so the sort stops with an exception.
            if (item1.isEmpty() || item2.isEmpty()) {
                throw new IllegalStateException("None of the " + SupplyItemGroup.class.getSimpleName() + " in a " + SupplyGroupList.class.getSimpleName() + " should be empty.");
            }
            PickListItem p1 = item1.get(0);
            PickListItem p2 = item2.get(0);

            return itemComparator.compare(p1, p2);
        }
    };

    public static SupplyGroupList fromItems(ArrayList<PickListItem> items) {
        SupplyGroupList supplyItemGroups = new SupplyGroupList();

        if (items != null && !items.isEmpty()) {
            // Start by grouping by supply item id
            for (PickListItem item : items) {
                if (item.getSupply() == null) throw new IllegalStateException("Existing documentation should not have null supply");

                // Each item joins the group whose supply has the same record ID, found by scanning
                // the groups built so far; a new record ID starts a new group.
                SupplyItemGroup match = null;
                for (SupplyItemGroup group : supplyItemGroups) {
                    if (group.getSupply().getRecordID().equals(item.getSupply().getRecordID())) {
                        match = group;
                        break;
                    }
                }

                if (match == null) {
                    match = new SupplyItemGroup(item.getSupply());
                    supplyItemGroups.add(match);
                }

                match.add(item);
            }
            // Sorting once, after all items are placed, is enough, because grouping does not
            // depend on order.
            supplyItemGroups.sortGroups();
        }
        return supplyItemGroups;
    }

    public void addItem(PickListItem item) {
        // An index of -1 means append, which also re-sorts the group.
        insertItem(-1, item);
    }

    /**
     * Returns true only when a new group had to be created for the item's supply, and false when
     * the item joined an existing group. An explicit index inserts at that position without
     * re-sorting, so the caller decides the order.
     */
    public boolean insertItem(int index, PickListItem item) {
        if (item.getSupply() == null) throw new IllegalArgumentException("Can only add existing documentation (with non-null Supply)");

        for (SupplyItemGroup group : this) {
            if (group.getSupply().getRecordID().equals(item.getSupply().getRecordID())) {
                if (index != -1) {
                    group.add(index, item);
                } else {
                    group.add(item);

                    // Re-sort after appending
                    Collections.sort(group, itemComparator);
                }
                return false;
            }
        }

        // Didn't find a group with the supply
        SupplyItemGroup group = new SupplyItemGroup(item.getSupply());
        group.add(item);
        add(group);

        // A new group can belong anywhere, so it is placed by re-sorting the whole list.
        sortGroups();
        return true;
    }

    /**
     * Returns the item's position inside its own group, not across the whole list, or -1 when no
     * group holds it.
     */
    public int indexOfItem(PickListItem item) {
        int index = -1;
        for (SupplyItemGroup group : this) {
            index = group.indexOf(item);
            if (index != -1) {
                break;
            }
        }
        return index;
    }

    // Returns the index of the group the item belongs to
    public int findGroupContaining(PickListItem item) {
        for (int i = 0; i < size(); i++) {
            SupplyItemGroup group = get(i);
            if (group.contains(item)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Supplies come out in the current group order.
     */
    public ArrayList<Supply> getSupplies() {
        ArrayList<Supply> supplies = new ArrayList<Supply>();
        for (SupplyItemGroup group : this) {
            supplies.add(group.getSupply());
        }

        return supplies;
    }

    /**
     * The item leaves the first group that holds it, and a group left empty is removed. The result
     * is true only when a group was removed, so removing an item from a group that still has
     * others returns false.
     */
    public boolean removeItem(PickListItem item) {
        SupplyItemGroup match = null;
        for (SupplyItemGroup group : this) {
            if (group.remove(item)) {
                if (group.isEmpty()) {
                    match = group;
                }
                break;
            }
        }

        if (match != null) {
            remove(match);
        }

        return match != null;
    }

    /**
     * Items are sorted before groups because the group order reads each group's first item.
     */
    public void sortGroups() {
        for (SupplyItemGroup group : this) {
            Collections.sort(group, itemComparator);
        }

        Collections.sort(this, groupComparator);
    }
}
