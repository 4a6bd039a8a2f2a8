/*
 * Displays a results message: header fields, an optional BPA HTML panel, a child
 * ResultsReportFragment for the current order and, on servers older than 8.4, navigation bars that
 * step currentOrderIndex through the message's orders. The two fields viewedOrderIds and
 * currentOrderIndex are shared state. onAction adds order IDs to the set, and
 * allowsCommandExecution reads the set before Done or ReviewResults may run. getCommands filters
 * the base class's commands and wraps some with parameter objects, while createCommandArguments
 * and getExecutorClass send some commands to dedicated executors. Both fields are saved in
 * onSaveInstanceState, restored in onCreate and reset by reloadMessage; initViews needs a non-null
 * message and builds the report before binding the header.
 */
package com.brivitra.inbasket.results;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.ItemActionListener;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.InBasketColors;
import com.brivitra.inbasket.DimenRes;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.InBasketHolder;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.LegacyMessageFragment;
import com.brivitra.inbasket.MessagePagerFragment;
import com.brivitra.inbasket.ibcommand.composeactions.ComposeMessageExecutor;
import com.brivitra.inbasket.ibcommand.composeactions.ComposeMessageParameters;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.MessageBuilder;
import com.brivitra.inbasket.results.resultnote.ResultNoteExecutor;
import com.brivitra.inbasket.results.resultnote.model.ResultNoteParameters;
import com.brivitra.inbasket.results.resultsrelease.ResultsReleaseExecutor;
import com.brivitra.inbasket.results.resultsrelease.ResultsReleaseParameters;
import com.brivitra.inbasket.executor.CommandBundleFactory;
import com.brivitra.inbasket.executor.CommandExecutor;
import com.brivitra.inbasket.MessageIcons;
import com.brivitra.util.AccessLevel;

import shared.haiku.core.clinicalreview.summary.PrefListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The {@link ResultsSummaryFragment} is a fragment used to display a
 * {@link ResultsMessage}.
 */
public class ResultsSummaryFragment extends LegacyMessageFragment<ResultsMessageSummaryImpl, ResultsMessage> implements ItemActionListener, MessagePagerFragment.PageVisibilityListener, ResultsReportFragment.OrderSelectListener {

    /**
     * Order IDs the user counts as having viewed; being a set, repeated visits add nothing. It is
     * saved under "ResultViewed" and set to null in onDestroy, so any use after that point would
     * throw.
     */
    private HashSet<String> viewedOrderIds = new HashSet<>();
    /**
     * Zero-based index into the message's orders, read by the report request, the position labels,
     * the table buttons and the navigation listeners; index 0 of 3 results is shown to the user as
     * position 1.
     */
    private int currentOrderIndex = 0;

    /**
     * Callers check that the message has at least one result before calling, so getOrderID
     * receives a valid index.
     */
    private void markCurrentOrderViewed()
    {
        viewedOrderIds.add(getMessage().getOrderID(currentOrderIndex));
    }

    /**
     * Formats the passed HTML string as a valid HTML document to be
     * interpreted by an Android {@link WebView}.
     * @param bpaHTML The HTML string to format.
     * @return The string passed as {@code bpaHTML} formatted as a valid
     * HTML document to be interpreted by an Android {@link WebView}.
     */
    private static String buildReportHtml(String bpaHTML) {
        StringBuilder sb = new StringBuilder();
        // A certain HTML 4.01 DOCTYPE that is valid
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" ");
        sb.append("\"http://www.w3.org/TR/html4/loose.dtd\">");

