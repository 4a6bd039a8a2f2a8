/*
 * Very important pump-message alert that shows a fixed message, no title and no field section. Its
 * custom view lists each PumpParameterDifference as a row built by PumpParameterDifferenceAdapter.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.AlertIds;
import com.brivitra.clinical.alerts.AlertLayouts;
import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

public class PumpDifferenceAlert extends PumpMessageResultAlert {

	private final PumpParameterDifference[] differences;

	private final DateFormatter dataSource;

	public PumpDifferenceAlert(Context context, DateFormatter dataSource, PumpMessageResultInformation pumpMessageResultInformation, PumpParameterDifference[] differences) {
		super(context, pumpMessageResultInformation);

		this.dataSource = dataSource;
		this.differences = differences;
	}

	@Override
	public AlertSeverity getSeverity() {
		return AlertSeverity.VeryImportant;
	}


	@Override
	protected void populateFieldSection(LinearLayout fieldPanel) {
		// Nothing to add.
	}

	@Override
	protected View createCustomView()
	{
		// Inflated with a null parent and attachToRoot false, so the view is not attached to
		// anything here.
		View rootView = LayoutInflater.from(context).inflate(AlertLayouts.pumpDifferenceLayout, null, false);

		LinearLayout differenceList = (LinearLayout)rootView.findViewById(AlertIds.pumpDifferenceList);
		PumpParameterDifferenceAdapter adapter = new PumpParameterDifferenceAdapter(getContext(), dataSource, differences);

		for(int x = 0; x < adapter.getCount(); x++) {
			// Every row is built up front with no convertView and no parent, so no row is recycled
			// and all rows join the list at once.
			differenceList.addView(adapter.getView(x, null, null));
		}

		return rootView;
	}

	@Override
	protected String getMessage() {
		return getContext().getString(ResourceIds.pumpDifferenceMessage);
	}

	@Override
	protected String getTitle() {
		// No title text is supplied.
		return null;
	}

}
