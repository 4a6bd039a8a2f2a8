/*
 * Shows one patient call message. loadMessageDetails sends the LoadPatientCallMessage request, and
 * onPatientCallMessageLoaded receives the result. It stores the response, puts ViewReport and
 * MarkUnread ahead of the server's commands, replaces images in the HTML with a warning and builds
 * the Patient before content loads. initViews then writes the HTML body into the web view and
 * fills in the header, buttons and call details. Most overrides read straight from the response,
 * so they only work once it is set. Command execution chooses arguments and an executor class by
 * command type and server version.
 */
package com.brivitra.inbasket.patientcalls;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import app.core.environment.AppEnvironment;
import app.messages.ServiceRequestTracker;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.infrastructure.activities.HaikuServerReportActivity;
import com.brivitra.haiku.android.infrastructure.view.EpicWebView;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.inbasket.BaseMessageFragment;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.InBasketColors;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.inbasket.MessageSettingsHolder;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.executor.CommandExecutor;
import com.brivitra.inbasket.executor.MessageCommandExecutor;
import com.brivitra.inbasket.executor.LegacyCommandExecutor;
import com.brivitra.inbasket.model.CallInformation;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.MessageBuilder;
import com.brivitra.inbasket.model.MessageTypeSettings;
import com.brivitra.inbasket.model.Recipient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class PatientCallFragment extends BaseMessageFragment<LoadPatientCallMessage.Response>
{
	/**
	 * Set in onAttach and cleared in onDetach, so it is null outside that span.
	 */
	private MessageSettingsHolder messageProvider;
	
	/**
	 * Fills the header from the loaded message item; it assumes getActionDue() returns an object.
	 */
	private void bindHeader()
	{
		TextView sentInstantView=(TextView)rootView.findViewById(InBasketIds.message_sent_instant);
		TextView dateDueText=(TextView)rootView.findViewById(InBasketIds.due_date_text);
		TextView messageSubjectText=(TextView)rootView.findViewById(InBasketIds.message_subject);		

		setupQuickNoteButton();
		
		messageSubjectText.setText(getResponse().getMessageItem().getSubject());
		setupReportButton();
		
		// One recipients array is split by carbon-copy status into separate To and CC name
		// strings.
		String toList = MessageIcons.getRecipientNames(getResponse().getMessageItem().getRecipients(), Recipient.CarbonCopyStatus.To);
		String ccList = MessageIcons.getRecipientNames(getResponse().getMessageItem().getRecipients(), Recipient.CarbonCopyStatus.CC);

		MessageBuilder builder = new MessageBuilder();
		builder.setSenderName(getResponse().getMessageItem().getSenderName());
		builder.setToDescription(toList);
		builder.setCcDescription(ccList);
		bindDetailsToRoot(builder.build());

		
		// The due date is shown only when it has text. Overdue dates get the overdue colour and
		// others the primary text colour. An empty date hides the view with GONE, so it takes no
		// space.
		if(!TextUtils.isEmpty(getResponse().getMessageItem().getActionDue().getDueDateTime()))
		{	
			dateDueText.setText(getResponse().getMessageItem().getActionDue().getDueDateTime());
			if(getResponse().getMessageItem().getActionDue().getIsOverdue())
			{
				dateDueText.setTextColor(getResources().getColor(InBasketColors.overdue_text));
				
			}
			else
			{
				dateDueText.setTextColor(getResources().getColor(InBasketColors.primary_text));
			}
				
		}
		
		else
			dateDueText.setVisibility(View.GONE);
		sentInstantView.setText(getResponse().getMessageItem().getSentInstant());

		bindCallInformation(getResponse().getMessageItem().getCallInformation());
		
		setSecondaryText(getResponse().getMessageItem().getActionDue().getActionDescription());
		
	}
	

	/**
	 * Wraps the server HTML in a full page whose base URL is the app's asset folder, so the
	 * relative stylesheet and script links load from bundled assets.
	 */
	private void loadHtmlBody()
	{
		EpicWebView webView = (EpicWebView)rootView.findViewById(InBasketIds.message_body_web_view);
		// Note links inside the body open reports through this client, which needs the patient set
		// in onPatientCallMessageLoaded.
		NoteLinkWebViewClient web=new NoteLinkWebViewClient(getActivity(),false,getPatient(),getEpicContext());
		webView.setWebViewClient(web);
		final String browserUrl="file:///android_asset/";
		String html = getResponse().getMessageItem().getHTML();
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>");
		sb.append("<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0;\"/>");
		sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"iPhoneReport.css\" />");
		sb.append("<html><head>");
		sb.append("<script type=\"text/javascript\" src=\"iPhoneAnim.js\" ></script> ");
		sb.append("</head><body style=\"background-color:#ffffff;\"");
		// The body's onload calls onPatientCallMessageBodyLoaded, which is expected to come from
		// the script loaded in the head.
		sb.append(" onload=\"onPatientCallMessageBodyLoaded()\"");
		sb.append(">");
		// The HTML is inserted as is. replaceImagesWithWarning runs before loadContentIfVisible,
		// so by the time this runs the img tags have already been replaced.
		sb.append(html);
		sb.append("</body></html>");
		
		webView.loadDataWithBaseURL(browserUrl, sb.toString(), "text/html", "utf-8", null);
		webView.requestFocus(View.FOCUS_DOWN);
	}
	
	
	/**
	 * Shows the quick note button only when the command list has QuickNote; otherwise the button
	 * is removed with GONE.
	 */
	private void setupQuickNoteButton()
	{
		View quickNote=rootView.findViewById(InBasketIds.quick_note_button);
		ImageView quickNoteImageView=(ImageView)rootView.findViewById(InBasketIds.quick_note_icon);
		if(hasCommand(EpicCommand.QuickNote))
		{
			Drawable noteDrawable=getResources().getDrawable(DrawableRes.quick_note);
	    	// wrap and mutate give this view its own drawable, so the tint does not spread to
	    	// other users of the same resource.
	    	noteDrawable=DrawableCompat.wrap(noteDrawable).mutate();
	    	DrawableCompat.setTint(noteDrawable,getResources().getColor(InBasketColors.primary_text));
	    	quickNoteImageView.setImageDrawable(noteDrawable);
			quickNote.setOnClickListener(new View.OnClickListener()
			{
			
				@Override
				public void onClick(View v)
				{					
					// The command is looked up at click time, from the list as it stands then.
					onCommandRequested(findCommand(EpicCommand.QuickNote));
				}
				});
		}
		else
		{
			quickNote.setVisibility(View.GONE);
		}
	}
	
	private void setupReportButton()
	{
		final View additionalReportButton=rootView.findViewById(InBasketIds.additional_report_button);
		
		// The title text is replaced only when a non-empty title is sent; otherwise the layout's
		// default title stays.
		if(getResponse().getMessageItem().getShowReportButton())
		{
			additionalReportButton.setVisibility(View.VISIBLE);
			if(!TextHelper.isEmptyText(getResponse().getMessageItem().getAdditionalReportTitle()))
				((TextView)rootView.findViewById(InBasketIds.additional_report_title)).setText(getResponse().getMessageItem().getAdditionalReportTitle());
			
			additionalReportButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Builds the report request from the patient id, the encounter, an empty third
					// argument and a fixed report id string.
					GetReportHTMLIdentifier identifier=GetReportHTMLIdentifier.forSpecificReportRequest(getPatientData().getPatientID(), getEncounterDAT(), "", getEpicSettings(), "78508",ReportType.InBasket);
					CharSequence bannerText=new PatientBannerFormatter(getHaikuActivity()).format(PatientBannerFormatter.Format.DEFAULT_PATIENT_FORMAT,getPatient(),true,false);
			    	startActivity(HaikuServerReportActivity.createIntent(getActivity(),identifier,InbasketResourceIds.additional_report_screen_title,bannerText));					
				}
			});
		}
		else
			additionalReportButton.setVisibility(View.GONE);

	}

	
	/**
	 * Replaces every img tag, matched from <img to the next >, with a bold red warning built from
	 * two string resources, whose message includes the app's display name. For example, <p><img
	 * src='a.png'> ok</p> becomes <p><br><b ...>header message</b><br> ok</p>. The result is
	 * written back into the message item, so every later getHTML call returns the warning version.
	 */
	private void replaceImagesWithWarning()
	{
		String HTML=getResponse().getMessageItem().getHTML();
		
		String badImageHeader=getString(InbasketResourceIds.image_removed_header);
		String badImageMessage=getString(InbasketResourceIds.image_removed_message,AppEnvironment.getInstance().getDisplayName());
		
		String replacement="<br><b style='color:red; font-size:12pt!important;'><center>"+badImageHeader+"</center>"+badImageMessage+"</b><br>";
				
		HTML=HTML.replaceAll("<img[^>]*>", replacement);
		getResponse().getMessageItem().setHTML(HTML);
	}
	
	// Reply, ReplyToAll and Forward always qualify; QuickNote, SignEncounter and DialPatient only on servers older than 8.3.
	private boolean usesLegacyCommandFlow(IBCommand command)
	{
		// && binds tighter than ||, so the version check applies only to the three access
		// commands. For example, on an 8.3 server Reply still returns true while QuickNote returns
		// false.
		return !getEpicConnection().getServerInfo().versionIsAtLeast("8.3")&&(command.getEpicCommand()==EpicCommand.QuickNote||command.getEpicCommand()==EpicCommand.SignEncounter||command.getEpicCommand()==EpicCommand.DialPatient)||command.getEpicCommand()==EpicCommand.Reply||command.getEpicCommand()==EpicCommand.ReplyToAll||command.getEpicCommand()==EpicCommand.Forward;
	}
	

	
	/**
	 * Receives the result of the command sent by loadMessageDetails; the annotation names the same
	 * service string.
	 */
	@ServiceName(name="Epic.Mobile.InBasket.LoadPatientCallMessage")
	private void onPatientCallMessageLoaded(Command<LoadPatientCallMessage.Request, LoadPatientCallMessage.Response> command)
	{
		// A transport error stops here, before any response is stored.
		if(command.getError()!=null)
		{
			showError(command.getError());
			return;
		}
		
		setResponse(command.getResponse());
		// A message-level error with text shows a long toast and goes back to the list. An error
		// object with empty text is ignored and loading goes on.
		if(getResponse().getMessageItem().getError()!=null&&!TextUtils.isEmpty(getResponse().getMessageItem().getError().getMessage()))
		{
			Toast.makeText(getContext(),getResponse().getMessageItem().getError().getMessage(),Toast.LENGTH_LONG).show();
			returnToList();
			return;
		}
		
	
		// ViewReport and MarkUnread are added first, then any server commands, and the combined
		// array replaces the response's commands. After this, the command list always holds at
		// least these two.
		ArrayList<IBCommand> commands=new ArrayList<IBCommand>();
		EpicCommand viewReport=EpicCommand.ViewReport;
		commands.add(new IBCommand(viewReport.getID(), "", viewReport.getID(), false,new int[]{}));
		EpicCommand markUnread=EpicCommand.MarkUnread;
		commands.add(new IBCommand(markUnread.getID(), "", markUnread.getID(), false,null));
		if(getResponse().getCommands()!=null)
			commands.addAll(getResponse().getCommands());
		getResponse().setCommands(commands.toArray(new IBCommand[commands.size()]));
		
		replaceImagesWithWarning();
		
		IBPatient pt=getResponse().getMessageItem().getPatient();
		// Builds the Patient from the response's IBPatient, which is assumed to be present here.
		initPatient(new Patient(pt.getAge(), pt.getPatientID(), pt.getEncounter(), pt.getPatientName(), pt.getPatientLegalName(), pt.getSex(), pt.getSexCat(), pt.getGenderTitle(), pt.getGenderAbbv(), pt.getIsDeceased()));
		
		// Content loads only after initPatient, because the body's note link client and the report
		// button read the patient.
		loadContentIfVisible();
	    onMessageLoaded();  
	}

	@Override
	public IBPatient getPatientData()
	{
		return getResponse().getMessageItem().getPatient();
	}

	@Override
	public int getLayoutId() {
		return InBasketLayouts.patient_call_message_fragment;
	}

	@Override
	public String getStatusText()
	{
		return getPatientData().getMTZWarning();
	}

	@Override
	protected String getMessageTypeId()
	{
		return getResponse().getMessageItem().getTypeString();
	}

	/**
	 * Reply is hidden when QuickNote exists, and ReplyToAll when QuickNote or Reply exists. For
	 * example, with Reply and ReplyToAll but no QuickNote, only ReplyToAll goes into the set.
	 */
	@Override
	protected Set<EpicCommand> getNoneCommands()
	{
		Set<EpicCommand> noneSet=EnumSet.noneOf(EpicCommand.class);
		for(IBCommand commandObject:getCommands())
		{
			if(commandObject.getEpicCommand()==EpicCommand.Reply&&hasCommand(EpicCommand.QuickNote))
			{
				noneSet.add(commandObject.getEpicCommand());
			}
			if(commandObject.getEpicCommand()==EpicCommand.ReplyToAll&&(hasCommand(EpicCommand.QuickNote)||hasCommand(EpicCommand.Reply)))
			{
				noneSet.add(commandObject.getEpicCommand());
			}
		}
		
		return noneSet;
	}	
	
	@Override
	public String getActionId()
	{
		return getResponse().getMessageItem().getPatientHIMWarningHTML();
	}




	@Override
	protected Bundle createCommandArguments(IBCommand command)
	{
		// Checks run in a fixed order: new executor, then legacy flow, then the base class. It
		// must match getExecutorClass so each executor gets the arguments it expects.
		if (this.usesNewCommandExecutor(command)) {
			return super.createCommandArguments(command);
		}
		if (this.usesLegacyCommandFlow(command)) {
			// Legacy arguments bundle the type id and definition, message id, membership, status,
			// command, patient, loading mode and the number to call back that PatientCallCommandHandler reads.
			Bundle args = MessageCommandExecutor.createArguments(this.getMessageTypeId(), this.getMessageTypeSettings().getMessageTypeDef(), this.getMessageId(), this.getMembership(), this.getRecipientStatus(), command, this.getPatientData(), this.getLoadingMode());
			CallInformation callInformation = getResponse().getMessageItem().getCallInformation();
			args.putString(MessageCommandExecutor.ARG_PHONE_NUMBER, callInformation != null ? callInformation.getPhoneNumber() : null);
			return args;
		}
		return super.createCommandArguments(command);
	}

	@Override
	protected MessageSummary.Priority getIconState()
	{
		
		return getResponse().getMessageItem().getPriority();
	}

	@Override
	protected int getRecipientStatus()
	{
		return getResponse().getMessageItem().getRecipientStatus();
	}

	@Override
	public MessageSummary.Responsibility getLoadingMode()
	{
		
		return getResponse().getMessageItem().getResponsibility();
	}
	

	@Override
	protected List<IBCommand> getCommands()
	{
		
		// A read-only view over the response's commands, so callers cannot add or remove commands
		// through it.
		return Collections.unmodifiableList(getResponse().getCommands());
	}

	@Override
	protected String getEncounterDAT()
	{
		
		// The same encounter value that is passed to the Patient in onPatientCallMessageLoaded.
		return getResponse().getMessageItem().getPatient().getEncounter();
	}

	@Override
	protected boolean isToolbarHidden()
	{
		
		// The toolbar is hidden when the stored status int equals Done's ordinal, so this relies
		// on the server's numbering matching the enum order.
		return MessageSummary.RecipientStatus.Done.ordinal()==getResponse().getMessageItem().getRecipientStatus();
	}

	@Override
	protected Class<? extends CommandExecutor> getExecutorClass(IBCommand command)
	{
		// The same order as createCommandArguments. Legacy commands go to
		// PatientCallCommandHandler, and anything that uses neither the new executor nor the
		// legacy flow goes to LegacyCommandExecutor.
		if (this.usesNewCommandExecutor(command)) {
			return super.getExecutorClass(command);
		}
		if (this.usesLegacyCommandFlow(command)) {
			return PatientCallCommandHandler.class;
		}
		return LegacyCommandExecutor.class;
	}

	@Override
	public MessageTypeSettings getMessageTypeSettings()
	{
		
		return messageProvider.getMessageTypeSettings();
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);

		// The settings holder is found through ActivityServiceLocator on attach, so
		// getMessageTypeSettings works only while the fragment is attached.
		messageProvider = ActivityServiceLocator.getService(this, MessageSettingsHolder.class, false);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		this.messageProvider = null;
	}

	@Override
	protected void loadMessageDetails()
	{

	   	LoadPatientCallMessage.Request messageRequest=new LoadPatientCallMessage.Request(getMessageId(), getMembership());
		Command<LoadPatientCallMessage.Request, LoadPatientCallMessage.Response> command=getEpicConnection().createCommand("Epic.Mobile.InBasket.LoadPatientCallMessage", messageRequest, LoadPatientCallMessage.Response.class);
		// The tracker records the method name, namespace and minimum server version 8.2 for this
		// command before it starts.
		ServiceRequestTracker tracker=ServiceRequestTracker.processingPendingAdmins(command);
		tracker.setMethodName("LoadPatientCallMessage");
		tracker.setNamespace("urn:epic-com:EpicOnHand.2014.Services.InBasket");
		tracker.setMinimumVersion("8.2");
		// The result comes back to this fragment, and the ServiceName annotation ties it to
		// onPatientCallMessageLoaded.
		command.beginExecuteWithEvents(this);		
	}

	@Override
	protected void initViews()
	{

		// The body and header both read getResponse(), so this must run only after the response is
		// stored.
		loadHtmlBody();
		bindHeader();
		super.initViews();
	}

	@Override
	protected String getHeaderText()
	{
		
		return null;
	}

	@Override
	protected boolean shouldRefreshCommands()
	{
		
		return false;
	}

}
