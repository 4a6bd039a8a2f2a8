/*
 * Shows one encounter's details inside a fragment container, with the encounter list shown as the
 * base fragment once the activity is created. The host activity must implement PatientContext.
 * setEncounter takes the patient, encounter and open-patient source from the host, then routes by
 * display type: documents push a Care Everywhere document viewer, external claims and generic data
 * push a reference report, and every other type goes through checkBtgThenOpen. The BTG callbacks
 * release the BtgManager registration, and only an override opens the encounter report. The
 * encounter and patient are kept across recreation in the saved-instance bundle.
 */
package solberen.summary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import solberen.StringResources;
import solberen.summary.lists.sections.types.ListType;
import solberen.summary.documents.CareEverywhereDocumentFragment;
import com.brivitra.clinical.solberen.command.GetEncounterList;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.btg.BtgAction;
import com.brivitra.haiku.android.infrastructure.btg.BtgDialogs;
import com.brivitra.haiku.android.infrastructure.btg.BtgDialogs.BtgCallback;
import com.brivitra.haiku.android.infrastructure.btg.BtgManager;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment;
import com.brivitra.haiku.resources.solberen.reports.CareEverywhereReportIdentifier;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.haiku.resources.infrastructure.patientcontext.btg.BTGCheckResult;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.google.android.material.snackbar.Snackbar;

/**
 * Opens the details of an encounter based on its display type (documents, external claims, generic data).
 * Other encounters go through a BTG check before their report is shown.
 */
public class EncounterDetailFragment extends FragmentContainer implements BtgCallback {

	/**
	 * Set by setEncounter or restored in onCreate; every open method throws a RuntimeException if
	 * it is still null when called.
	 */
	private GetEncounterList.ReviewEncounter encounter;
	private Patient patient;
	/**
	 * Only setEncounter assigns this value from the host; it is handed to BtgManager.check when a
	 * BTG check starts.
	 */
	private OpenPatientSource openPatientSource;
	/**
	 * Holds the indefinite swipe hint so onBackPressed can dismiss it; it is cleared when its
	 * action is tapped or on a back press.
	 */
	private Snackbar snackbar;

