/*
 * Message page for folders loaded with the legacy server call. It fetches one message, shows it,
 * and builds its command set from the folder. onCreate looks up the folder from InBasketHolder by
 * the "messageType" argument. loadMessageDetails then sends a GetStaffMessages request, whose
 * reply arrives in processLegacyMessageResponse. That method stores the first message as the
 * response, sets the patient and replaces the folder's summary, so every getter that reads
 * getMessage or getMessageSummary needs a completed load. For Reply, ReplyToAll and Forward on
 * servers that use the legacy executor, the command arguments and the executor class are switched
 * together.
 */
package com.brivitra.inbasket;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.ibcommand.composeactions.ComposableMessage;
import com.brivitra.inbasket.ibcommand.composeactions.ComposeMessageExecutor;
import com.brivitra.inbasket.ibcommand.composeactions.ComposeMessageParameters;
import com.brivitra.inbasket.folders.MessageSummaryLoadingType;
import com.brivitra.inbasket.folders.MessageType2;
import com.brivitra.inbasket.folders.MessageTypeInfo;
import com.brivitra.inbasket.model.CommandDescriptor;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.MessageItem;
import com.brivitra.inbasket.model.MessageTypeSettings;
import com.brivitra.inbasket.executor.CommandBundleFactory;
import com.brivitra.inbasket.executor.CommandExecutor;
import app.messages.LegacyServerCommand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * SummaryType is the folder's item type. MessageType is the loaded message, which exposes its
 * summary and is Serializable.
 */
