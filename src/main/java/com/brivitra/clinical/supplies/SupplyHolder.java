/*
 * Gives a holder one way to expose its Supply; SupplyItemGroup implements it.
 */
package com.brivitra.clinical.supplies;

import com.brivitra.haiku.android.infrastructure.command.Supply;

public interface SupplyHolder {

    Supply getSupply();
}
