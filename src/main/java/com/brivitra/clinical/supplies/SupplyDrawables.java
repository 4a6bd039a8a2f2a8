/*
 * Drawables of the supplies screen.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.rover.R;

/**
 * Drawable resource ids from the generated R class; each field holds an id rather than a drawable,
 * so it must be loaded through a context, or set on a view by id, before it shows.
 */
public final class SupplyDrawables {
    public static final int expired_background = R.drawable.expired_background;
    public static final int ic_change = R.drawable.ic_change;
    public static final int ic_supply_latex = R.drawable.ic_supply_latex;
    public static final int ic_supply_latex_allergy = R.drawable.ic_supply_latex_allergy;
    public static final int ic_supply_manual_entry = R.drawable.ic_supply_manual_entry;
    public static final int ic_supply_not_authorized = R.drawable.ic_supply_not_authorized;
    public static final int ic_supply_scanned = R.drawable.ic_supply_scanned;
}
