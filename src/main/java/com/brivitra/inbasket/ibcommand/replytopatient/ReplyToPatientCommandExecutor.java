/*
 * Runs ReplyToPatient on a legacy server: the legacy ExecuteCommand with the command's own id as
 * its server command id (the bundle MedAdviceFragment builds with CommandBundleFactory). The
 * composer (IBComposeActivity) takes no ReplyToPatient command, so it is not opened here.
 */
package com.brivitra.inbasket.ibcommand.replytopatient;

import com.brivitra.inbasket.executor.LegacyCommandExecutor;

public class ReplyToPatientCommandExecutor extends LegacyCommandExecutor {
}
