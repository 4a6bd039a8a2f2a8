/*
 * The data behind a diagnosis association screen, as its contract hands it to the presenter.
 */
package com.brivitra.clinical.orders.dxassoc;

public interface DxAssociationData {
}
