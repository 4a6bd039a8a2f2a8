/*
 * Base for screens that show one in-basket message's details. loadMessageDetails sends a
 * LoadMessageDetails request, and the handler tagged with the same service name takes the reply
 * and stores it. On a server error with text it shows a toast and returns to the list. Otherwise
 * it puts the fixed ViewReport and MarkUnread commands ahead of the server's, builds the patient
 * and shows the content. Most overrides read straight from the stored response, so they assume it
 * has been set. Subclasses finish setup in onMessageDetailsReady, after the base views are
 * initialized.
 */
package com.brivitra.inbasket;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportHtmlFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.ItemActionListener;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.LoadMessageDetails;
import com.brivitra.inbasket.model.MessageBuilder;
import com.brivitra.inbasket.model.MessageTypeSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MessageDetailsFragment extends BaseMessageFragment<LoadMessageDetails.Response> implements ItemActionListener {

	/**
	 * Prefers the response's report ID and falls back to the message type's settings when that ID
	 * is null or empty.
	 */
	protected final String resolveReportId() {
		if (!TextUtils.isEmpty(getResponse().getReportID())) {
			return getResponse().getReportID();
		} else {
			return getMessageTypeSettings().getReportID();
		}
	}

	protected void showReportFragment(GetReportHTMLIdentifier identifier) {
		final ReportFragment reportFragment = new ReportFragment();
		Bundle args = ReportHtmlFragment.toArguments(identifier);
		reportFragment.setArguments(args);
		final FragmentManager fragmentManager = getChildFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(InBasketIds.reportContainer, reportFragment, ReportFragment.class.getName());
		transaction.commit();
	}

	@ServiceName(name= "Epic.Mobile.InBasket.LoadMessageDetails")
	private void onLoadMessageDetailsCompleted(Command<LoadMessageDetails.Request, LoadMessageDetails.Response> command){
		// A command-level error stops here, before any response is stored.
		if(command.getError() != null){
			showError(command.getError());
			return;
		}

		// The response must be stored first, because getMessageTypeSettings reads the message type from
		// it.
		setResponse(command.getResponse());
		setTitle(getMessageTypeSettings().getName());

		// A server error without message text is ignored, and loading carries on.
		if (getResponse().getError() != null) {
			if (!TextUtils.isEmpty(getResponse().getError().getMessage())) {
				Toast.makeText(getContext(), getResponse().getError().getMessage(), Toast. LENGTH_LONG).show();
				returnToList();
				return;
			}
		}

		// ViewReport and MarkUnread always come first, ahead of any commands the server returned.
		List<IBCommand> commands = new ArrayList<IBCommand>();
		commands.add(new IBCommand(EpicCommand.ViewReport.getID(), "", EpicCommand.ViewReport.getID(), false, new int[0]));
		commands.add(new IBCommand(EpicCommand.MarkUnread.getID(), "", EpicCommand.MarkUnread.getID(), false, null));

		if(getResponse().getCommands() != null) {
			commands.addAll(getResponse().getCommands());
		}

		getResponse().setCommands(commands.toArray(new IBCommand[commands.size()]));
		final IBPatient patient = getResponse().getPatient();

		if (patient != null) {
		initPatient(new Patient(patient.getAge(),
								patient.getPatientID(),
								patient.getEncounter(),
								patient.getPatientName(),
								patient.getPatientLegalName(),
								patient.getSex(),
								patient.getSexCat(),
								patient.getGenderTitle(),
								patient.getGenderAbbv(),
								patient.getIsDeceased()
								));
		}

		loadContentIfVisible();

		showContent();
	}

	protected abstract void onMessageDetailsReady();

	/** Shows the loaded message's sender, recipients, subject and text in the base screen's details. */
	protected void bindMessageDetails() {
		String body = getMessageDetails().getMessageBody();
		bindDetailsToRoot(new MessageBuilder().setSenderName(getMessageDetails().getSenderName())
				.setToDescription(getMessageDetails().getToDescription()).setCcDescription(getMessageDetails().getCCDescription())
				.setSubject(getMessageDetails().getSubject()).setBody(body == null ? null : TextHelper.brToNewline(body)).build());
	}

	/** The loaded message details (null until they are loaded). */
	protected LoadMessageDetails.Response getMessageDetails() {
		return getResponse();
	}

	@Override
	protected boolean isUsingLegacyLoading() {
		return false;
	}

	@Override
	public IBPatient getPatientData(){
		// A patient whose ID is empty counts as no patient, so callers get null.
		if(getResponse() != null && getResponse().getPatient() != null
				&& TextUtils.isEmpty(getResponse().getPatient().getPatientID())){
			return null;
		}

		return getResponse().getPatient();
	}

	@Override
	public int getLayoutId() {
		return InBasketLayouts.layoutMessageDetailsLayout;
	}

	@Override
	public String getStatusText(){
		// Empty text when there is no usable patient record.
		return getPatientData() == null ? "" : getPatientData().getMTZWarning();
	}

	@Override
	protected String getMessageTypeId() {
		return getResponse().getMessageType();
	}

	@Override
	public String getActionId(){
		return getResponse().getPatientHIMWarningHTML();
	}

	@Override
	protected MessageSummary.Priority getIconState() {
		return getResponse().getPriority();
	}

	@Override
	protected String getHeaderText() {
		return null;
	}

	@Override
	protected int getRecipientStatus() {
		return getResponse().getRecipientStatus();
	}

	@Override
	public MessageSummary.Responsibility getLoadingMode() {
		return MessageSummary.Responsibility.getResponsibilityFromInt(getResponse().getResponsibility());
	}

	@Override
	protected List<IBCommand> getCommands(){
		return Collections.unmodifiableList(getResponse().getCommands());
	}

	@Override
	protected String getEncounterDAT() {
		if(getResponse().getPatient() != null) {
			return getResponse().getPatient().getEncounter();
		} else {
			return "";
		}
	}

	@Override
	protected boolean shouldRefreshCommands(){
		return false;
	}

	@Override
	protected boolean isToolbarHidden(){
		// Compares by ordinal; RecipientStatus values equal their ordinals, so Done is 5 either
		// way.
		return MessageSummary.RecipientStatus.Done.ordinal() == getResponse().getRecipientStatus();
	}

	@Override
	public MessageTypeSettings getMessageTypeSettings(){
		// Looks up the folder for this message's type in the shared in-basket, so the response
		// must already be loaded.
		return InBasketHolder.getInBasket(getEpicContext()).getFolder(this.getMessageTypeId()).getSettings();
	}

	@Override
	protected void loadMessageDetails(){
		// The reply arrives through the service-named handler above, not as a returned value.
		LoadMessageDetails.Request request = new LoadMessageDetails.Request(this.getMessageId(), this.getMembership());
		getEpicConnection().createCommand("Epic.Mobile.InBasket.LoadMessageDetails", request, LoadMessageDetails.Response.class).beginExecuteWithEvents(this);
	}

	@Override
	protected void initViews(){
		super.initViews();
		// The subclass hook runs only after the base views exist.
		onMessageDetailsReady();
	}
}
