/*
 * Row holder for an administration field whose value is a record. It shows the record's display
 * name, an optional info line and a search icon, and reports taps to the quick-doc listener. The
 * label, lock icon and requirement icon are driven by the base class's bind, which calls
 * bindContent and then applyInteractive; this class adds clickability and the search icon to that
 * interactive state.
 */
package com.brivitra.clinical.mar.medhome;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetailWithSettings;
import com.brivitra.clinical.mar.medhome.AdministrationTabsAdapter.RecordDetailItem;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.core.Record;

import kotlin.jvm.internal.Intrinsics;

public final class AdminFieldViewHolder
	extends BaseAdminFieldViewHolder<RecordDetailItem>
{
	private final TextView labelView;
	private final ImageView lockIcon;
	private final ImageView requirementIcon;
	private final TextView infoView;

	private final TextView valueView;
	private final ImageView searchIcon;

	/**
	 * Tappable area of the row; its click listener is replaced on every bindContent.
	 */
	private final ConstraintLayout background;

	/**
	 * Looks up every child view once, so later binds don't search the hierarchy again.
	 */
	public AdminFieldViewHolder(View view)
    {
		super(view);

		View foundLabel = view.findViewById(MarIds.cellLabel);
		Intrinsics.checkNotNullExpressionValue(foundLabel, "view.findViewById(R.id.cellLabel)");
		labelView = (TextView)foundLabel;

		View foundLockIcon = view.findViewById(MarIds.lockIcon);
		Intrinsics.checkNotNullExpressionValue(foundLockIcon, "view.findViewById(R.id.lockIcon)");
		lockIcon = (ImageView)foundLockIcon;

		View foundRequirementIcon = view.findViewById(MarIds.requirementIcon);
		Intrinsics.checkNotNullExpressionValue(foundRequirementIcon, "view.findViewById(R.id.requirementIcon)");
		requirementIcon = (ImageView)foundRequirementIcon;

		View foundValue = view.findViewById(MarIds.cellValue);
		Intrinsics.checkNotNullExpressionValue(foundValue, "view.findViewById(R.id.cellValue)");
		valueView = (TextView)foundValue;

		View foundInfo = view.findViewById(MarIds.infoText);
		Intrinsics.checkNotNullExpressionValue(foundInfo, "view.findViewById(R.id.infoText)");
		infoView = (TextView)foundInfo;

		View foundSearchIcon = view.findViewById(MarIds.searchIcon);
		Intrinsics.checkNotNullExpressionValue(foundSearchIcon, "view.findViewById(R.id.searchIcon)");
		searchIcon = (ImageView)foundSearchIcon;

		View foundBackground = view.findViewById(MarIds.background);
		Intrinsics.checkNotNullExpressionValue(foundBackground, "view.findViewById(R.id.background)");
		background = (ConstraintLayout)foundBackground;
    }

	/**
	 * Returns the cosign-required text only for a DocumentForAnother field that has a record
	 * chosen and whose patient settings make documenting for another trigger a cosign. Every other
	 * case, including a null field type, gives the empty string.
	 */
	private final String getInfoText(AdminDetailWithSettings value)
    {
		View itemView = this.itemView;
		Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
		Context context = itemView.getContext();
		AdminFieldType fieldType = value.getFieldType();
		String textOut = "";

		if (fieldType!=null)
			switch(fieldType)
        {
			case DocumentForAnother:
				if (value.getRecordProperty()!= null && value.getPatientSettings().getDocumentForAnotherTriggersCosign())
					textOut = context.getString(MarStrings.cosignRequired);
				break;
			default:
				break;
		}

		return textOut;
    }

	@Override
	public TextView getLabelView()
    {
		return labelView;
    }

	@Override
	public ImageView getLockIcon()
    {
		return lockIcon;
    }

	@Override
	public ImageView getRequirementIcon()
    {
		return requirementIcon;
    }
		
	/**
	 * Extends the base's lock-icon toggle: a row that can't be edited can't be tapped or focused
	 * either, and loses its search icon.
	 */
	@Override
	protected void applyInteractive(boolean enabled)
    {
		super.applyInteractive(enabled);
		background.setClickable(enabled);
		background.setFocusable(enabled);
		searchIcon.setVisibility(enabled? View.VISIBLE: View.GONE);
    }

	@Override
	public void bindContent(RecordDetailItem model, AdministrationTabsAdapter.QuickDocListener listener)
    {
		Intrinsics.checkNotNullParameter(model, "model");
		Intrinsics.checkNotNullParameter(listener, "listener");
		TextView textView = this.valueView;
		// Shows the record's display name, or an empty string when no record or no name is set.
		Record record = model.getAdminDetail().getRecordProperty();
		String displayName;
		if (record == null || (displayName = record.getDisplayName()) == null)
			displayName = "";
		textView.setText(displayName);
		this.infoView.setText(getInfoText(model.getAdminDetail()));
		CharSequence text = this.infoView.getText();
		// The info line is hidden whenever its text is null or empty, so rows without cosign text
		// take no space.
		this.infoView.setVisibility((text != null && text.length() != 0? false :true)? View.GONE: View.VISIBLE);
		this.background.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public final void onClick(View view) 
            {
				// The field type is read from this bind's model when the row is tapped and passed
				// to the listener.
				AdminDetailWithSettings adminDetail = model.getAdminDetail();
				AdminFieldType fieldType = adminDetail.getFieldType();
				Intrinsics.checkNotNullExpressionValue(fieldType, "model.adminDetail.fieldType");
				listener.onFieldSelected(fieldType);
            }
        });
    }
}
