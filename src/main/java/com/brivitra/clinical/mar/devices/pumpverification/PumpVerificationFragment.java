/*
 * Shows the parameters of an order being loaded onto a pump and lets the user type or pick a VTBI
 * before saving. onStart sets the locale formatter, builds the rows from the order's admin and
 * hands them to a VerificationAdapter. The shared StringCallback parses every VTBI change, writes
 * it to the admin and sets saveEnabled, which drives the save menu item. Save passes the order to
 * the host. Back unloads all devices, and the order is closed once the server replies.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.callbacks.StringCallback;
import com.brivitra.clinical.mar.MarBarcodeFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.devices.BaseDeviceFragment;
import com.brivitra.clinical.mar.devices.PumpWorkflowCallbacks;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.mar.VTBIButtons;
import com.brivitra.clinical.model.mar.devices.services.DeviceLoadAction;
import com.brivitra.clinical.model.mar.devices.services.LoadOrUnloadDevices;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PumpVerificationFragment extends BaseDeviceFragment<PumpVerificationFragment.PumpVerificationHost> implements BackPressHandler
{
	/**
	 * onDeviceLoaded receives the order id and the primaryChannel flag when the user saves.
	 * closeOrder is called when a device request fails or when all devices have been unloaded.
	 */
	public interface PumpVerificationHost extends PumpWorkflowCallbacks
	{
		void onDeviceLoaded(String orderID, boolean isLoadOrDoseAndPrime);
		void closeOrder(String orderId);
	}

	public static final String className = PumpVerificationFragment.class.getName();

	/**
	 * Keys are prefixed with the class name, and onSaveInstanceState writes under these same keys.
	 */
	private static final String ARG_PRIMARY_CHANNEL = className + ".pumpIsPrimaryChannel";
	private static final String ARG_DEVICE_ID = className + ".deviceID";
	private static final String ARG_VTBI_STATUS = className + ".vtbiStatus";
	private static final String ARG_VTBI_BUTTONS = className + ".vtbiButtons";

	private boolean saveEnabled;
	private boolean primaryChannel;
	private String deviceId;
	private Admin admin;
	private double vtbi;
	private String vtbiText;
	private int vtbiStatus;
	private VTBIButtons buttons;
	private DateFormatter formatter;
	private StringCallback changeListener;
	private VerificationAdapter adapter;
	private Toast toast;

	/**
	 * Builds the argument bundle, not the fragment. vtbiStatus and buttons are stored only when
	 * non-null, so onCreate then reads 0 for the status and null for the buttons.
	 */
	public static Bundle newInstance(String orderId, String deviceId, boolean primaryChannel, GetVolumeToSend.Response.VolumeSendStatus vtbiStatus, VTBIButtons buttons)
	{
		Bundle b = createArguments(orderId);
		b.putBoolean(ARG_PRIMARY_CHANNEL, primaryChannel);
		b.putString(ARG_DEVICE_ID, deviceId);

		if(vtbiStatus != null)
		{
			b.putInt(ARG_VTBI_STATUS, vtbiStatus.getValue());
		}
		if(buttons != null)
		{
			b.putSerializable(ARG_VTBI_BUTTONS, buttons);
		}

		return b;
	}

	/**
	 * Returns an empty list when the order can't be found, which leaves admin unset. Otherwise it
	 * stores the admin and creates the VTBI listener. It then adds the VTBI row first, followed by
	 * read-only dose, rate and duration rows, each only when it has both an amount and a unit.
	 * formatter must already be set, which onStart does before calling this.
	 */
	private List<VerificationItem> buildVerificationItems()
	{
		List<VerificationItem> items = new ArrayList<VerificationItem>();

		// Make sure we've got a valid order
		if (getAdminOrder(this.getOrderId()) == null)
			return items;

		if (getAdminOrder(this.getOrderId()) != null)
			admin = getAdminOrder(this.getOrderId()).getAdmin();

		// Reassigned on every build, before the adapter reads it. Each change reparses VTBI,
		// stores it on the admin and recomputes saveEnabled. Empty or null input resets VTBI to 0
		// and disables save.
		changeListener = new StringCallback()
		{
			@Override
			public void accept(String value)
			{
				// Make sure text isn't empty and VTBI is smaller than diluent volume.
				if(TextUtils.isEmpty(value))
				{
					saveEnabled = false;
					androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());

					vtbi = 0;
					admin.setVTBI(vtbi);

					return;
				}else
				{
					try
					{
						// Values from the selection buttons and typed values are both parsed with
						// the locale formatter, so a value entered with the locale's decimal
						// separator is accepted.
						vtbi = formatter.parseNumber(value);

						// Kept exactly as typed so the adapter can show it again with the locale's
						// decimal separator.
						vtbiText = value;

						// Diluent volume null conditional
						if (admin.getDiluentVolume() != null && (vtbi <= admin.getDiluentVolume()))
						{
							// Enable save button if Diluent Volume exists, VTBI <= it and VTBI is not zero.
							saveEnabled = (vtbi != 0);
							// For example, with diluent 250, an entry of 100 enables save, while
							// an entry of 0 is stored but leaves save disabled.
							admin.setVTBI(vtbi);
						}
						else if (admin.getDiluentVolume() == null)
						{
							// Enable save if VTBI > 0 and no diluent volume exists
							saveEnabled = vtbi > 0;
							// Zero or negative entries are still written to the admin; only save
							// stays off.
							admin.setVTBI(vtbi);
						}
						else if (vtbi > admin.getDiluentVolume())
						{
							// If there is a Diluent volume & VTBI > it - only enable if VTBI == CalculatedVTBI,
							// unless the VTBI comes from the selection buttons
							if ((admin.getCalculatedVTBI() != null && vtbi == admin.getCalculatedVTBI()))
							{
								// For example, with diluent 100 and calculated VTBI 120, an entry
								// of 120 enables save, and an entry of 130 goes to the branch
								// below.
								saveEnabled = true;
							}
							else
							{
								// toast is created only in onStart's manual-entry branch. So typed
								// values above the diluent volume show a warning and disable save,
								// while selection-button values above it enable save. In both
								// cases the value is written to the admin afterwards.
								if (toast != null)
								{
									Toast.makeText(getActivity(), getString(MarStrings.vtbiExceedsDiluentVolume, formatter.formatNumber(admin.getDiluentVolume())), Toast.LENGTH_SHORT).show();
									saveEnabled = false;
								}
								else
								{
									saveEnabled = true;
								}
							}

							admin.setVTBI(vtbi);

						}
					}catch(ParseException e)
					{
						// A failed parse keeps the previous vtbi and admin value but turns save
						// off.
						saveEnabled = false;
					}

				}

				androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
			}
		};

		DateFormatter dateFormatter = this.getHaikuApplication().getLocaleSettings();
		MeasurableLocalizer localizer = new MeasurableLocalizer(dateFormatter);

		// VTBI Section commences here

		String amount = admin.getVTBI() == null ? "" : formatter.formatNumber(admin.getVTBI(), true, 4).toString();
		// Falls back to the default VTBI unit string when the admin has no unit or its title is
		// empty.
		String unit;

		if(admin.getVTBIUnit() != null && !TextUtils.isEmpty(admin.getVTBIUnit().getTitle()))
		{
			unit = admin.getVTBIUnit().getTitle();
		}else
		{
			unit = this.getContext().getString(MarStrings.defaultVtbiUnit);
		}

		// The VTBI row is always first, because the adapter builds its input row only at position
		// 0.
		VerificationItem item = new VerificationItem(PumpParameterType.VTBI, amount, unit, changeListener);
		item.setValid(true);
		items.add(item);

		// VTBI Section terminates here

		// Dose Section commences here
		Dose dose = admin.getDose();

		// Dose and its category unit must be non-null here. The row is skipped when either the
		// amount or the unit title is empty.
		if(!TextUtils.isEmpty(dose.getAmount()) && !TextUtils.isEmpty(dose.getCategoryUnit().getTitle()))
		{
			String dose_amount = localizer.getFormattedNumeric(dose);

			// valid stays false, so the adapter shows this amount and unit as a read-only
			// subtitle.
			item = new VerificationItem(PumpParameterType.Dose, dose_amount, dose.getCategoryUnit().getTitle());
			items.add(item);
		}

		// Rate Section commences here
		Rate rate = admin.getRate();

		if(!TextUtils.isEmpty(rate.getAmount()) && !TextUtils.isEmpty(rate.getCategoryUnit().getTitle()))
		{
			String rate_amount = localizer.getFormattedNumeric(rate);
			item = new VerificationItem(PumpParameterType.Rate, rate_amount, rate.getCategoryUnit().getTitle());
			items.add(item);
		}

		// Duration Section commences here
		if(admin.getDurationAmount() != null && (!TextUtils.isEmpty(admin.getDurationAmount()) && admin.getDuration().getUnit() != null && !TextUtils.isEmpty(admin.getDuration().getUnit())))
		{
			// The amount is formatted from the admin's Duration measurable, while the unit comes
			// from getDuration().
			String drn_amount = localizer.getFormattedNumeric(admin.getMeasurable(AdminFieldType.Duration));
			item = new VerificationItem(PumpParameterType.Duration, drn_amount, admin.getDuration().getUnit());
			items.add(item);
		}

		return items;
	}

	/**
	 * Sends the load or unload request asynchronously. The callback receives the fragment passed
	 * to beginExecute and routes the finished command to onDeviceActionFinished.
	 */
	private void runDeviceAction(DeviceLoadAction action)
	{
		LoadOrUnloadDevices
				.getCommand(
						getEpicConnection(),
						getSession().getMarState(),
						action,
						deviceId,
						getOrderId()
				)
				.beginExecute(this, new ServiceCallback<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response, PumpVerificationFragment>()
				{
					@Override
					public void didFinish(PumpVerificationFragment fragment, Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> command)
					{
						fragment.onDeviceActionFinished(command);
					}
				});
	}

	/**
	 * A command error closes the order at once. An unsuccessful response first shows its title and
	 * message as an alert, then closes the order when the alert returns a result. A success closes
	 * the order only for UnloadAllDevices; other actions do nothing here.
	 */
	private void onDeviceActionFinished(Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> command)
	{
		if(command.hasError())
		{
			getFragmentHost().closeOrder(getOrderId());
		}else if(!command.getResponse().getIsSuccessful())
		{
			setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback()
			{
				@Override
				public void notifyAlertResult(AlertResult result, AlertModel initialModel, List<AlertModel> queuedModels)
				{
					getFragmentHost().closeOrder(getOrderId());
				}
			}));

			getAlertController().enqueueAlert(new TextAlert(this.getActivity(), command.getResponse().getMessage(), command.getResponse().getTitle()));
		}else
		{
			switch (command.getRequest().getAction())
			{
				case UnloadAllDevices:
					getFragmentHost().closeOrder(getOrderId());
					break;
			}
		}
	}

	@Override
	public boolean onBackPressed()
	{
		// Unload all devices; the order is closed once the request finishes.
		this.runDeviceAction(DeviceLoadAction.UnloadAllDevices);
		// Returning true consumes the back press, so the screen is left only through closeOrder.
		return true;
	}

	public double getVtbi()
	{
		return vtbi;
	}

	public String getVtbiText()
	{
		return this.vtbiText;
	}

	/**
	 * admin is null when the order was missing, but in that case the list is empty and the adapter
	 * never makes this call.
	 */
	public boolean hasVtbiWarning()
	{
		return this.admin.getVTBIWarningFlag();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These values are read from the arguments bundle, not from savedInstanceState.
		primaryChannel = getArguments().getBoolean(ARG_PRIMARY_CHANNEL);
		deviceId = getArguments().getString(ARG_DEVICE_ID);
		vtbiStatus = getArguments().getInt(ARG_VTBI_STATUS);
		buttons = (VTBIButtons) getArguments().getSerializable(ARG_VTBI_BUTTONS);

		// Needed so the save action's menu callbacks run.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		MenuInflater menuInflater = inflater;
		menuInflater.inflate(MarBarcodeFragment.pumpVerificationMenu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setCustomContent(inflater.inflate(MarLayouts.pumpVerificationFragment, container, false));

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if(id == MarIds.saveAction)
		{
			// Writes the latest parsed VTBI to the admin again before handing control to the host.
			// primaryChannel is passed as the isLoadOrDoseAndPrime flag, and the method returns
			// false without calling super.
			this.admin.setVTBI(vtbi);
			getFragmentHost().onDeviceLoaded(getOrderId(), primaryChannel);

			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		View view = this.getView();

		if(view != null)
		{
			// Hides any soft keyboard opened by the VTBI editor, then cancels the stored toast.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			if(this.toast != null)
			{
				this.toast.cancel();
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		MenuItem saveItem = menu.findItem(MarIds.saveAction);
		// Save is enabled only while the last VTBI change passed the listener's checks.
		MenuItemWrapper.wrap(saveItem).setItemEnabled(saveEnabled);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		androidx.core.app.ActivityCompat.invalidateOptionsMenu(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(ARG_PRIMARY_CHANNEL, primaryChannel);
		outState.putString(ARG_DEVICE_ID, deviceId);
		outState.putInt(ARG_VTBI_STATUS, vtbiStatus);
		outState.putSerializable(ARG_VTBI_BUTTONS, buttons);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if(this.getView() != null)
		{
			// Hide the empty-list text
			TextView noNotesText = (TextView) this.getView().findViewById(MarIds.emptyText);
			noNotesText.setVisibility(View.GONE);

			Context context = getActivity();
			// Must be set before buildVerificationItems, which formats the VTBI with it and hands
			// it to the listener.
			formatter = ((HaikuApplication) context.getApplicationContext()).getLocaleSettings();

			ListView lv = (ListView) this.getView().findViewById(MarIds.verificationList);

			// Manual-entry mode creates the toast field, which changes how the listener handles
			// values above the diluent volume. In selection mode, changeListener is evaluated
			// after buildVerificationItems in the same argument list, so it already holds the new
			// listener.
			if(this.vtbiStatus != GetVolumeToSend.Response.VolumeSendStatus.ShowSelectionButtons.getValue())
			{
				adapter = new VerificationAdapter(getActivity(), buildVerificationItems(), this, buttons);
				toast = new Toast(getActivity());

			}else
			{
				adapter = new VerificationAdapter(getActivity(), buildVerificationItems(), this, changeListener, buttons);
			}

			if(lv != null){
				lv.setAdapter(adapter);
			}

			// With no admin, or a null or zero VTBI, the title prompts to select or enter one
			// depending on mode. Any stored non-zero VTBI shows the entered title instead.
			if(admin == null || admin.getVTBI() == null || admin.getVTBI() == 0){

				if(this.vtbiStatus == GetVolumeToSend.Response.VolumeSendStatus.ShowSelectionButtons.getValue())
				{
					this.setTitleRes(MarStrings.titleSelectVtbi);
				}else
				{
					this.setTitleRes(MarStrings.titleEnterVtbi);
				}

			}else{

				this.setTitleRes(MarStrings.titleVtbiEntered);
			}

			this.updateStatusIndicator(false);
		}
	}
}