	/**
	 * Either shows a long toast for an unavailable document or pushes the document viewer under
	 * the Encounters tag, optionally followed by an indefinite swipe hint; MultipleDocuments
	 * passes true and SingleDocument passes false.
	 */
	private void openDocument(boolean showSwipeHint) {
		if(encounter == null) {
			throw new RuntimeException("Encounter Data cannot be null!");
		}
		if(encounter.isDocumentUnavailable()) {
			// Unavailable documents show as a toast
			Toast.makeText(getContext(), StringResources.documentUnavailable, Toast.LENGTH_LONG).show();
		} else {
			// The identifier combines the encounter's document ID and DAT with the signed-in user
			// ID and the patient ID read fresh from the host activity, not from the patient field.
			pushFragment(
				CareEverywhereDocumentFragment.class,
				CareEverywhereDocumentFragment.createArgs(
					new CareEverywhereReportIdentifier(
						encounter.getDocumentID(),
						encounter.getDocumentDAT(),
						getEpicContext().getUserID(),
						((PatientContext) getHostActivity()).getPatient().getID()
					),
					StringResources.documentTitle
				),
				ListType.Encounters.toString()
			);
			if(showSwipeHint) {
				this.snackbar = getHaikuActivity().showSnackbar(//
						getString(StringResources.swipeHint), //
						Snackbar.LENGTH_INDEFINITE, //
						getString(StringResources.swipeHintAction), //
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the action only drops the reference, so a later back
								// press does not call dismiss on this snackbar.
								snackbar = null;
							}
						}//
				);
			}
		}
	}

	/**
	 * Used for ExternalClaim and GenericData encounters; a null or empty reference ID throws
	 * before anything is pushed, and the report is requested as a CareEverywhereGenericReport
	 * keyed by patient ID, encounter DAT and reference ID.
	 */
	private void openReferenceReport() {
		if(encounter == null || encounter.getReferenceID() == null || encounter.getReferenceID().length() == 0) {
			throw new RuntimeException("Encounter Data/Reference ID cannot be null!");
		}

		// Need to open the generic HTML report view from here
		pushFragment(
			ReportHtmlFragment.class, //
			ReportHtmlFragment.createArgs(
				GetReportHTMLIdentifier.forReportTypeRequest(
					patient.getID(),
					encounter.getDAT(),
					encounter.getReferenceID(),
					getEpicSettings(),
					ReportType.CareEverywhereGenericReport
				),
				StringResources.encounterReportTitle
			),
			ReportHtmlFragment.class.getName()
		);
	}

	private void checkBtgThenOpen() {
		if(encounter == null) {
			throw new RuntimeException("Encounter Data cannot be null!");
		}

		// The status stored on the encounter decides the path: Inappropriate shows the BTG dialog
		// with the encounter's message, Appropriate and Unsupported open the report directly, and
		// any other value starts a BtgManager check whose outcome arrives through the BtgCallback
		// methods below.
		BTGCheckResult result = encounter.getBTGStatus();
		switch(result) {
			case Inappropriate:
				BtgDialogs.showInappropriate(this, encounter.getBTGMessage());
				break;
			case Appropriate:
			case Unsupported:
				openEncounterReport();
				break;
			default:
				// otherwise, initiate a BTG check
				BtgManager.check(this, patient, encounter.getDAT(), openPatientSource, BtgAction.OpenChart);
		}
	}

	/**
	 * Pushes the Encounter report for the patient and encounter DAT; reached either directly from
	 * checkBtgThenOpen or after onBtgOverride.
	 */
	private void openEncounterReport() {
		if(encounter == null) {
			throw new RuntimeException("Encounter Data cannot be null!");
		}

		final String refId = "";

		pushFragment(
			ReportHtmlFragment.class,
			ReportHtmlFragment.createArgs(
				GetReportHTMLIdentifier.forReportTypeRequest(
					patient.getID(),
					encounter.getDAT(),
					refId,
					getEpicSettings(),
					ReportType.Encounter
				),
				StringResources.encounterReportTitle
			),
			ReportHtmlFragment.class.getName()
		);
	}

	@Override
	public void onBtgOverride() {
		// Each callback releases the BTG registration first; only an override goes on to open the
		// report, while decline and cancel leave the current view as it is.
		BtgManager.release(this);
		openEncounterReport();
	}

	@Override
	public void onBtgDeclined() {
		BtgManager.release(this);
	}

	@Override
	public void onBtgCancelled() {
		BtgManager.release(this);
	}

	@Override
	public void onBtgError(CommandError error) {
		BtgManager.release(this);
		// No report is opened on error; the command error is shown instead.
		showError(error);
	}

	@Override
	public boolean onBackPressed() {
		// dismiss the swipe hint if there is one
		if(null != snackbar) {
			snackbar.dismiss();
			snackbar = null;
		}
		// Dismissing the hint does not consume the press; the return value still comes from the
		// superclass.
		return super.onBackPressed();
	}

	/**
	 * Must run after attachment, since it casts the host activity to PatientContext; a null
	 * encounter throws a NullPointerException at the switch.
	 */
	public void setEncounter(GetEncounterList.ReviewEncounter encounter) {
		PatientContext patientContext = (PatientContext) getHostActivity();
		this.patient = patientContext.getPatient();
		this.encounter = encounter;
		this.openPatientSource = patientContext.getOriginalOpenPatientSource();

		switch(encounter.getEncounterDisplayType()) {
			case MultipleDocuments:
				// Show the swipe hint when there are several documents
				openDocument(true);
				break;
			case SingleDocument:
				// no swipe
				openDocument(false);
				break;
			case ExternalClaim:
			case GenericData:
				openReferenceReport();
				break;
			// Any other display type goes through the BTG check before its report can open.
			default:
				checkBtgThenOpen();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing here at attach time keeps the later casts of the host to PatientContext from
		// throwing ClassCastException partway through opening a report.
		if(!(activity instanceof PatientContext)) {
			throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + PatientContext.class.getSimpleName());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Both objects are written as Serializable under the keys onCreate reads back;
		// openPatientSource and the snackbar are not saved.
		outState.putSerializable("EncData", this.encounter);
		outState.putSerializable("Patient", this.patient);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores only on recreation; a fresh instance waits for setEncounter.
		if(savedInstanceState != null) {
			encounter = (GetEncounterList.ReviewEncounter) savedInstanceState.getSerializable("EncData");
			patient = (Patient) savedInstanceState.getSerializable("Patient");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The encounter list becomes the container's first fragment, titled with the encounters
		// string and limited to ListType.Encounters; detail fragments are pushed over it.
		showFragment(//
				EncounterListFragment.class, //
				ListFragmentBase.<ListType>createArgs(//
						getString(StringResources.encountersTitle), //
						new ListType[]{ListType.Encounters}, //
						null//
				),//
				EncounterListFragment.class.getName(), //
				true //
		);
	}

}
