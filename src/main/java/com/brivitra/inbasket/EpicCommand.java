/*
 * The in-basket commands the app knows, each found by its server id (getCommandByID) and titled by
 * its own string. Whether a command runs through the legacy executor depends on the connected
 * server: one without IB_ACTIVITY_COMMAND_EXECUTION_2018 runs commands the legacy way.
 */
package com.brivitra.inbasket;

import com.brivitra.communication.ServerInfo;
import com.brivitra.haiku.communication.model.HaikuCapability;

public enum EpicCommand {
    Reply(R.string.ib_command_reply, false),
    ReplyToAll(R.string.ib_command_reply_to_all, false),
    Forward(R.string.ib_command_forward, false),
    QuickNote(R.string.ib_command_quick_note, false),
    SendNewMessage(R.string.ib_command_send_new_message, false),
    PtReminder(R.string.ib_command_pt_reminder, false),
    ReplyToPatient(R.string.ib_command_reply_to_patient, false),
    DialPatient(R.string.ib_command_dial_patient, false),
    MarkUnread(R.string.ib_command_mark_unread, false),
    ViewReport(R.string.ib_command_view_report, false),
    Defer(R.string.ib_command_defer, false),
    Undefer(R.string.ib_command_undefer, false),
    Done(R.string.ib_command_done, true),
    SignEncounter(R.string.ib_command_sign_encounter, true),
    ReviewResults(R.string.ib_command_review_results, false),
    ReleaseResults(R.string.ib_command_release_results, false),
    ResultNote(R.string.ib_command_result_note, false),
    HIMDefSelect(R.string.ib_command_him_def_select, false),
    HIMDefSignMultiSelect(R.string.ib_command_him_def_sign_multi_select, true),
    HIMDefDecline(R.string.ib_command_him_def_decline, true),
    FakeHIMDefSignMultiple(R.string.ib_command_fake_him_def_sign_multiple, true);

    private final int titleStringID;
    private final boolean completingCommand;

    EpicCommand(int titleStringID, boolean completingCommand) {
        this.titleStringID = titleStringID;
        this.completingCommand = completingCommand;
    }

    /** The id the server names this command by (its parent command id). */
    public String getID() {
        return name();
    }

    public int getTitleStringID() {
        return titleStringID;
    }

    /** True for a command that completes the message it runs on. */
    public boolean isCompletingCommand() {
        return completingCommand;
    }

    /** No command is known to fail on a message with responsibility: each works with it. */
    public boolean worksWithResponsibility() {
        return true;
    }

    /** No command is known to need responsibility. */
    public boolean requiresResponsibility() {
        return false;
    }

    public boolean usesLegacyCommandExecutor(ServerInfo serverInfo) {
        return serverInfo == null || !serverInfo.hasCapability(HaikuCapability.IB_ACTIVITY_COMMAND_EXECUTION_2018);
    }

    /** Null for an id no command has. */
    public static EpicCommand getCommandByID(String id) {
        for (EpicCommand command : values()) {
            if (command.getID().equals(id)) {
                return command;
            }
        }
        return null;
    }
}
