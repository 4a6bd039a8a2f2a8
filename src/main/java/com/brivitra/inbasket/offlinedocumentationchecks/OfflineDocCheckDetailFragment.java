/*
 * Shows one offline documentation check message once the base details fragment reports that its
 * details are ready. It embeds an OfflineDocCheckWebFragment that fetches this patient's report,
 * then fills the header, call information, action-due text, plain and formatted bodies, and
 * additional HTML details. It finally binds from, to and cc. Every populate step reads the same
 * getMessageDetails() object, so all of them depend on onMessageDetailsReady having been reached.
 * Commands are shown through the base class, and getNoneCommands removes ReplyToAll when Reply is
 * present.
 */
package com.brivitra.inbasket.offlinedocumentationchecks;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseWebFragment;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.inbasket.DimenRes;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.InBasketColors;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.MessageDetailsFragment;
import com.brivitra.inbasket.model.CallInformation;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.MessageBuilder;

import java.util.EnumSet;
import java.util.Set;

public class OfflineDocCheckDetailFragment extends MessageDetailsFragment {

   private static String wrapReportHtml(final String html) {
      final StringBuilder builder = new StringBuilder();

      builder.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">").append(
            "<HTML xmlns=\"http://www.w3.ord/1999/xhtml\">").append("<HEAD>").append(
            "<meta name=\"format-detection\" content=\"telephone=no\" />").append(
            "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0;\" />").append(
            "<link rel=\"stylesheet\" type=\"text/css\" href=\"bpaReport.css\" />").append(
            "<script type=\"text/javascript\" src=\"iPhoneAnim.js\" ></script>").append(
            " </HEAD><BODY ORIENT=\"portrait\" \">").append(html).append("</BODY></HTML>");

