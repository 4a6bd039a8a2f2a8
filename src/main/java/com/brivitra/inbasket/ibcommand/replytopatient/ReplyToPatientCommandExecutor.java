/*
 * Runs ReplyToPatient on a legacy server: the reply to the patient is written in the composer.
 */
package com.brivitra.inbasket.ibcommand.replytopatient;

import com.brivitra.inbasket.ibcommand.composeactions.ComposeMessageExecutor;

public class ReplyToPatientCommandExecutor extends ComposeMessageExecutor {
}
