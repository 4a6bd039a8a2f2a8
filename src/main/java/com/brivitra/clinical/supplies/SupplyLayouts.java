/*
 * Layouts of the supplies screen's rows.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

/**
 * Each constant holds the same R.layout id as its name. These are layout ids to inflate, not view
 * ids, so they can't be passed to findViewById in place of a SupplyIds value.
 */
public final class SupplyLayouts {
    public static final int cell_item_property = R.layout.cell_item_property;
    public static final int cell_supply_item = R.layout.cell_supply_item;
    public static final int cell_supply_section = R.layout.cell_supply_section;
    public static final int supply_edit_item = R.layout.supply_edit_item;
    public static final int supply_info_item = R.layout.supply_info_item;
    public static final int supply_search_list_item = R.layout.supply_search_list_item;
}
