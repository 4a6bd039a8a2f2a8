/*
 * Fills each row of the base layout with a unit's site as the title and a list of labeled detail
 * fields. getView lets the base adapter create or reuse the row, then rebuilds the details section
 * from the unit so that only fields with values appear.
 */
package com.brivitra.clinical.blood;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.mar.BaseArrayAdapter;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarStrings;

import app.donation.model.UnitDetails;

import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.List;

/**
 * Adapter for blood unit details
 *
 */
public class BloodMedicationListAdapter extends BaseArrayAdapter<UnitDetails>
{
    /**
     * Construct a new BloodMedicationListAdapter.
     *
     * @param context The context to use.
     * @param baseMedsWithHeaders The medications
     * @param dateFormatter The date formatter to use to display dates
     */
    public BloodMedicationListAdapter(Context context, List<UnitDetails> baseMedsWithHeaders, DateFormatter dateFormatter)
    {
        super(context, baseMedsWithHeaders, dateFormatter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base adapter supplies the row, possibly a recycled convertView that already holds
        // earlier content.
        View view = super.getView(position, convertView, parent);

        UnitDetails unitDetails = getItem(position);
        TextView titleTextView = (TextView)view.findViewById(MarIds.titleText);
        titleTextView.setText(unitDetails.getSite());

        LinearLayout standardDetailsLayout = (LinearLayout)view.findViewById(MarIds.detailsLayout);
        // Clearing first is needed because a recycled row still holds the previous unit's fields;
        // without it, fields would pile up as the list scrolls.
        standardDetailsLayout.removeAllViews();

        // Dates are added only when present and are formatted through the host.
        if (unitDetails.getReceivedDate() != null)
        {
            addLabeledField(standardDetailsLayout, MarStrings.receivedDateLabel, getHost().formatDate(unitDetails.getReceivedDate()));
        }

        if (unitDetails.getTestDate() != null)
        {
        addLabeledField(standardDetailsLayout, MarStrings.testDateLabel,
                getHost().formatDate(unitDetails.getTestDate()));
        }

        // Text rows are added only when their check value is non-empty, so null or an empty string
        // skips the row.
        if (!TextUtils.isEmpty(unitDetails.getComment())) {
            addLabeledField(standardDetailsLayout, MarStrings.commentLabel, unitDetails.getComment());
        }
        if (!TextUtils.isEmpty(unitDetails.getPostalCode())) {
            addLabeledField(standardDetailsLayout, MarStrings.postalCodeLabel, unitDetails.getPostalCode());
        }
        return view;
    }
}