        sb.append("<HTML ");
        sb.append("xmlns=\"http://www.w3.ord/1999/xhtml\">");
        sb.append("<HEAD>");
        sb.append("<meta name=\"format-detection\" content=\"telephone=no\" />");
        sb.append("<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0;\" />");
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"bpaReport.css\" />");
        sb.append("<script type=\"text/javascript\" src=\"iPhoneAnim.js\" ></script> ");
        sb.append("</HEAD>");
        sb.append("<BODY ORIENT=\"portrait\" \">");
        // The message's BPA markup is placed into the body exactly as received, without escaping.
        sb.append(bpaHTML);
        sb.append("</BODY>");
        sb.append("</HTML>");
        return sb.toString();
    }

    private boolean allowsCommandExecution() {
        // 1 only when a message list exists and its responsibility is enabled; otherwise 0, so
        // that clause of the return cannot block.
        int hasResponsibility = (getMessageList() != null) && getMessageList().getSettings().getResponsibilityEnabled() ? 1 : 0;
        // there are no orders to review, or the user has responsibility but cannot review,
        // or every order has been viewed
        return getMessage() != null && getMessage().getNumOfResults() < 1 || hasResponsibility != 0 && !canReviewResults() || areAllOrdersViewed();
    }

    /**
     * Checks indices 0 to getNumOfResults()-1 against the set; with zero results the loop never
     * runs, so the answer is true.
     */
    private boolean areAllOrdersViewed() {
        for (int i = 0; i < getMessage().getNumOfResults(); i++) {
            String orderId = getMessage().getOrderID(i);
            if (viewedOrderIds.contains(orderId) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats result_position_format with a one-based position and the total, e.g.
     * currentOrderIndex 1 with 3 results passes 2 and 3; gives an empty string when there is no
     * message or no results.
     */
    private String getResultCountLabel() {
        if (getMessage() != null) {
            int num = getMessage().getNumOfResults();
            if (num > 0) {
                return String.format(getHostActivity().getString(InbasketResourceIds.result_position_format), currentOrderIndex + 1, num);
            }
        }
        return "";
    }

    private boolean canReleaseResults() {
        // Release needs ResultsRelease access at Enabled, the message's isPatMyChartActive flag
        // and the ReleaseResults command all at once.
        return getEpicSettings().getAccessibility(HaikuSecurityPoint.ResultsRelease) == AccessLevel.Enabled && getMessage() != null && getMessage().isPatMyChartActive() && hasCommand(EpicCommand.ReleaseResults);
    }

    private void showReportFragment() {
        // Without a patient ID no report can be requested, so the container keeps whatever
        // fragment it already had.
        if (getMessage().getPatient() != null && getMessage().getPatient().getID() != null) {
            GetReportHTMLIdentifier report;
            // On 8.4 or later the IBResultsReport is keyed by the message ID; older servers get a
            // Result report keyed by the current order's ID, which is why navigation reloads the
            // report there.
            if (getEpicConnection().getServerInfo().versionIsAtLeast("8.4")) {
                report = GetReportHTMLIdentifier.forReportTypeRequest(getMessage().getPatient().getID(),
                        getMessage().getOrderDAT(currentOrderIndex),
                        getMessageId(), getEpicSettings(), ReportType.IBResultsReport);
            } else {
                report = GetReportHTMLIdentifier.forReportTypeRequest(getMessage().getPatient().getID(),
                        getMessage().getOrderDAT(currentOrderIndex),
                        getMessage().getOrderID(currentOrderIndex), getEpicSettings(), ReportType.Result);
            }
            Fragment webFragment = new ResultsReportFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The full order ID array goes along with the report identifier; ResultsReportFragment
            // reads it back under "OrderIDs".
            webFragment.setArguments(ResultsReportFragment.createArguments(report, getMessage().getOrderIDArray()));
            // The fragment is tagged with the ResultsReportFragment class name and placed in
            // report_fragment_container.
            transaction.replace(InBasketIds.report_fragment_container, webFragment, ResultsReportFragment.class.getName());
            transaction.commit();
        }
    }

    /**
     * Called from initViews once a message exists; it fills the labels and the details, then the
     * counts, the navigation and the BPA panel.
     */
    private void bindHeader() {
        TextView timeLabel = (TextView) rootView.findViewById(InBasketIds.message_time);
        TextView encounterLabel = (TextView) rootView.findViewById(InBasketIds.encounter_label);
        TextView orderLabel = (TextView) rootView.findViewById(InBasketIds.order_name);

        // apply the dimension as an unscaled text size
        float scaleDensity = getResources().getDisplayMetrics().scaledDensity;
        // getDimension returns pixels while setTextSize takes sp, so dividing by scaledDensity
        // stops the size from being scaled twice; e.g. 36 px at a scaled density of 2.0 gives 18
        // sp.
        orderLabel.setTextSize(getResources().getDimension(DimenRes.order_name_text_size) / scaleDensity);

        timeLabel.setText(getMessage().getTime());
        // The encounter label is never shown in this fragment.
        encounterLabel.setVisibility(View.GONE);
        orderLabel.setText(getMessage().getOrderName());

        MessageBuilder builder = new MessageBuilder();
        builder.setSenderName(getMessage().getSenderName());
        builder.setToDescription(getMessage().getToDescription());
        builder.setCcDescription(getMessage().getCcDescription());

        // The subject part
        builder.setSubject(!getMessage().isHasNoMsgSubject() ? getMessage().getResultSubject() : null);

        // The body part
        builder.setBody(getMessage().getBody() != null ? getMessage().getBody().replace("<br>", "\n") : null);

        bindDetailsToRoot(builder.build());

        bindResultCounts();

        updateNavigationVisibility();

        bindBpaReport();
    }

    private void bindBpaReport() {
        // The panel is shown only when the BPA HTML is non-empty; getBpaHTML must not return null,
        // since length() is called on it.
        WebView webView = (WebView) rootView.findViewById(InBasketIds.bpa_web_view);
        int visibility;

        // Display the report
        if (getMessage().getBpaHTML().length() > 0) {
            visibility = View.VISIBLE;

            webView.setBackgroundColor(ContextCompat.getColor(getContext(),
                    InBasketColors.bpa_background));
            String raw = buildReportHtml(getMessage().getBpaHTML());
            // The base URL lets the relative stylesheet and script links load from the app's
            // assets.
            webView.loadDataWithBaseURL("file:///android_asset/", raw, "text/html",
                    "utf-8", "about:haiku_base_report_placeholder");
        } else {
            visibility = View.GONE;
        }
        webView.setVisibility(visibility);
    }

    @SuppressLint("SetTextI18n")
    private void bindResultCounts() {
        TextView newOrderCount = (TextView) rootView.findViewById(InBasketIds.new_order_count);
        // The badge background shows whether resulting is done or still pending.
        if (getMessage().isResultingDone()) {
            newOrderCount.setBackgroundResource(DrawableRes.resulting_done_badge);
        } else {
            newOrderCount.setBackgroundResource(DrawableRes.resulting_pending_badge);
        }

        // The new order count is shown as plain digits; the resulted label takes the message's
        // preformatted x-of-y text.
        newOrderCount.setText(Integer.toString(getMessage().getNewOrderCount()));
        ((TextView) rootView.findViewById(InBasketIds.resulted_count))
                .setText(getMessage().getxOfyResulted());
    }

    /**
     * Sets the visibility of the navigation view in the case that there are
     * more than one orders in the {@link ResultsMessage}.
     */
    private void updateNavigationVisibility() {
        // On 8.4 or later the method returns without touching either bar, leaving them as
        // inflated; there the report is requested once by message ID.
        if (getEpicConnection().getServerInfo().versionIsAtLeast("8.4")) {
            return;
        }

        // Deal with the top/bottom navigation tabs
        View topLayout = rootView.findViewById(InBasketIds.top_navigation_layout);
        View bottomLayout = rootView.findViewById(InBasketIds.bottom_navigation_layout);
        // Both bars appear only when there are at least two results; with zero or one result there
        // is nothing to step through.
        if (getMessage().getNumOfResults() > 1) {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            updateNavigationButtons();
        } else {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void setLayoutVisible(boolean visible)
    {
        // markViewedIfVisible only ever passes true, showing lower_layout once the page is the one
        // in view.
        View lowerLayout = rootView.findViewById(InBasketIds.lower_layout);
        if (visible) {
            lowerLayout.setVisibility(View.VISIBLE);
        } else {
            lowerLayout.setVisibility(View.GONE);
        }
    }

    private void updateResultLabels() {
        String text = getResultCountLabel();
        ((TextView) rootView.findViewById(InBasketIds.top_result_label)).setText(text);
        ((TextView) rootView.findViewById(InBasketIds.bottom_result_label)).setText(text);
    }

    private void setTableButtonsVisible(boolean visible) {
        Button leftButton = (Button) rootView.findViewById(InBasketIds.top_table_button);
        Button rightButton = (Button) rootView.findViewById(InBasketIds.bottom_table_button);

        if (visible) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            // One shared listener serves both table buttons; it reads currentOrderIndex when
            // clicked, so it follows later navigation.
            OrderClickListener orderClickListener = new OrderClickListener();
            leftButton.setOnClickListener(orderClickListener);
            rightButton.setOnClickListener(orderClickListener);
        } else {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the enabled state, tint and listener of the four arrow buttons from
     * currentOrderIndex; the previous side is enabled unless isFirstResult is true, the next side
     * unless isLastResult is true.
     */
    private void updateNavigationButtons()
    {
        // Deal with the top/bottom navigation tabs
        // Top buttons
        ImageButton topNextButton = (ImageButton) rootView.findViewById(InBasketIds.top_previous_button);
        ImageButton topBackButton = (ImageButton) rootView.findViewById(InBasketIds.top_next_button);
        // Bottom buttons
        ImageButton bottomBackButton = (ImageButton) rootView.findViewById(InBasketIds.bottom_previous_button);
        ImageButton bottomNextButton = (ImageButton) rootView.findViewById(InBasketIds.bottom_next_button);

        int currentIndex = currentOrderIndex;
        updateResultLabels();

        // Each listener stays null on a disabled side, so setOnClickListener below clears any
        // handler set on an earlier pass.
        View.OnClickListener nextClickListener = null;
        View.OnClickListener prevClickListener = null;

        if (getMessage().isFirstResult(currentIndex) == false) {
            topNextButton.setEnabled(true);
            topNextButton.setColorFilter(ContextCompat.getColor(getContext(), InBasketColors.navigation_enabled));
            bottomBackButton.setEnabled(true);
            bottomBackButton.setColorFilter(ContextCompat.getColor(getContext(), InBasketColors.navigation_enabled));

            prevClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps back one order, then rebuilds the buttons and labels and loads the
                    // report, both of which read the index just changed.
                    currentOrderIndex--;
                    updateNavigationButtons();
                    showReportFragment();
                }
            };
        } else {
            topNextButton.setEnabled(false);
            topNextButton.setColorFilter(ContextCompat.getColor(getContext(), InBasketColors.navigation_disabled));
            bottomBackButton.setEnabled(false);
            bottomBackButton.setColorFilter(ContextCompat.getColor(getContext(), InBasketColors.navigation_disabled));
        }

        if (getMessage().isLastResult(currentIndex) == false) {
            topBackButton.setEnabled(true);
            topBackButton.setColorFilter(ContextCompat.getColor(getContext(), InBasketColors.navigation_enabled));
            bottomNextButton.setEnabled(true);
            bottomNextButton.setColorFilter(ContextCompat.getColor(getContext(), InBasketColors.navigation_enabled));

            nextClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps forward one order; e.g. from index 0 of 3 this gives 1, and the label
                    // shows position 2 of 3.
                    currentOrderIndex++;
                    updateNavigationButtons();
                    showReportFragment();
                }
            };
        } else {
            topBackButton.setEnabled(false);
            topBackButton.setColorFilter(ContextCompat.getColor(getContext(), InBasketColors.navigation_disabled));
            bottomNextButton.setEnabled(false);
            bottomNextButton.setColorFilter(ContextCompat.getColor(getContext(), InBasketColors.navigation_disabled));
        }

        // The views found as top_previous_button and bottom_previous_button both get the step-back
        // listener.
        topNextButton.setOnClickListener(prevClickListener);
        bottomBackButton.setOnClickListener(prevClickListener);

        // The views found as top_next_button and bottom_next_button both get the step-forward
        // listener.
        topBackButton.setOnClickListener(nextClickListener);
        bottomNextButton.setOnClickListener(nextClickListener);
    }

    @Override
    protected void setupToolbar()
    {
        // When the toolbar is shown, this fragment receives its callbacks and supplies the visible
        // and overflow command lists.
        if (isToolbarHidden())
        {
            getToolbar().hide();
        }
        else
        {
            getToolbar().setToolbarListener(this);
            getToolbar().setup(getVisibleCommands(), getNoneCommands());
        }
    }

    @Override
    public void reloadMessage() {
        // Resetting before the base reload makes the reloaded message start at its first order
        // with nothing viewed.
        currentOrderIndex = 0;
        viewedOrderIds.clear();

        super.reloadMessage();
    }

    @Override
    protected Bundle createCommandArguments(IBCommand command)
    {
        EpicCommand epicCommand = command.getEpicCommand();
        // ReleaseResults, ResultNote and SendNewMessage use a CommandBundleFactory bundle of
        // message ID, membership, type, patient data and extra parameters, but only when the
        // command uses the legacy executor on this server; all other cases get the base class's
        // arguments.
        if (epicCommand == EpicCommand.ReleaseResults && epicCommand.usesLegacyCommandExecutor(getEpicConnection().getServerInfo()))
        {
            return CommandBundleFactory.createBundle(command, getMessageId(), getMembership(),
                    getMessageTypeId(), getPatientData(), getExtraParams(),
                    shouldRefreshCommands());
        }
        if (command.getEpicCommand() == EpicCommand.ResultNote && epicCommand.usesLegacyCommandExecutor(getEpicConnection().getServerInfo()))
        {
            return CommandBundleFactory.createBundle(command, getMessageId(), getMembership(),
                    getMessageTypeId(), getPatientData(), getExtraParams(),
                    shouldRefreshCommands());
        }
        if (command.getEpicCommand() == EpicCommand.SendNewMessage && epicCommand.usesLegacyCommandExecutor(getEpicConnection().getServerInfo()))
        {
            return CommandBundleFactory.createBundle(command, getMessageId(), getMembership(),
                    getMessageTypeId(), getPatientData(), getExtraParams(),
                    shouldRefreshCommands());
        }
        return super.createCommandArguments(command);
    }

    @Override
    protected Class<? extends CommandExecutor> getExecutorClass(IBCommand command)
    {
        // ReleaseResults and ResultNote get their own executors only on legacy servers, while
        // SendNewMessage and PtReminder (both carry ComposeMessageParameters for the composer)
        // always get ComposeMessageExecutor, whatever the server.
        if (command.getEpicCommand() == EpicCommand.ReleaseResults && EpicCommand.ReleaseResults.usesLegacyCommandExecutor(getEpicConnection().getServerInfo()))
        {
            return ResultsReleaseExecutor.class;
        }
        else if (command.getEpicCommand() == EpicCommand.ResultNote && EpicCommand.ResultNote.usesLegacyCommandExecutor(getEpicConnection().getServerInfo()))
        {
            return ResultNoteExecutor.class;
        }
        else if (command.getEpicCommand() == EpicCommand.SendNewMessage || command.getEpicCommand() == EpicCommand.PtReminder)
        {
            return ComposeMessageExecutor.class;
        }
        return super.getExecutorClass(command);
    }

    @Override
    public void executeCommand(IBCommand command)
    {
        switch (command.getEpicCommand())
        {
            case Done:
            case ReviewResults:
                // Done and ReviewResults run only when allowsCommandExecution is true; otherwise a
                // short toast asks the user to review the results first.
                if (allowsCommandExecution())
                {
                    super.executeCommand(command);
                }
                else
                {
                    Toast.makeText(getHostActivity(), getString(InbasketResourceIds.results_review_required), Toast.LENGTH_SHORT).show();
                }
                break;
            case ResultNote:
                // A result note needs an encounter; without one a long toast is shown and the
                // command is dropped.
                if (getMessage().getEncounterDAT() != null)
                {
                    super.executeCommand(command);
                }
                else
                {
                    Toast toast = Toast.makeText(getHostActivity(), getResources().getString(InbasketResourceIds.result_note_requires_encounter), Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
            default:
                super.executeCommand(command);
        }
    }

    @Override
    public int getLayoutId() {
        return InBasketLayouts.results_summary_fragment;
    }

    /**
     * Called from the {@link ResultsReportFragment#onResultSelected(String)} when
     * the user clicks an orderId within the {@link ResultsReportFragment}.
     * @param orderId The orderId that was clicked
     */
    @Override
    public void selectOrder(String orderId) {
        // getOrderIDIndex returns -1 for an ID not in this message, which is reported with a toast
        // instead of opening a detail page.
        int index = getMessage().getOrderIDIndex(orderId);
        if (index == -1) {
            Toast.makeText(getContext(), getString(InbasketResourceIds.order_not_found), Toast.LENGTH_SHORT).show();
        } else {
            openResultDetail(orderId, getMessage().getOrderTitle(index), getMessage().getPatient());
        }
    }

    @Override
    protected int getIconResource() {
        // The updated icon set is used only when the settings have the UPDATED_RESULTS_ICONS
        // capability.
        boolean useUpdatedIcon = getEpicSettings().hasCapability(HaikuCapability.UPDATED_RESULTS_ICONS);
        return MessageIcons.resolveIcon(getMessageSummary().getIndicator(), getMessageSummary().getPriority(), useUpdatedIcon);
    }

    @Override
    protected List<IBCommand> getCommands() {
        List<IBCommand> superCommands = super.getCommands();

        // A null list from the base class is passed on as null, not as an empty list.
        if (superCommands == null) {
            return null;
        }

        // Builds a filtered list: ReleaseResults is wrapped with release parameters,
        // ReviewResults, Done and ResultNote are kept only when allowed, and compose commands get
        // parameters; any other command is kept unchanged.
        List<IBCommand> commands = new ArrayList<>();

        for (IBCommand command : superCommands)
        {
            if (command.getEpicCommand() == EpicCommand.ReleaseResults)
            {
                // Release results
                if (canReleaseResults())
                {
                    commands.add(IBCommand.createCommandWithParameters(command,
                            new ResultsReleaseParameters(getMessage(), InBasketHolder.getInBasket(getEpicContext()).getMetaData().getCanUnreleaseResults())));
                }
            }
            else if (command.getEpicCommand() == EpicCommand.ReviewResults)
            {
                // Review results command
                if (canReviewResults())
                {
                    commands.add(command);
                }
            }
            else if (command.getEpicCommand() == EpicCommand.Done)
            {
                // Done
                if (hasCommand(EpicCommand.Done) && getMessage() != null && getMessage().isCommandSupported(EpicCommand.Done))
                {
                    commands.add(command);
                }
            }
            else if (command.getEpicCommand() == EpicCommand.ResultNote)
            {
                if (canAddResultNote())
                {
                    commands.add(IBCommand.createCommandWithParameters(command, new ResultNoteParameters(getMessage(), getMessageTypeSettings().getMessageTypeDef())));
                }
            }
            else if (command.getEpicCommand() == EpicCommand.SendNewMessage || command.getEpicCommand() == EpicCommand.PtReminder)
            {
                // Needs a non-null message list, since its responsibility flag is read directly
                // here.
                commands.add(IBCommand.createCommandWithParameters(command, new ComposeMessageParameters(getMessage(), getMessageList().getSettings().getResponsibilityEnabled())));
            }
            else
            {
                // Add the command
                commands.add(command);
            }
        }

        // Return an unmodifiable view of the command list
        return Collections.unmodifiableList(commands);
    }

    /**
     * A utility function that determines whether the user can perform a
     * 'Review Results' action.
     * @return {@code true} if the 'Review Results' action is allowed.
     */
    public boolean canReviewResults()
    {
        // All three must hold; a null message means review is never offered.
        return hasCommand(EpicCommand.ReviewResults) &&
                getMessage() != null &&
                getMessage().isCommandSupported(EpicCommand.ReviewResults);
    }

    public void openResultDetail(String orderId, String title, Patient patient) {
        // Defaults to the PrefListAdapter summary; connections with IB_RESULTS_TABLE_COMMAND open
        // MessageResultsFragment with message ID and membership instead.
        Class nextFrag = PrefListAdapter.class;
        Bundle arguments;

        if (getEpicConnection().hasCapability(HaikuCapability.IB_RESULTS_TABLE_COMMAND)) {
            nextFrag = MessageResultsFragment.class;
            arguments = MessageResultsFragment.createResultsArguments(orderId, getMessageSummary().getMessageID(), getMessageSummary().getMembership(), title, patient);
        } else {
            arguments = PrefListAdapter.createSummaryArguments(orderId, null, title, patient, false);
        }

        // The target class name doubles as the fragment tag.
        parentListener.getFragmentLauncher().showFragment(nextFrag, arguments, nextFrag.getName(), false);
    }

    @Override
    public void onPageVisible()
    {
        // Paging back to the message discards the current response.
        setResponse(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // The keys must match those written in onSaveInstanceState; a fresh creation keeps the
            // field defaults.
            viewedOrderIds = (HashSet<String>) savedInstanceState.getSerializable("ResultViewed");
            currentOrderIndex = savedInstanceState.getInt("currentOrderIndex");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dropped after destruction; any later onAction or areAllOrdersViewed call would throw on
        // the null set.
        viewedOrderIds = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The set is stored as a Serializable, and onCreate casts it back to HashSet.
        outState.putSerializable("ResultViewed", viewedOrderIds);
        outState.putInt("currentOrderIndex", currentOrderIndex);
    }

    @Override
    public void onAction()
    {
        // On 8.4 or later one action marks every order viewed at once; older servers mark only the
        // current order, and only if this page is visible.
        if (getEpicConnection().getServerInfo().versionIsAtLeast("8.4")) {
            addAllViewedOrderIds();
        } else {
            markViewedIfVisible();
        }
    }

    /**
     * Adds all results' orderIds to ResultsSummaryFragment.viewedOrderIds. If no Message or no Orders, returns.
     */
    private void addAllViewedOrderIds() {
        // With no message or no ID array there is nothing to add, so the set is left as it was.
        if (getMessage() == null || getMessage().getOrderIDArray() == null) {
            return;
        }

        // Adds every order ID in the message, so areAllOrdersViewed then returns true.
        viewedOrderIds.addAll(new ArrayList<>(Arrays.asList(getMessage().getOrderIDArray())));
    }

    private void markViewedIfVisible()
    {
        if (getMessage() == null)
        {
            // Message is not set
            return;
        }

        // Pages kept alive by the pager but not in view are skipped, so they are not marked as
        // viewed.
        if (getUserVisibleHint() == false)
        {
            // Don't do anything if we are not the primary visible fragment
            return;
        }

        // The visible fragment is this one if we've gotten here
        if (getMessage().getNumOfResults() > 0)
        {
            markCurrentOrderViewed();
        }

        // Found as a RelativeLayout, so that layout type in the inflated view is required for the
        // cast.
        RelativeLayout topLayout = (RelativeLayout) rootView.findViewById(InBasketIds.top_navigation_layout);

        boolean hasMultipleResults = getMessage().getNumOfResults() > 1;

        // Show the table buttons and the lower layout
        setTableButtonsVisible(getMessage().isTableResult(currentOrderIndex));
        setLayoutVisible(true);

        // The top bar is only ever made visible here, never hidden, so a single-result message
        // keeps the state set by updateNavigationVisibility.
        if (hasMultipleResults)
        {
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    protected boolean canAddResultNote()
    {
        // Result notes need the ResultNote command and a server at 7.9 or later.
        return hasCommand(EpicCommand.ResultNote) && getEpicConnection().getServerInfo().versionIsAtLeast("7.9");
    }

    @Deprecated
    public class OrderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads currentOrderIndex when clicked, not when the listener was made, so it opens
            // whichever order is current then.
            openResultDetail(
                    getMessage().getOrderID(currentOrderIndex),
                    getMessage().getOrderTitle(currentOrderIndex),
                    getMessage().getPatient());
        }
    }

    /**
     * Populates the views with the message's values before the base class
     * initializes the rest.
     */
    @Override
    protected void initViews()
    {
        // Without a message neither this class nor the base class binds any views.
        if (getMessage() == null)
        {
            return;
        }

        // The report request starts before the header is bound; both need the message set above.
        showReportFragment();

        bindHeader();

        // Initialize everything else
        super.initViews();
    }
}
