/*
 * Shows a patient medical advice message and filters the commands offered for it. initViews reads
 * the loaded message, caches its phone numbers, and fills the subject, time, body, sender details
 * and attachment row before handing off to the base class. getCommands uses that state:
 * DialPatient needs phone numbers, Done needs no responsible entity, and ReplyToPatient needs the
 * installed flag in the in-basket settings. A single attachment opens directly; several go through
 * an item picker whose choice comes back through onItemSelected. DialPatient opens a phone picker
 * and dials the chosen number.
 */
package com.brivitra.inbasket.patientmedadvice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.IntentFactory;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.InBasketHolder;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.LegacyMessageFragment;
import com.brivitra.inbasket.ResourceIds;
import com.brivitra.inbasket.executor.CommandBundleFactory;
import com.brivitra.inbasket.executor.CommandExecutor;
import com.brivitra.inbasket.ibcommand.replytopatient.ReplyToPatientCommandExecutor;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.MessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedAdviceFragment extends LegacyMessageFragment<MedAdviceMessageSummaryImpl, PtMedAdviceMessage>
        implements ItemPickerDialog.ItemPickerListener {

    /**
     * Set in initViews from the message. It stays null until then, or when no message is loaded,
     * which drops DialPatient in getCommands.
     */
    private String[] phoneNumbers;

    @Override
    protected Bundle createCommandArguments(IBCommand command) {
        // A bundle is built here only for ReplyToPatient commands that do not use the new
        // executor. getExecutorClass makes the same test, so the two must change together or the
        // bundle and executor will not match.
        if (command.getEpicCommand() == EpicCommand.ReplyToPatient && !usesNewCommandExecutor(command)) {
            return CommandBundleFactory.createBundle(command, getMessageId(), getMembership(), getMessageTypeId(),
                    getPatientData(), getExtraParams(), shouldRefreshCommands());
        } else {
            return super.createCommandArguments(command);
        }
    }

    @Override
    protected Class<? extends CommandExecutor> getExecutorClass(IBCommand command) {
        if (command.getEpicCommand() == EpicCommand.ReplyToPatient && !usesNewCommandExecutor(command)) {
            return ReplyToPatientCommandExecutor.class;
        } else {
            return super.getExecutorClass(command);
        }
    }

    @Override
    public void onCommandRequested(IBCommand command) {
        // DialPatient is handled here by the phone picker; every other command goes to the base
        // class.
        switch (command.getEpicCommand()) {
            case DialPatient:
                showPhoneNumberPicker();
                break;
            default:
                super.onCommandRequested(command);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return InBasketLayouts.MED_ADVICE;
    }

    public void showAttachmentPicker(ArrayList<Pair<String, String>> items) {
        Bundle bundle = ItemPickerDialog.createArguments(items);
        BaseDialogFragment.showDialog((DialogFragment) ActivityServiceLocator.create(getHostActivity(), ItemPickerDialog.class.getName(), bundle),
                getChildFragmentManager(), ItemPickerDialog.class.getName());
    }


    public void openAttachments(PtMedAdviceMessage message) {

        // With exactly one attachment it opens directly. Otherwise the picker lists the
        // comment/type pairs, and onItemSelected indexes getAttachments with the chosen position,
        // so both lists must keep the same order.
        if (message.getAttachments().size() == 1) {
            openAttachment(message.getAttachments().get(0));
        } else {
            showAttachmentPicker(message.getAttachmentCommentTypePair());
        }

    }

    public void openAttachment(Attachment a) {
        Bundle args = AttachmentViewerFragment.createArguments(a);
        // A null bundle means the attachment can't be shown, so a short toast appears instead of
        // the viewer.
        if(args != null) {
            parentListener.getFragmentLauncher().showFragment(AttachmentViewerFragment.class, args, AttachmentViewerFragment.class.getName(), false);
        } else {
            Toast.makeText(getHostActivity(), getString(InbasketResourceIds.ATTACHMENT_LOAD_ERROR), Toast.LENGTH_SHORT).show();
        }
    }

    public void bindAttachmentRow(final PtMedAdviceMessage msg, ViewGroup attachmentRow) {
        // The row and its click listener are only shown when there is at least one attachment.
        if (msg.getAttachments().size() > 0) {
            attachmentRow.setVisibility(View.VISIBLE);
            TextView attachmentCount = rootView.findViewById(InBasketIds.ATTACHMENT_COUNT);
            // The size is passed twice, once to choose the plural form and once as the format
            // argument; three attachments select the plural string formatted with 3.
            attachmentCount.setText(getResources().getQuantityString(ResourceIds.ATTACHMENTS_PLURAL, msg.getAttachments().size(), msg.getAttachments().size()));

            attachmentRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAttachments(msg);
                }
            });

        } else {
            attachmentRow.setVisibility(View.GONE);
        }
    }

    @Override
    protected List<IBCommand> getCommands() {

        List<IBCommand> commands = super.getCommands();

        // A null base list stays null rather than becoming an empty list.
        if (commands == null) {
            return null;
        }

        List<IBCommand> result = new ArrayList<>();

        for (IBCommand command : commands) {
            switch (command.getEpicCommand()) {
                case DialPatient:
                    // This relies on initViews having already set phoneNumbers; before that,
                    // DialPatient is left out.
                    if (phoneNumbers != null) {
                        result.add(command);
                    }
                    break;
                case Done:
                    if (!getMessage().hasResponsibleEntity()) {
                        result.add(command);
                    }
                    break;
                case ReplyToPatient:
                    if(InBasketHolder.getInBasket(getEpicContext()).getMetaData().getMyChartInstalled()) {
                        result.add(command);
                    }
                    break;
                default:
                    result.add(command);
                    break;
            }
        }

        // The filtered list is read-only, so callers can't add back commands that were filtered
        // out.
        return Collections.unmodifiableList(result);
    }

    @Override
    public void onItemSelected(int position) {
        PtMedAdviceMessage m = getMessage();
        if(m == null) {
            return;
        }

        // A position outside the attachment list throws; with two attachments, position 2 fails.
        if(position < 0 || position >= m.getAttachments().size()) {
            throw new IllegalStateException("Invalid attachment selected.");
        }

        openAttachment(m.getAttachments().get(position));
    }

    @Override
    protected void initViews() {

        TextView subject = rootView.findViewById(InBasketIds.MED_SUBJECT);
        TextView time = rootView.findViewById(InBasketIds.MED_TIME);
        TextView body = rootView.findViewById(InBasketIds.MED_BODY);
        TextView phoneLabel = rootView.findViewById(InBasketIds.MED_PHONE_LABEL);

        // The views are looked up first, but when there is no message nothing is bound and
        // super.initViews is skipped as well.
        if (getMessage() == null) {
            return;
        }

        PtMedAdviceMessage message = getMessage();

        // The phone label is always hidden here; the numbers are reached only through the
        // DialPatient command.
        phoneLabel.setVisibility(View.GONE);

        phoneNumbers = message.getPhoneNumbersArray();
        body.setText(TextHelper.brToNewline(message.getBody()));

        MessageBuilder mb = new MessageBuilder();
        mb.setSenderName(message.getSenderName());
        mb.setToDescription(message.getToDescription());
        mb.setCcDescription(message.getCcDescription());
        bindDetailsToRoot(mb.build());

        subject.setText(message.getSubject());
        time.setText(message.getTime());
        body.setText(TextHelper.brToNewline(message.getBody()));

        ViewGroup attachmentRow = rootView.findViewById(InBasketIds.ATTACHMENT_ROW);
        bindAttachmentRow(message, attachmentRow);

        // The base setup runs after phoneNumbers and the message views are set.
        super.initViews();
    }

    private void showPhoneNumberPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setTitle(InbasketResourceIds.PHONE_PICKER_TITLE);
        // The tapped index points into the same phoneNumbers array that was shown, so the number
        // dialed is the one picked.
        builder.setItems(phoneNumbers, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialPhoneNumber(phoneNumbers[which]);
            }
        });
        builder.create().show();
    }

    private void dialPhoneNumber(String phoneNumber) {
        // Dial only the part before the first space.
        phoneNumber += " ";
        // The appended space keeps indexOf from returning -1. "555-1234" becomes "555-1234 " and
        // is cut back to "555-1234"; "555-1234 home" is cut to "555-1234".
        phoneNumber = phoneNumber.substring(0, phoneNumber.indexOf(" "));
        IntentFactory.dial(getContext(), phoneNumber);
    }
}
