/*
 * Registers the specimen collection screen for patient-context navigation (the menu's
 * SpecimenCollection entry, which a wristband scan may also open). It is a lab screen beside order
 * inquiry: offered under the same phlebotomy capability and OrderInquiry security point, with the
 * same icon.
 */
package com.brivitra.clinical.lab.collection;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.lab.orderinquiry.OrderInquiryNavigationDetails;

import app.resource.ids.AppStrings;

public class CollectionNavigationDetails extends OrderInquiryNavigationDetails {
    @Override
    public String getIdentifier() {
        return "specimencollection";
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return CollectionHostFragment.class;
    }

    @Override
    public int getTitleResource() {
        return AppStrings.lab_collection;
    }
}
