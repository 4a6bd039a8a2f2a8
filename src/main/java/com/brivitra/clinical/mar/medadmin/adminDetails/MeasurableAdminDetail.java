/*
 * Describes one measured administration field (rate, dose, duration or a PCA dosing parameter) and
 * builds the reference rows shown with it, such as the ordered rate or dose, the next IV action
 * and dosing-parameter history. The constructor builds these rows once from the Admin, its
 * Medication and the session. getReferenceItems later hands out a copy, or rebuilds the rows for
 * PCA fields, and appends the variable reference row. getRequirement and isValueValid read the
 * Admin's current action and amounts on every call instead of caching them.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.mar.DosingAlertHelper;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterErrorDetails;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.DosingParameterVersion;
import com.brivitra.clinical.model.mar.Fields;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.model.CategoryValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeasurableAdminDetail extends AdminDetail implements Serializable
{
	private String label;
	private final List<? extends CategoryValue> options;
	private AdminFieldType fieldType2;
	private final ArrayList<ReferenceInfo> infoItems;
	private MARSession session;

	public MeasurableAdminDetail(Admin admin, AdminFieldType fieldType, List<? extends CategoryValue> options, Context context, DataRequirement requirement, MARSession session)
	{
		super(admin, fieldType, requirement);
		this.options = options;
		fieldType2 = fieldType;
		// Set before buildInfoItems runs, because its Rate branch reads the session's dose unit
		// categories.
		this.session = session;
		// The rows are built once here; buildInfoItems also sets label, which
		// createVariableReferenceItem needs later.
		infoItems = buildInfoItems(fieldType, context);
	}

	/**
	 * Adds up to three rows for a PCA dosing parameter: the calculated amount, the value in effect
	 * when the dose was given, and the latest ordered value if it has changed. The template
	 * parameter comes from the version in effect at the administered instant, latestParameter from
	 * the newest version and adminParameter from the Admin itself; nothing is added unless both
	 * adminParameter and templateParameter exist.
	 */
	private void addDosingParameterInfo(AdminFieldType fieldType, ArrayList<ReferenceInfo> items, Context context, DateFormatter df)
	{
		DosingParameterType paramType = DosingParameterType.getDosingParameterType(fieldType);
		DosingParameterVersion latestVersion = getAdmin().getMedication().latestDosingParameterVersion();
		DosingParameter templateParameter = Admin.getDosingParameterFromList(paramType, getAdmin().getMedication().dosingParameterVersion(getAdmin().getInstantAdministered()).getDosingParameters());
		DosingParameter adminParameter = Admin.getDosingParameterFromList(DosingParameterType.getDosingParameterType(fieldType), getAdmin().getDosingParameters());
		DosingParameter latestParameter = Admin.getDosingParameterFromList(paramType, latestVersion.getDosingParameters());
		String calculatedAmount = DosingParameterErrorDetails.getDosingParameterCalculationDisplay(getAdmin(), DosingParameterType.getDosingParameterType(fieldType), latestParameter, false);

		if (adminParameter != null && templateParameter != null)
		{
			String currentValueParamText = templateParameter.getDisplayText(false, "", df);
			boolean isInvalid = !Admin.isValidDosingParameter(adminParameter.getAmount(), templateParameter, getAdmin().getAction(), true, getAdmin().getMedication().getIsLoadingDoseEnteredInThePast());
			boolean valueHasChanged = DosingAlertHelper.hasDosingChanged(adminParameter.getType(), isInvalid, getAdmin(), null);

			if (!TextUtils.isEmpty(calculatedAmount))
				addItem(items, context.getString(MarStrings.calculatedDosingParameter), calculatedAmount);

			String orderValueText = null;
			String orderValueParamText = null;
			// Only a changed value gets an order row, showing the latest version's parameter with
			// the order date in its title, or the empty-value title when that parameter has no
			// display text.
			if (valueHasChanged)
			{
				DosingParameter orderParameter = Admin.getDosingParameterFromList(adminParameter.getType(), latestVersion.getDosingParameters());
				if (orderParameter != null)
					orderValueParamText = MeasurableLocalizer.getDisplayTextForMeasurable(orderParameter.getMeasurable(), df);
				if (TextUtils.isEmpty(orderValueParamText))
					orderValueText = context.getString(MarStrings.orderValueEmpty);
				else
					orderValueText = context.getString(MarStrings.orderValueAsOf, DosingAlertHelper.formatAdministrationTime(latestVersion.getOrderDate(), df));
			}

			String titleText;

			// The current-value row is left out only for a loading dose already entered in the
			// past. Otherwise, e.g., a non-empty value that has changed gets the as-of title with
			// the administered time, an unchanged one gets the plain title, and an empty value
			// gets one of the two empty-value titles.
			if (!getAdmin().getMedication().getIsLoadingDoseEnteredInThePast() || templateParameter.getType() != DosingParameterType.LoadingDose)
			{
				if (!TextUtils.isEmpty(currentValueParamText) && valueHasChanged)
					titleText = context.getString(MarStrings.currentValueAsOf, DosingAlertHelper.formatAdministrationTime(getAdmin().getInstantAdministered(), df));
				else if (!TextUtils.isEmpty(currentValueParamText))
					titleText = context.getString(MarStrings.currentValue);
				else if (TextUtils.isEmpty(currentValueParamText) && valueHasChanged)
					titleText = context.getString(MarStrings.currentValueEmptyAsOf, DosingAlertHelper.formatAdministrationTime(getAdmin().getInstantAdministered(), df));
				else if (TextUtils.isEmpty(currentValueParamText) && !valueHasChanged)
					titleText = context.getString(MarStrings.currentValueEmpty);
				else
					titleText = null;

				if (!TextUtils.isEmpty(titleText))
					addItem(items, titleText, currentValueParamText);
			}

			if (valueHasChanged)
				addItem(items, orderValueText, orderValueParamText);
		}
	}

	/**
	 * Collects reference rows for the given field into a new list: a next-action row for IV fluids
	 * first, then rows chosen by field type. It also sets the label field used for the variable
	 * reference row.
	 */
	private ArrayList<ReferenceInfo> buildInfoItems(AdminFieldType fieldType, Context context)
	{
		ArrayList<ReferenceInfo> items = new ArrayList<ReferenceInfo>();
		Medication med = getAdmin().getMedication();
		DateFormatter df = ((HaikuApplication) context.getApplicationContext()).getLocaleSettings();
		label = context.getString(MarStrings.variableReferenceLabel);

		// for IV fluids, show the time of the next action when it is after this administration
		if (getAdmin().getMedication().isIVFluids() && !TextHelper.isEmptyText(getAdmin().getNextAction()))
		{
			// nextAction is read as milliseconds since the epoch, and a non-numeric string makes
			// Long.parseLong throw NumberFormatException. When the next action is not after the
			// administered instant, the row is still added with an empty label and value.
			Date nextAct = new Date(Long.parseLong(getAdmin().getNextAction()));
			String actTime = "";
			String value = "";
			if (nextAct.after(getAdmin().getInstantAdministered()))
			{
				actTime = context.getString(MarStrings.nextActionLabel);
				value = String.format("(%s)", df.formatDateTime(nextAct));
			}

			addItem(items, actTime, value);
		}

		switch (fieldType)
		{
			case Rate:
				// The last-rate row for IV fluids shows the formatted date, prefixed by the rate
				// text when a last rate amount exists, giving "<rate> (<date>)".
				if (getAdmin().getMedication().isIVFluids() && getAdmin().getLastRateDate() != null)
				{
					String label = getAdmin().getLastRateLabel();
					String value = df.formatDateTime(getAdmin().getLastRateDate());
					if (!TextUtils.isEmpty(getAdmin().getLastRateAmount()))
						value = String.format("%s (%s)", MeasurableLocalizer.getDisplayTextForMeasurable(new Rate(getAdmin().getLastRateAmount(), session.getSystemSettings().getDoseUnits().getCategory(getAdmin().getLastRateCategoryNumber())), df), value);

					addItem(items, label, value);
				}
				if (!TextUtils.isEmpty(med.getRateAmount()) && med.getRateUnit() != null)
					addItem(items, context.getString(MarStrings.orderedRate), MeasurableLocalizer.getDisplayTextForMeasurable(med.getRate(), df));
				break;
			case Dose:
				// Added only when both an adjusted order dose amount and a unit exist; the label
				// depends on whether the medication's dose is an ordered dose.
				if (!TextUtils.isEmpty(med.getAdjustedOrderDoseAmount(getAdmin())) && med.getOrderDoseUnit() != null)
					addItem(items, med.getIsOrderedDose() ? context.getString(MarStrings.orderedDose) : context.getString(MarStrings.orderDose), MeasurableLocalizer.getDisplayTextForMeasurable(med.getAdjustedOrderDose(getAdmin()), df));
				if (!TextUtils.isEmpty(med.getConcentration()))
					addItem(items, context.getString(MarStrings.concentration), med.getConcentration());
				break;
			case LoadingDose:
			case DosesPerHour:
			case DoseLimitInHours:
			case BasalRate:
			case BolusDose:
			case Lockout:
				// These PCA field types get dosing-parameter rows only for patient-controlled
				// analgesia medications; for any other medication they add nothing.
				if (med.getIsPatientControlledAnalgesia())
				{
					addDosingParameterInfo(fieldType, items, context, df);
				}
				break;
			default:
				break;
		}

		return items;
	}

	/**
	 * Returns a row with the Admin's variable reference value under the label set in
	 * buildInfoItems, or null when that value is empty.
	 */
	private ReferenceInfo createVariableReferenceItem(AdminFieldType fieldType)
	{
		ReferenceInfo referenceInfo = null;
		String value = getAdmin().getVariableReferenceInformationValue(fieldType);
		if (!TextHelper.isEmptyText(value))
			referenceInfo = new ReferenceInfo(label, value);

		return referenceInfo;
	}

	/**
	 * Recomputes the requirement from the Admin on every call instead of returning the
	 * superclass's stored value. A past loading dose needs nothing. Dose, rate, duration and PCA
	 * fields demand a value only under a given action: Required if the field has ranged values,
	 * the configured requirement if the value is missing, and Required if it is zero. Every other
	 * field just uses the configured requirement.
	 */
	@Override
	public DataRequirement getRequirement()
	{
		Fields reqs = getAdmin().getFieldRequirements(new MarRequirementSettings(session, getAdmin().getRoute()));
		if (getAdmin().getMedication().getIsLoadingDoseEnteredInThePast() && this.getFieldType() == AdminFieldType.LoadingDose)
			return DataRequirement.None;
		else if (this.getFieldType() == AdminFieldType.Dose || this.getFieldType() == AdminFieldType.Rate || this.getFieldType() == AdminFieldType.Duration || AdminFieldType.isPCAType(this.getFieldType()))
		{
			Admin admin = getAdmin();
			if (admin != null)
			{
				Action action = admin.getAction();
				if (action != null && action.disablesDoseRateDuration())
					return DataRequirement.None;
				else if (action != null && action.isGiven())
				{
					ArrayList<AdminFieldType> fieldsWithRangedValues = admin.getFieldsWithRangedValues();
					if (fieldsWithRangedValues != null && fieldsWithRangedValues.contains(getFieldType()))
					{
						return DataRequirement.Required;
					}
					else if (admin.isValueMissing(getFieldType()))
					{
						return reqs.getRequirement(fieldType2);
					}
					else if (!admin.isNotZero(getFieldType(), action.isGiven()))
						return DataRequirement.Required;
					else
						return DataRequirement.None;
				}
				else
					return DataRequirement.None;
			}
			else
				return DataRequirement.None;
		}
		else
		{
			return reqs.getRequirement(fieldType2);
		}
	}

	public void addItem(ArrayList<ReferenceInfo> items, String label, String value)
	{
		items.add(new ReferenceInfo(label, value));
	}

	/**
	 * PCA fields are rebuilt on each call so the rows follow the Admin's current dosing
	 * parameters. Other fields get a copy of the cached rows, so appending the variable row never
	 * alters infoItems.
	 */
	public ArrayList<ReferenceInfo> getReferenceItems(Context context)
	{
		ArrayList<ReferenceInfo> items;
		if (AdminFieldType.isPCAType(fieldType2))
			items = buildInfoItems(this.fieldType2, context);
		else
			items = copyInfoItems();
		ReferenceInfo variableReferenceInfo = createVariableReferenceItem(fieldType2);
		if (variableReferenceInfo != null)
			items.add(variableReferenceInfo);

		return items;
	}

	public ArrayList<ReferenceInfo> copyInfoItems()
	{
		return new ArrayList<ReferenceInfo>(this.infoItems);
	}

	public List<? extends CategoryValue> getOptions()
	{
		return new ArrayList<CategoryValue>(options);
	}

	/**
	 * Checks the Admin's currently stored amount and unit for this field through isValueValid.
	 */
	public boolean hasValidAmount()
	{
		return isValueValid(getAdmin().getAmount(getFieldType()), getAdmin().getUnit(getFieldType()));
	}

	/**
	 * Returns false when there is no action, when the action disables dose, rate and duration, for
	 * a Duration field, or for an amount without valid bounds. Otherwise a PCA medication returns
	 * the negation of the dosing-parameter check against the parameter in effect at the
	 * administered instant. Any other medication returns whether the value differs from the order
	 * value.
	 */
	public boolean isValueValid(String amountToCheck, CategoryValue unitToCheck)
	{
		Action action = getAdmin().getAction();
		if (action != null && !action.disablesDoseRateDuration())
		{
			// only dose, and rate can depend on an action

			if (this.fieldType2.getValue().equals(AdminFieldType.Duration.getValue()))
				return false;
			else if (!CategoryMeasurable.hasValidBounds(amountToCheck))
			{
				return false;
			}
			else
			{
				Medication med = getAdmin().getMedication();
				if (med.getIsPatientControlledAnalgesia())
				{
					Admin admin = getAdmin();
					DosingParameterType paramType = DosingParameterType.getDosingParameterType(getFieldType());
					DosingParameter param = med.dosingParameter(paramType, admin.getInstantAdministered());
					return !Admin.isValidDosingParameter(amountToCheck, param, action, true, med.getIsLoadingDoseEnteredInThePast());

				}
				else
					return med.valueDifferentFromOrderValue(this.fieldType2, new CategoryMeasurable(amountToCheck, unitToCheck), getAdmin());
			}
		}
		else
			return false;
	}
}