      return builder.toString();
   }

   /**
    * Null or empty HTML returns at once and leaves the view's visibility and content as they were,
    * so a view hidden in the layout stays hidden.
    */
   private void loadHtml(final String html, final WebView view) {
      if(TextUtils.isEmpty(html)) {
         return;
      }

      // in case the view was hidden previously
      view.setVisibility(View.VISIBLE);

      // set the background color of the web view
      view.setBackgroundColor(ContextCompat.getColor(getContext(), InBasketColors.webViewBackground));

      // The asset base URL lets the relative links in wrapped pages load bundled files; the last
      // argument is only the history URL.
      view.loadDataWithBaseURL("file:///android_asset/",
                               html,
                               "text/html",
                               "utf-8",
                               "about:haiku_base_report_placeholder");
   }

   /**
    * Builds a new CallInformation from the three call fields of the loaded details instead of
    * passing the details' own object to bindCallInformation.
    */
   private CallInformation buildCallInformation() {
      final CallInformation callInformation = new CallInformation();
      callInformation.setShouldCallMe(getMessageDetails().getCallInformation().getShouldCallMe());
      callInformation.setPhoneErrorMessage(getMessageDetails().getCallInformation().getPhoneErrorMessage());
      callInformation.setPhoneNumber(getMessageDetails().getCallInformation().getPhoneNumber());

      return callInformation;
   }

   /**
    * Both header views are optional in the layout and are skipped when absent. getActionDue() must
    * be non-null, because its description is read unconditionally.
    */
   private void populateHeader() {
      final TextView timeView = (TextView)rootView.findViewById(InBasketIds.sentTime);
      final TextView subjectView = (TextView)rootView.findViewById(InBasketIds.subject);

      final float scaler = getResources().getDisplayMetrics().scaledDensity;
      // getDimension returns pixels while setTextSize(float) takes scaled pixels, so dividing by
      // scaledDensity converts them; for example 30 px at density 1.5 gives 20 sp.
      final float titleSize = getResources().getDimension(DimenRes.titleTextSize) / scaler;

      if(subjectView != null) {
         subjectView.setTextSize(titleSize);
         subjectView.setText(getMessageDetails().getSubject());
      }
      if(timeView != null) {
         timeView.setText(getMessageDetails().getDisplaySentTime());
      }

      bindCallInformation(buildCallInformation());

      setSecondaryText(getMessageDetails().getActionDue().getActionDescription());

      populateMessageBody();
      loadAdditionalDetails();
   }

   /**
    * The bpaHTML entry is read only when the additional-details map is non-null and non-empty.
    * Otherwise html stays null and loadHtml leaves the details view untouched.
    */
   private void loadAdditionalDetails() {
      final WebView detailsView = (WebView)rootView.findViewById(InBasketIds.additionalDetails);
      String html = null;

      if(getMessageDetails().getAdditionalMessageDetails() != null
            && getMessageDetails().getAdditionalMessageDetails().size() > 0) {
         html = getMessageDetails().getAdditionalMessageDetails().get("bpaHTML");
         html = html == null ? null : wrapReportHtml(html);
      }

      loadHtml(html, detailsView);
   }

   private void populateMessageBody() {
      final TextView messageBodyView = (TextView)rootView.findViewById(InBasketIds.messageBody);
      // turn html line breaks into plain text line breaks
      if(TextUtils.isEmpty(getMessageDetails().getMessageBody())) {
         // The view is only ever hidden here, never made visible again by this method.
         messageBodyView.setVisibility(View.GONE);
      } else {
         // Only the exact lowercase "<br>" is replaced: "a<br>b" becomes two lines, while "<BR>"
         // or "<br/>" stays as text.
         messageBodyView.setText(getMessageDetails().getMessageBody().replace("<br>", "\n"));
      }

      final WebView messageBodyContainer = (WebView)rootView.findViewById(InBasketIds.formattedMessageBody);
      String html = null;

      // Formatted body chunks are concatenated in list order with no separator; a null list means
      // nothing is loaded into the formatted view.
      if(getMessageDetails().getFormattedMessageBody() != null) {
         final StringBuilder builder = new StringBuilder();

         for(final String htmlChunk : getMessageDetails().getFormattedMessageBody()) {
            builder.append(htmlChunk);
         }

         html = builder.toString();
      }

      loadHtml(html, messageBodyContainer);
   }

   @Override
   protected void onMessageDetailsReady() {
      // Without a patient ID, neither the report nor the header and from/to/cc details are
      // populated.
      if(getPatient() == null || getPatient().getID() == null) {
         return;
      }

      // request the offline documentation checks report for this patient and message
      final GetReportHTMLIdentifier reportIdentifier = GetReportHTMLIdentifier.forReportTypeRequest(
            getPatientData().getPatientID(),
            "",
            getMessageId(),
            getEpicSettings(),
            ReportType.OfflineDocumentationChecks);

      final BaseWebFragment report = new OfflineDocCheckWebFragment();
      final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      // The web fragment receives the report identifier through its arguments, and these are set
      // before the fragment is handed to the transaction.
      report.setArguments(BaseWebFragment.createArguments(reportIdentifier));

      transaction.replace(InBasketIds.reportContainer, report, OfflineDocCheckWebFragment.class.getName());
      transaction.commit();

      populateHeader();

      // set up header details
      final MessageBuilder messageBuilder = new MessageBuilder();
      messageBuilder.setSenderName(getMessageDetails().getSenderName());
      messageBuilder.setToDescription(getMessageDetails().getToDescription());
      messageBuilder.setCcDescription(getMessageDetails().getCCDescription());

      bindDetailsToRoot(messageBuilder.build());
   }

   @Override
   public void onAction() {
   }

   @Override
   protected Set<EpicCommand> getNoneCommands() {
      // The result holds at most one value, ReplyToAll, and only when the command list contains it
      // and Reply is also available; EnumSet collapses any repeated ReplyToAll entries.
      final Set<EpicCommand> shim = EnumSet.noneOf(EpicCommand.class);

      for(final IBCommand command : getCommands()) {
         // hide reply to all if reply exists
         if(command.getEpicCommand() == EpicCommand.ReplyToAll && hasCommand(EpicCommand.Reply)) {
            shim.add(command.getEpicCommand());
         }
      }

      return shim;
   }
}
