/*
 * Dialog where the user confirms every ingredient of a mixture order. Ingredients become selected
 * by tapping a row or by scanning a component barcode; either path can raise alerts whose results
 * arrive through AlertManager callbacks, and declined alerts save an alternate reason via SaveAlt.
 * Pending scans (ingredients already scanned but unselected, then the order scan passed in at
 * creation) are applied one at a time, each refreshAfterScan pulling the next. Barcode reception
 * stops during alerts and lookups and restarts afterwards, and the host learns the outcome on
 * confirm, cancel or dismissal.
 */
package com.brivitra.clinical.mar.mixture;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.ResultCallback;
import com.brivitra.clinical.alerts.administration.IngredientAlert;
import com.brivitra.clinical.alerts.administration.MedicationNotScannedAlert;
import com.brivitra.clinical.alerts.administration.WrongDoseAlert;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.CameraScanButtonFragment;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.SectionHeaderView;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.ComponentResultData;
import com.brivitra.clinical.model.mar.ComponentScanResult;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MixtureComponentFragment extends BaseDialogFragment<MixtureFragmentHost> implements IMarHost, IngredientAdapter.IngredientSelectionListener, ResultCallback
{
	public static final String TAG = MixtureComponentFragment.class.getName();
	/**
	 * The order scan argument is applied only on a fresh create, while the two saved-state keys
	 * restore progress after recreation.
	 */
	private static final String ARGUMENT_ORDER_ID = "MixtureComponent.orderID";
	private static final String ARGUMENT_ORDER_SCAN_DATA = "MixtureComponent.orderScanData";
	private static final String ARGUMENT_ACTION = "MixtureComponent.action";
	private static final String SAVEDSTATE_MAIN_INGREDIENT_SCAN_DATA = "MixtureComponent.mainIngredientScanData";
	private static final String SAVEDSTATE_INGREDIENT_USED_FOR_ALT = "MixtureComponent.ingredientUsedForAlt";

    private TextView selectedCountText;
	private MedHeaderView medHeader;
    private SectionHeaderView sectionHeader;
	private RecyclerView ingredientList;
	private Button confirmButton, cancelButton;
    private View doneView;
    private ViewGroup rootView;
	private String orderId;
	private Action action;
	private BarcodeMatcher barcodeMatcher;
	/**
	 * Latest order scan that carried a real dose; handed to the host on confirm or cancel and kept
	 * across recreation.
	 */
	private OrderScanData mainIngredientScanData;
	/**
	 * Most recently created alert manager; onPause dismisses it.
	 */
	private AlertManager alertDialog;
	/**
	 * Ingredient whose alternate reason is being saved; kept so a failed save can retry its
	 * selection.
	 */
	private Ingredient ingredientUsedForAlt;
	/**
	 * Order scan still to be applied; it runs only after every queued ingredient scan.
	 */
	private OrderScanData pendingInitialScanData;
	/**
	 * Ingredients whose stored component scan must be reapplied, taken from the front.
	 */
	private List<Ingredient> pendingIngredientQueue = new ArrayList<>();

	@Override
	public MARSession getSession()
	{
		return getFragmentHost().getSession();
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
		// The matcher is built here because it needs the host's scan context, the session and the
		// notifier of the hosting activity, which must be a RoverPatientActivity for the cast to
		// succeed.
		super.onActivityCreated(state);

		// Matches the barcodes received while this dialog is shown
		this.barcodeMatcher = new BarcodeMatcher(new BarcodeMatchingCaller()
		{
			@Override
			public void barcodeMatchAbortedWithTitle(String s, String message)
			{
				showBarcodeAlert(s, message);
			}

			@Override
			public void barcodeMatched(final BarcodeScanningDelegateReturnCode scanningDelegateReturnCode, final ScanResultType scanResultType, final ScanResult scanResult)
			{
				handleScanResult(scanResult);
			}

			@Override
			public HaikuActivity getCallerActivity()
			{
				return (HaikuActivity)MixtureComponentFragment.this.getActivity();
			}

			@Override
			public Connection getCallingConnection()
			{
				return MixtureComponentFragment.this.getEpicConnection();
			}
		}, getFragmentHost().getScanContext(), this.getSession(), ((RoverPatientActivity)this.getActivity()).getNotifier());
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);

		// Any dialog cancel is handled like the Cancel button: the host gets false and every
		// ingredient is deselected.
		notifyResult(false, mainIngredientScanData);
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		orderId = this.getArguments().getString(ARGUMENT_ORDER_ID);
		action = (Action)this.getArguments().getSerializable(ARGUMENT_ACTION);

		// The initial order scan is queued only on first creation, so it is not applied a second
		// time after recreation.
		if(savedState != null)
		{
			mainIngredientScanData = (OrderScanData)savedState.getSerializable(SAVEDSTATE_MAIN_INGREDIENT_SCAN_DATA);
			ingredientUsedForAlt = (Ingredient)savedState.getSerializable(SAVEDSTATE_INGREDIENT_USED_FOR_ALT);
		}
		else
		{
			pendingInitialScanData = (OrderScanData)this.getArguments().getSerializable(ARGUMENT_ORDER_SCAN_DATA);
		}

		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(MarLayouts.mixtureComponentFragment, container, false);
		TextView titleText = (TextView) v.findViewById(MarIds.titleText);
		titleText.setText(MarStrings.mixtureTitle);

		doneView = v.findViewById(MarIds.allSelectedView);
		((TextView) v.findViewById(MarIds.allSelectedText)).setText(MarStrings.allComponentsSelected);

		TextView subtitle = (TextView) v.findViewById(MarIds.allSelectedDetailText);
		subtitle.setText(MarStrings.allComponentsSelectedDetail);

		sectionHeader = (SectionHeaderView) v.findViewById(MarIds.sectionHeader);
		sectionHeader.setLeftDrawable(AdminIconIds.sectionHeaderIcon);

		selectedCountText = (TextView) v.findViewById(MarIds.selectedCountText);

		medHeader = (MedHeaderView) v.findViewById(MarIds.medHeader);

		ingredientList = (RecyclerView) v.findViewById(MarIds.ingredientList);
		ingredientList.setLayoutManager(new LinearLayoutManager(getActivity()));

		confirmButton = (Button) v.findViewById(MarIds.confirmButton);
		confirmButton.setOnClickListener(clickedView -> onConfirmClick(clickedView));

		cancelButton = (Button) v.findViewById(MarIds.cancelButton);
		cancelButton.setOnClickListener(clickedView -> onCancelClick(clickedView));

		rootView = (ViewGroup) v;

		return v;
	}

    @Override
    public void onPause() {
        super.onPause();

		// An open alert is dismissed and the camera view returned to this dialog's container
		// before reception stops.
		if(alertDialog != null)
		{
			alertDialog.dismissAll();
			moveCameraViewToLayout();
		}

        BarcodeReader.stopReceivingBarcodes();
    }

	@Override
	public void onResume()
	{
		super.onResume();

		// Outside taps don't end the dialog; only the buttons or a cancel do.
		if(getDialog() != null)
			getDialog().setCanceledOnTouchOutside(false);

		// Paired with the stop in onPause.
		BarcodeReader.startReceivingBarcodes(barcodeReceiver);

		Map<String, Medication> meds = getSession().getMeds();
		Medication medication = meds.get(orderId);

		Admin admin = getAdmin();

		// When either the admin or the medication for orderId is missing, nothing is bound and no
		// pending scan runs.
		if (admin != null && medication != null)
		{
			bindMedication(medication);
			bindIngredients(admin);
			updateProgress(admin);

			// Queue the ingredients that are already scanned but not selected, so their scans get applied.
			collectScannedIngredients(admin);

			// Starts the chain; each applied scan ends in refreshAfterScan, which takes the next
			// one.
			if(hasPendingScans())
			{
				processNextPendingScan();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putSerializable(SAVEDSTATE_MAIN_INGREDIENT_SCAN_DATA, mainIngredientScanData);

		outState.putSerializable(SAVEDSTATE_INGREDIENT_USED_FOR_ALT, ingredientUsedForAlt);
	}

	private void collectScannedIngredients(Admin admin)
	{
		for(Ingredient ingredient : admin.getIngredients())
		{
			if(ingredient.isScanned() && !ingredient.isSelected()){
				pendingIngredientQueue.add(ingredient);
			}
		}
	}

	/**
	 * Counts selected ingredients: with 2 of 3 selected the count reads "2 / 3" and Confirm stays
	 * disabled, while 3 of 3 shows the done view in place of the header and count and enables
	 * Confirm. An empty list counts as all selected.
	 */
	private void updateProgress(Admin admin)
	{
		int selectedCount = 0;
		boolean allSelected = true;

		for(Ingredient i : admin.getIngredients())
		{
			if(i.isSelected()) selectedCount++;
			else allSelected = false;
		}

		if(allSelected)
		{
			doneView.setVisibility(View.VISIBLE);
			sectionHeader.setVisibility(View.GONE);
			selectedCountText.setVisibility(View.GONE);
			confirmButton.setEnabled(true);
		}
		else
		{
			doneView.setVisibility(View.GONE);
			sectionHeader.setVisibility(View.VISIBLE);
			selectedCountText.setVisibility(View.VISIBLE);
			selectedCountText.setText(selectedCount + " / " + admin.getIngredients().size());
			confirmButton.setEnabled(false);
		}

	}

	private void bindMedication(Medication medication)
	{
		// The subtitle is empty unless mix weight info exists, e.g. "<label>: <info>".
		String subtitle = !TextUtils.isEmpty(medication.getMixWeightInfo()) ?
				String.format("%s: %s", this.getString(MarStrings.mixWeightLabel), medication.getMixWeightInfo()) : "";

		medHeader.setHeader(medication.getName(), subtitle);
	}

	private void bindIngredients(Admin admin)
	{
		// The adapter shares the admin's ingredient list, so selection changes made here show
		// after notifyDataSetChanged.
		IngredientAdapter adapter = new IngredientAdapter(admin.getIngredients());
		adapter.setListener(this);
		ingredientList.setAdapter(adapter);
	}

	private Admin getAdmin()
	{
		// An unvalidated admin not in the cart takes precedence; otherwise the cart's admin for
		// this order is used. It is looked up again on every call, never cached.
		Admin unvalidatedAdmin = getSession().getUnvalidatedAdminNotInCart();
		return unvalidatedAdmin == null ? (Admin) getSession().getCart().getAdmins().get(orderId) : unvalidatedAdmin;
	}

	/**
	 * Constructs and returns a new MixtureComponentFragment with the specified arguments
	 * @param orderId The orderId of the order whose components are to be selected
	 * @param orderScanData The initial order scan
	 * @param action The admin action being administered
	 */
	public static MixtureComponentFragment newInstance(String orderId, OrderScanData orderScanData, Action action)
	{
		Bundle args = new Bundle();
		args.putString(ARGUMENT_ORDER_ID, orderId);
		args.putSerializable(ARGUMENT_ORDER_SCAN_DATA, orderScanData);
		args.putSerializable(ARGUMENT_ACTION, action);
		MixtureComponentFragment fragment = new MixtureComponentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onIngredientSelected(Ingredient ingredient)
	{
		// Reception stays off while the choice is resolved; the alert or refresh paths below
		// restart it.
		BarcodeReader.stopReceivingBarcodes();

		Admin admin = getAdmin();
		boolean needsScanAlert = this.needsScanAlert(ingredient, admin, action);

		if(needsScanAlert)
		{
			// This branch is only for selecting an unscanned-required med; the result goes to
			// handleSelectAlertResult with the tapped ingredient.
			alertDialog = new AlertManager((HaikuActivity) getActivity(), getSession(), orderId, getFragmentHost().getScanContext(), (result, alertModel, externalBarcodeScanModels) -> handleSelectAlertResult(ingredient, result, alertModel, externalBarcodeScanModels));
			// Lets onResult move the camera view into this alert.
			alertDialog.setListener(this);

			alertDialog.enqueueAlert(new MedicationNotScannedAlert(getActivity(), getSession().getPatientSettings(), getSession().getSystemSettings(), ingredient, admin));
		}
		else if(needsEditReason(ingredient, admin))
		{
			// Deselecting a scanned ingredient asks for an edit reason; the result goes to
			// handleEditReasonResult.
			alertDialog = new AlertManager((HaikuActivity) getActivity(), getSession(), orderId, getFragmentHost().getScanContext(), (result, alertModel, externalBarcodeScanModels) -> handleEditAlertResult(ingredient, result, alertModel, externalBarcodeScanModels));

			alertDialog.enqueueAlert(new IngredientAlert(getActivity(), getSession().getPatientSettings(), getSession().getSystemSettings(), admin, ingredient));
		}
		else
		{
			//Clear the component scan data before toggling the selection.
			ingredient.clearComponentScanData();
			// With no alert needed the tap simply flips selection, e.g. selected becomes
			// unselected.
			ingredient.setSelected(!ingredient.isSelected());

			refreshAfterScan();
		}
	}

	private void handleSelectAlertResult(Ingredient ingredient, AlertResult result, AlertModel alertModel, List externalBarcodeScanModels)
	{
		// The camera view goes back to the dialog before the result is applied, since onResult may
		// have moved it into the alert.
		moveCameraViewToLayout();

		handleAlertResult(ingredient, result, alertModel);
	}

	private void handleAlertResult(Ingredient ingredient, AlertResult result, AlertModel alertModel)
	{
		Admin admin = getAdmin();

		// Override selects the ingredient as a manual entry without scan data.
		if(result == AlertResult.Override)
		{
			ingredient.setSelected(true);

			//Remove the component barcode data.
			ingredient.clearComponentScanData();
		}
		else if(result == AlertResult.ScanOverride)
		{
			// ScanOverride means the alert collected a new scan: the first order matching this
			// admin is applied, and the early return skips the refresh because that path refreshes
			// itself. With no match it falls through to a plain refresh.
			if(alertModel.getScanResult() != null)
			{
				for (OrderScanData scanData : alertModel.getScanResult().getOrders())
				{
					if (admin.getOrderID().equals(scanData.getOrderID()))
					{
						applyOrderScan(scanData);
						return;
					}
				}
			}
		}
		else
		{
			// Every other result saves an alternate reason and leaves the ingredient unselected.
			saveAlt(alertModel, ingredient);
		}

		refreshAfterScan();
	}

	private void saveAlt(AlertModel alertModel, Ingredient ingredient)
	{
		// Kept so saveAltFinished can retry this ingredient if the save fails.
		ingredientUsedForAlt = ingredient;

		// This fragment is passed as the receiver of the save response.
		SaveAlt.saveAlt(getEpicConnection(), alertModel, getSession().getMarState(), null, this);
	}

	private void handleEditAlertResult(Ingredient ingredient, AlertResult result, AlertModel alertModel, List externalBarcodeScanModels)
	{
		handleEditReasonResult(ingredient, result, alertModel);
	}

	private void handleEditReasonResult(Ingredient ingredient, AlertResult result, AlertModel alertModel)
	{
		Admin admin = getAdmin();

		// Override records the edit on the admin, so needsEditReason won't ask again for it, then
		// deselects and drops the scan data. Cancel saves an alternate reason; other results
		// change nothing but still refresh.
		if(result == AlertResult.Override)
		{
			admin.setScannedDataEdited(true);
			ingredient.setSelected(false);
			ingredient.clearComponentScanData();
		}
		else if(result == AlertResult.Cancel)
		{
			saveAlt(alertModel, ingredient);
		}

		refreshAfterScan();
	}

	private void onConfirmClick(View view)
	{
		// Dismiss comes first, then the host is told; the same order is used for cancel.
		this.dismiss();
		notifyResult(true, mainIngredientScanData);
	}

	private void onCancelClick(View view)
	{
		this.dismiss();
		notifyResult(false, mainIngredientScanData);
	}

	/**
	 * On success the admin is marked all-from-scan only if every ingredient was scanned: three
	 * ingredients with one tapped manually gives false, and a null or empty list leaves it true.
	 * On failure every ingredient is deselected.
	 */
	private void notifyResult(boolean success, OrderScanData orderScanData)
	{
		Admin admin = getAdmin();

		if(success)
		{
			admin.setAllDataFromScan(true);
			if(admin.getIngredients() != null && !admin.getIngredients().isEmpty())
			{
				for(Ingredient i : admin.getIngredients())
				{
					//The data is only all from scan when every ingredient was scanned.
					if(!i.isScanned())
					{
						admin.setAllDataFromScan(false); break;
					}
				}
			}
		}
		else
		{
			for(Ingredient i : admin.getIngredients()){
				i.setSelected(false);
			}
		}

		// The host is told only after the admin has been updated.
		getFragmentHost().onMixtureFinished(success, orderScanData);
	}

	/**
	 * Matches the given order scan against the ingredients of the admin and applies the result
	 */
	private void applyOrderScan(OrderScanData orderScanData)
	{
		// A null scan is ignored. ComponentMatcher compares the scan with the admin's ingredients,
		// and its result picks the branch in applyScanResult.
		if(orderScanData == null) return;

		Admin admin = getAdmin();
		ComponentMatcher matcher = new ComponentMatcher(admin.getIngredients());
		ComponentResultData result = matcher.match(orderScanData);
		applyScanResult(result, orderScanData);
	}

	/**
	 * Applies the component scan data stored on an ingredient, if it has any
	 * @param ingredient The ingredient with component scan data that should be applied
	 */
	private void applyComponentScan(Ingredient ingredient)
	{
		// With no stored data there is nothing to apply, but the refresh still advances the queue.
		if(ingredient.getComponentScanData() == null) {
			refreshAfterScan();
			return;
		}

		// Wraps the stored data with just this ingredient and no order scan, so it goes through
		// the same handling as a fresh scan without re-storing the data or changing
		// mainIngredientScanData.
		ComponentResultData componentResultData =
			new ComponentResultData(ingredient.getComponentScanData(), Collections.singletonList(ingredient));

		applyComponentResult(componentResultData);
	}

	private void processNextPendingScan()
	{
		// Queued ingredients go first, then the initial order scan; that field is cleared before
		// applying so the refresh it triggers can't apply it again.
		if(!pendingIngredientQueue.isEmpty())
		{
			applyComponentScan(pendingIngredientQueue.remove(0));
		}
		else if(pendingInitialScanData != null)
		{
			OrderScanData orderScanData = pendingInitialScanData;
			pendingInitialScanData = null;
			applyOrderScan(orderScanData);
		}
	}

	private boolean hasPendingScans()
	{
		return !pendingIngredientQueue.isEmpty() || pendingInitialScanData != null;
	}

	private void applyComponentResult(ComponentResultData result)
	{
		applyScanResult(result, null);
	}

	/**
	 * Applies the given component scan result. Shows an alert when the component is already selected
	 * or its dose or concentration doesn't match, and refreshes the selection otherwise.
	 * @param result The component scan result to apply
	 */
	private void applyScanResult(ComponentResultData result, OrderScanData orderScanResultOfMixture)
	{
		// A component that is already selected only raises an alert; reception resumes when the
		// alert closes.
		if(result.getScanData().getComponentScanResult() == ComponentScanResult.AlreadySelected){
			showBarcodeAlert(null, getString(MarStrings.componentAlreadySelected));
		} 
		else {
			BarcodeReader.stopReceivingBarcodes();

			// Scan data is stored on the matched ingredients only for fresh order scans; reapplied
			// ones already carry it.
			if(orderScanResultOfMixture != null && result.getIngredients() != null)
			{
				for(Ingredient i : result.getIngredients()){
					i.setComponentScanData(result.getScanData());
				}
			}

			// A match keeps the order scan as main data and refreshes.
			if(result.getScanData().getComponentScanResult() == ComponentScanResult.Selected
				|| result.getScanData().getComponentScanResult() == ComponentScanResult.SelectedAll)
			{
				applyMainScanData(orderScanResultOfMixture);
				refreshAfterScan();
			}
			else if(result.getScanData().getComponentScanResult() == ComponentScanResult.ConcentrationMismatch
					|| result.getScanData().getComponentScanResult() == ComponentScanResult.DoseMismatch)
			{
				// A dose or concentration mismatch with matched ingredients raises the wrong-dose
				// alert; without any, it only refreshes.
				if(result.getIngredients() != null && !result.getIngredients().isEmpty()){
					showConcentrationAlert(orderScanResultOfMixture, result);
				} else {
					refreshAfterScan();
				}
			}
			else {
				// Any other result just refreshes.
				refreshAfterScan();
			}
		}
	}

	private void applyMainScanData(OrderScanData orderScanData)
	{
		// Additional info is added once, skipped when already present. The scan becomes main data
		// only with a real dose: "5 mg" is kept, while empty or "-" is not.
		if(orderScanData == null) return;

		Admin admin = getAdmin();

		if(orderScanData.getAdditionalInfo() != null && !admin.getAdditionalInfo().contains(orderScanData.getAdditionalInfo())) {
			admin.addAdminAdditionalInfo(orderScanData.getAdditionalInfo());
		}

		if(!TextUtils.isEmpty(orderScanData.getDose()) && !orderScanData.getDose().equals("-")) {
			mainIngredientScanData = orderScanData;
		}
	}

	private void refreshAfterScan()
	{
        // Shared end of every scan and alert path: restarts reception, rebinds the rows,
        // recomputes progress and takes the next pending scan. Since that scan ends here again,
        // the queue drains one item per call through this recursion.
        BarcodeReader.startReceivingBarcodes(barcodeReceiver);
		RecyclerView.Adapter adapter = ingredientList.getAdapter();

		if(adapter != null) adapter.notifyDataSetChanged();
		updateProgress(getAdmin());


		if(hasPendingScans())
		{
			processNextPendingScan();
		}
	}

    private void showBarcodeAlert(final String headerText, final String bodyText) {
        // Stops reception while the alert shows; resumeBarcodeScanning restarts it whatever the
        // result.
        BarcodeReader.stopReceivingBarcodes();

        alertDialog = new AlertManager(getHaikuActivity(), (result, externalBarcodeScanModel, proceedWithCancellation) -> resumeBarcodeScanning(result, externalBarcodeScanModel, proceedWithCancellation));
        alertDialog.enqueueAlert(new TitledAlert(getActivity(), bodyText, headerText));
    }

	private void resumeBarcodeScanning(AlertResult alertResult, AlertModel alertModel, List externalBarcodeScanModels)
	{
		BarcodeReader.startReceivingBarcodes(barcodeReceiver);
	}

	private void moveCameraViewToLayout()
	{
		// Any missing piece (container, camera fragment, its view or parent) ends the move without
		// change.
		FrameLayout alertsLayout = (FrameLayout)rootView.findViewById(MarIds.cameraScanContainer);
		if(alertsLayout == null) return;

		CameraScanButtonFragment cameraButtonFragment = (CameraScanButtonFragment) DockableFragment.findDockable(MixtureComponentFragment.this);
		if(cameraButtonFragment == null) return;

		View cameraView = cameraButtonFragment.getView();
		if(cameraView == null) return;

		ViewGroup cameraParent = (ViewGroup)cameraView.getParent();
		if(cameraParent == null) return;

		//Move the camera view from wherever it is to the layout.
		cameraParent.removeView(cameraView);
		alertsLayout.addView(cameraView);

		//Dismiss the camera barcode scanner view.
		cameraButtonFragment.dismissCameraBarcodeScannerView();
	}

	private void handleScanResult(ScanResult scanResult)
	{
		if(scanResult == null) return;

		// Zero means no string resource chosen; errorText may instead come from the scan result.
		int errorStringId = 0;
		String errorText = null;

		// Only an order for this dialog's orderId is applied, the first match winning. No orders
		// shows the result's own message, orders for other orders show the wrong-order message,
		// and any other result type the invalid-scan message.
		switch(scanResult.getResultType())
		{
			case OrdersNone:
			{
				errorText = scanResult.getErrorMessage();
				break;
			}
			case OrdersValid:
			case OrdersMultiple:
			case OrdersValidAmbiguous:
			case OrdersMultipleAmbiguous:
			{
				for (OrderScanData scanData : scanResult.getOrders())
				{
					if (orderId.equals(scanData.getOrderID()))
					{
						applyOrderScan(scanData);

						return;
					}
				}

				errorStringId = MarStrings.scanWrongOrderError;
				break;
			}
			default:
			{
				errorStringId = MarStrings.scanInvalidError;
				break;
			}
		}

		if(errorStringId != 0) {
			errorText = getString(errorStringId);
		}

		// An empty message, e.g. OrdersNone with no error text, shows no alert.
		if(!TextUtils.isEmpty(errorText)){
			showBarcodeAlert(null, errorText);
		}
	}

	private boolean needsScanAlert(Ingredient i, Admin admin, Action action)
	{
		// True only when selecting, not deselecting, a med that requires scanning and the action
		// doesn't suppress alerts.
		return !i.isSelected() && admin.getMedication().getRequireScan() && !admin.suppressAlerts(action);
	}

	private boolean needsEditReason(Ingredient i, Admin admin)
	{
		// True only when deselecting a scanned ingredient while the patient settings require an
		// edit reason and the admin isn't already marked edited.
		return i.isSelected()
				&& getSession().getPatientSettings().getRequireManualEditReason()
				&& !admin.getScannedDataEdited()
				&& i.isScanned();
	}

    private void showConcentrationAlert(OrderScanData orderScanBarcode, ComponentResultData result)
    {
		// The alert concerns the first matched ingredient.
		Ingredient i = result.getIngredients().get(0);
		alertDialog = new AlertManager(getHaikuActivity(), (reply, externalBarcodeScanModel, proceedWithCancellation) -> handleConcentrationAlertResult(i, orderScanBarcode, reply, externalBarcodeScanModel, proceedWithCancellation));

		// Only a concentration mismatch may be overridden; a dose mismatch alert disallows
		// override.
		boolean allowOverride = result.getScanData().getComponentScanResult() == ComponentScanResult.ConcentrationMismatch;
        alertDialog.enqueueAlert(new WrongDoseAlert(
        		getActivity(),
				getSession().getPatientSettings(),
				getSession().getSystemSettings(),
				getAdmin(),
				i.getMedName(),
				result.getScanData().getProductName(),
				allowOverride));
    }

	private void handleConcentrationAlertResult(Ingredient i, OrderScanData orderScanData, AlertResult reply, AlertModel externalBarcodeScanModel, List proceedWithCancellation)
	{
		handleScanOverrideResult(i, orderScanData, reply, externalBarcodeScanModel);
	}

	private void handleScanOverrideResult(Ingredient i, OrderScanData orderScanData, AlertResult alertResult, AlertModel alertModel)
	{
		// Override selects the ingredient and keeps the scan as main data; any other reply drops
		// its stored scan data and saves an alternate reason.
		if(alertResult == AlertResult.Override){
			i.setSelected(true);
			applyMainScanData(orderScanData);
		} else {
			i.clearComponentScanData();
			saveAlt(alertModel, i);
		}

		refreshAfterScan();
	}

	/**
	 * After the save error alert closes, the selection is retried for the same ingredient, which
	 * can raise its alerts again; the field is cleared after the retry starts.
	 */
	private void handleSaveAltResult(AlertResult alertResult, AlertModel alertModel, List externalBarcodeScanModels)
	{
		onIngredientSelected(ingredientUsedForAlt);
		ingredientUsedForAlt = null;
	}

    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveALT")
    private void saveAltFinished(Command<SaveAlt.Request, SaveAlt.Response> command)
    {
        // A failed save shows the error and then retries; a successful one forgets the ingredient
        // and resumes reception.
        if(command.hasError()) {
            alertDialog = new AlertManager(getHaikuActivity(), (result, externalBarcodeScanModel, proceedWithCancellation) -> handleSaveAltResult(result, externalBarcodeScanModel, proceedWithCancellation));
            alertDialog.enqueueAlert(new TextAlert(getActivity(), command.getError().getDisplayMessage(), getString(MarStrings.saveAltErrorTitle)));
        } else {
			ingredientUsedForAlt = null;
            BarcodeReader.startReceivingBarcodes(barcodeReceiver);
        }
    }

	/**
	 * Registered while reception is active; it stops reception on every barcode so a new scan
	 * can't start before this one's outcome restarts it.
	 */
	private ScanHost barcodeReceiver = new ScanHost() {
		@Override
		public Fragment getHostFragment() {
			return MixtureComponentFragment.this;
		}

		@Override
		public ButtonType getButtonType() {
			return ButtonType.Alert;
		}

		@Override
		public void barcodeReceived(String barcode) {
            BarcodeReader.stopReceivingBarcodes();
			// Outcomes return through barcodeMatched or barcodeMatchAbortedWithTitle on the
			// matcher caller.
			barcodeMatcher.scanBarcode(barcode, BarcodeMatchingType.ALL);
		}
	};

	/**
	 * Registered as the scan alert's result callback: when the camera view sits in this dialog's
	 * container it is moved into the alert's container, the reverse of moveCameraViewToLayout.
	 */
	@Override
	public void onResult(BaseAlert baseAlert)
	{
		CameraScanButtonFragment cameraFragment = (CameraScanButtonFragment) DockableFragment.findDockable(this);
		if (cameraFragment != null){
			View cameraFragmentView = cameraFragment.getView();

			if(cameraFragmentView != null){
				FrameLayout parent = (FrameLayout) cameraFragmentView.getParent();
				if( parent != null && parent.getId() == MarIds.cameraScanContainer){
					parent.removeView(cameraFragmentView);
					FrameLayout alertView = (FrameLayout)baseAlert.getContentView().findViewById(MarIds.cameraScanContainer);
					alertView.addView(cameraFragmentView);
				}
			}
		}
	}
}
