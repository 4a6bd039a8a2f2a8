/*
 * MAR item adapter that keeps all the base binding but hides the route and frequency text for each
 * item, ignoring the view model arguments.
 */
package com.brivitra.clinical.blood;

import android.view.View;
import android.widget.TextView;

import com.brivitra.clinical.mar.medlist.MarItemAdapter;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MedList;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.text.TooltipBuilder;

public class BloodMedicationAdapter extends MarItemAdapter
{
    public BloodMedicationAdapter(MedList medList, MARSession marSession, DateFormatter dateFormatter, HaikuActivity activity)
    {
        super(medList, marSession, dateFormatter, activity);
    }

    @Override
    protected void bindFrequencyAndRoute(TooltipBuilder viewModelToBindFrom, Medication medicationViewModel, TextView routeAndFrequencyTextView)
    {
        // Hidden on every bind, so this line never shows whatever text the base layout holds.
        routeAndFrequencyTextView.setVisibility(View.GONE);
    }
}
