/*
 * Runs ResultNote on a legacy server: the note is filed by the server's command on the message.
 */
package com.brivitra.inbasket.results.resultnote;

import com.brivitra.inbasket.executor.LegacyCommandExecutor;

public class ResultNoteExecutor extends LegacyCommandExecutor {
}
