/*
 * The pharmacies to send given orders to: the same choice as PharmacySelectionFragment, opened for
 * a list of orders (whether a pharmacy is required, the types searched, the result count).
 */
package com.brivitra.clinical.orders.pharmacy;

import android.os.Bundle;

import com.brivitra.clinical.orders.model.PharmacyType;
import com.brivitra.model.orderentry.AssociationOrder;

import java.util.ArrayList;

public class PharmacyListFragment extends PharmacySelectionFragment {
    public static Bundle createArguments(String patientID, String orderSession, boolean isRequired, ArrayList<PharmacyType> pharmacyTypes,
                                         AssociationOrder[] associationOrders, boolean typeSearchEnabled, int searchResults) {
        Bundle args = PharmacySelectionFragment.createArguments(patientID, orderSession, true, typeSearchEnabled);
        args.putBoolean("IsRequired", isRequired);
        args.putSerializable("PharmacyTypes", pharmacyTypes);
        args.putSerializable("AssociationOrders", associationOrders);
        args.putInt("SearchResults", searchResults);
        return args;
    }
}
