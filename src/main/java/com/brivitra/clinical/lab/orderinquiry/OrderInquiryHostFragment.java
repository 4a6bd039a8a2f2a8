/*
 * Hosts the order inquiry screen, showing OrderInquiryFragment once the activity is created.
 */
package com.brivitra.clinical.lab.orderinquiry;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;

/**
 * A simple class for hosting the order inquiry fragment.
 *
 */
public class OrderInquiryHostFragment extends FragmentContainer
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        showFragment(OrderInquiryFragment.class, null, OrderInquiryFragment.class.getName(), true);
    }

    /**
     * Called by OrderInquiryFragment after one of its child fragments reports back.
     */
    public void popChildBackStack()
    {
        getChildFragmentManager().popBackStack();
    }
}