public abstract class LegacyMessageFragment<SummaryType extends MessageItem, MessageType extends MessageSummary<? extends SummaryType> & Serializable>
		extends BaseMessageFragment<MessageType> {

	/**
	 * Set in onAttach only when the parent fragment is a FragmentHost, and cleared in onDetach.
	 */
	@Deprecated
	protected BaseMessageFragment.FragmentHost parentListener = null;

	/**
	 * Stays null when there are no settings in onCreate, and is cleared in onDestroy.
	 */
	private MessageFolder<SummaryType> messageList;

	/**
	 * When true, shouldRefreshCommands always returns false.
	 */
	protected boolean skipResponsibilityCheck = false;

	/**
	 * This condition matches the one in getExecutorClass, so a legacy compose command gets both
	 * the CommandBundleFactory bundle and ComposeMessageExecutor. Other commands use the base
	 * class for both.
	 */
	@Override
	protected Bundle createCommandArguments(IBCommand command) {
		// Compose commands on legacy servers use their own arguments.
		if ((command.getEpicCommand() == EpicCommand.Forward
				&& EpicCommand.Forward
						.usesLegacyCommandExecutor(getEpicConnection()
								.getServerInfo()))
				|| (command.getEpicCommand() == EpicCommand.Reply
						&& EpicCommand.Reply
						.usesLegacyCommandExecutor(getEpicConnection()
								.getServerInfo()))
				|| (command.getEpicCommand() == EpicCommand.ReplyToAll
						&& EpicCommand.ReplyToAll
						.usesLegacyCommandExecutor(getEpicConnection()
								.getServerInfo()))) {
			return CommandBundleFactory.createBundle(command, getMessageId(), getMembership(),
					getMessageTypeId(), getPatientData(), getExtraParams(), shouldRefreshCommands());
		} else
			return super.createCommandArguments(command);
	}

	@Override
	protected Class<? extends CommandExecutor> getExecutorClass(IBCommand command) {
		if ((command.getEpicCommand() == EpicCommand.Forward
				&& EpicCommand.Forward
						.usesLegacyCommandExecutor(getEpicConnection()
								.getServerInfo()))
				|| (command.getEpicCommand() == EpicCommand.Reply
						&& EpicCommand.Reply
						.usesLegacyCommandExecutor(getEpicConnection()
								.getServerInfo()))
				|| (command.getEpicCommand() == EpicCommand.ReplyToAll
						&& EpicCommand.ReplyToAll
						.usesLegacyCommandExecutor(getEpicConnection()
								.getServerInfo())))
			return ComposeMessageExecutor.class;
		else
			return super.getExecutorClass(command);
	}

	@Override
	protected IBCommand findCommand(EpicCommand type) {
		// ViewReport is built locally from its id and the folder type info instead of being looked
		// up.
		if (type == EpicCommand.ViewReport)
			return new IBCommand(new CommandDescriptor(EpicCommand.ViewReport.getID(),
					EpicCommand.ViewReport, ""), getContext());
		else
			return super.findCommand(type);
	}

	@Override
	public IBPatient getPatientData() {
		// A new IBPatient is built on every call, and null is returned while no patient is set.
		return getPatient() == null ? null : new IBPatient(getPatient(),
				getEncounterDAT(), getContext());
	}
	
	@Override
	protected boolean shouldRefreshCommands(){
		// Commands are refreshed only after responsibility for the message has been taken and the
		// check is not skipped.
		return getMessageSummary().isResponsibilityTaken() && !skipResponsibilityCheck;
	}

	@Override
	public String getStatusText() {
		String status = null;
		IBPatient patient = getPatientData();
		if (patient != null)
			status = patient.getMTZWarning();
		// The patient's warning is preferred. The message's own warning is used when there is no
		// patient or the patient's warning is null or empty.
		return TextUtils.isEmpty(status) ? getMessage().getMTZWarning() : status;
	}

	public MessageFolder<SummaryType> getMessageList() {
		return messageList;
	}

	@Deprecated
	protected MessageType getMessage() {
		return getResponse();
	}

	/**
	 * Null until a response is loaded. Callers that dereference it directly need the load to have
	 * finished.
	 */
	protected SummaryType getMessageSummary() {
		return getMessage() == null ? null : getMessage().getIBMessageSummary();
	}

	@Override
	protected String getMessageTypeId(){
		return messageList.getMessageType();
	}

	protected void requestMessageList() {
		MessageTypeInfo mtInfo = getMessageList().getTypeInfo();
		Class responseClass = mtInfo.getLegacyMessageListResponseClass();

		// If we are loading staff care messages, we need the 3 state.
		int messState = 2;
		if (mtInfo.equals(MessageType2.Staff.getType()))
			messState = 3;

		LoadLegacyIBMessageList.Request request = new LoadLegacyIBMessageList.Request(
				getMessageList().getTypeInfo().getID(), messState, getMessageId() + "^"
				+ getMembership());
		Command cmd = new
				LegacyServerCommand<>(
				getEpicConnection(),
				"urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.GetStaffMessages",
				request,
				responseClass);
		// Connection errors are suppressed here. The handler annotated with the same service name
		// checks command.getError itself.
		cmd.addOption(ConnectionOption.SuppressConnectionErrors);
		cmd.beginExecuteWithEvents(this);

	}

	@Override
	protected Set<EpicCommand> getNoneCommands() {
		// Collects the commands reported as none. Only ReplyToAll can be added, and only when
		// Reply is available.
		EnumSet<EpicCommand> set = EnumSet.noneOf(EpicCommand.class);

		for (IBCommand cmd : getCommands()) {
			// Filter out the Reply All button when Reply is supported.
			if (cmd.getEpicCommand() == EpicCommand.ReplyToAll
					&& hasCommand(EpicCommand.Reply))
				set.add(cmd.getEpicCommand());
		}

		return set;
	}
	
	@Override
	public String getActionId(){
		return getMessageSummary().getHighlightsHTML();
	}

	@Override
	protected Bundle createTooltipArguments() {
		// Patient tooltip data is used when a tooltip title is present.
		if (!TextUtils.isEmpty(getPatientData().getTooltipTitle()))
			return PatientInfoFragment.createArguments(getPatientData().getTooltipTitle(),
					getPatientData().getTooltipDetails(),
					getPatientData().getDisplayName(),
					getPatientData().getDemographics());
		else
			// Pass the patient details for this message.
			return PatientInfoFragment.createBasicArguments(getMessage().getGenderTitle(),
					getMessage().getGenderAbbv(),
					getMessage().getPatientDisplayName(),
					getMessage().getPatientDemographics());
	}
	
	@Override
	protected MessageSummary.Priority getIconState() {
		return getMessageSummary().getPriority();
	}

	@Override
	protected int getRecipientStatus() {
		return getMessageSummary().getRecipientStatus().ordinal();
	}

	@Override
	protected String getHeaderText() {
		return getMessage().getReroutedBannerMessage();
	}

	@Override
	protected String getExtraParams() {
		return getMessageSummary().getRespTakenMessage();
	}

	@Override
	public MessageSummary.Responsibility getLoadingMode() {
		return getMessageSummary().getResponsibility();
	}

	@Override
	protected List<IBCommand> getCommands() {
		// Returns null when commands are hidden, and an empty list when the folder has no
		// commands. Compose commands are wrapped with the loaded message and the folder's
		// responsibility setting. Reply needs a composable folder, ReplyToAll also needs the
		// summary to allow it, and Forward needs the server version check or a composable folder.
		// Every other command passes through unchanged, in the folder's order.
		if (isToolbarHidden())
			return null;

		List<IBCommand> commands = new ArrayList<IBCommand>();

		if (messageList.getCommands() == null)
			return commands;

		for (IBCommand command : messageList.getCommands()) {
			switch (command.getEpicCommand()) {
				case Reply:
					if (getMessageList().getSettings().isComposable())
						commands.add(IBCommand
								.createCommandWithParameters(
										command,
										new ComposeMessageParameters(
												(ComposableMessage) getMessage(),
												getMessageList()
												.getSettings()
												.getResponsibilityEnabled())));
					break;
				case ReplyToAll:
					if (getMessageSummary().hasReplyToAll() && getMessageList().getSettings().isComposable())
						commands.add(IBCommand.createCommandWithParameters(
								command, new ComposeMessageParameters(
										(ComposableMessage) getMessage(),
										getMessageList().getSettings()
										.getResponsibilityEnabled())));
					break;
				case Forward:
					if (getEpicConnection().getServerInfo().versionIsAtLeast(
							"8.2") || getMessageList().getSettings().isComposable())
						commands.add(IBCommand.createCommandWithParameters(
								command, new ComposeMessageParameters(
										(ComposableMessage) getMessage(),
										getMessageList().getSettings()
										.getResponsibilityEnabled())));
					break;
				default:
					commands.add(command);
			}
		}

		return commands;
	}

	@Override
	protected String getEncounterDAT() {
		return getMessageSummary().getEncounterDAT();
	}

	@Override
	public boolean hasCommand(EpicCommand command) {
		// The loading type is taken from the message list's type, not the summary.
		// In E4C mode the base class command set is used.
		if (MessageType2.getTypeByID(getMessageTypeId())
				.getMessageSummaryLoadingType(getEpicSettings())
				.isAtLeast(MessageSummaryLoadingType.E4C))
			return super.hasCommand(command);
		else
			return getMessageSummary().isCommandSupported(command);
	}
	
	@Override
	protected boolean isToolbarHidden() {
		return getMessageSummary().isMessageDone();
	}

	@Override
	public MessageTypeSettings getMessageTypeSettings() {
		return messageList.getSettings();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// parentListener is looked up through ActivityServiceLocator only when the direct parent
		// is a host, and otherwise stays null.
		if (getParentFragment() instanceof BaseMessageFragment.FragmentHost)
			parentListener = ActivityServiceLocator.findListener(this, BaseMessageFragment.FragmentHost.class, true);
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);

		String msTypeId = getArguments().getString("messageType");

		if (getEpicSettings() != null)
			messageList = InBasketHolder.getInBasket(getEpicSettings())
					.getFolder(msTypeId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		messageList = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		parentListener = null;
	}
	
	/**
	 * The command's error is shown and nothing else changes. Otherwise the first message in the
	 * reply becomes the response.
	 */
	@ServiceName(name="urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.GetStaffMessages")
	public void processLegacyMessageResponse(final LegacyServerCommand<LoadLegacyIBMessageList.Request, LoadLegacyIBMessageList.Response> command) {
		if (command.getError() != null) {
			showError(command.getError());
			return;
		}

		if (command.getResponse().getMessages().isEmpty()) {
			returnToList();
			return;
		}

		setResponse((MessageType) command.getResponse().getMessages()
				.get(0));

		if (getResponse() != null) {
			// A non-empty edit or retract error is shown as a toast and ends on the list, so the
			// patient, folder and content are left unchanged.
			if (((MessageSummary) getResponse()).getEditRetractError() != null
					&& !TextUtils.isEmpty(((MessageSummary) getResponse())
					.getEditRetractError().getMessage())) {
				Toast.makeText(
						getContext(),
						((MessageSummary) getResponse()).getEditRetractError()
						.getMessage(), Toast.LENGTH_LONG)
				.show();
				returnToList();
				return;
			}

			initPatient(((MessageSummary) getResponse()).getPatient());

			((MessageFolder) getMessageList()).replaceSummary(
					((MessageSummary) getResponse()).getIBMessageSummary());

			loadContentIfVisible();

			onMessageLoaded();

			getHaikuActivity().getSupportActionBar().hide();
		}
	}

	@Override
	protected void loadMessageDetails() {
		requestMessageList();
	}

}
