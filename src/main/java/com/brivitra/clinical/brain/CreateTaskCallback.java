/*
 * Handles the result of the CreateTask request that ReminderTaskDialog starts. A failed command
 * and a response flagged as an error both show a toast and unlock the form for another try, while
 * success records the save and closes the dialog.
 */
package com.brivitra.clinical.brain;

import android.widget.Toast;

import com.brivitra.clinical.worklist.services.CreateTask;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;

import kotlin.jvm.internal.Intrinsics;

public final class CreateTaskCallback extends ServiceCallback<CreateTask.Request, CreateTask.Response, ReminderTaskDialog> {
    CreateTaskCallback() {}

    @Override
    public void didFinish(ReminderTaskDialog owner, Command<CreateTask.Request, CreateTask.Response> command) {
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intrinsics.checkNotNullParameter(command, "command");

        // Command-level failures carry their own display message, while a server-side rejection
        // arrives inside a normal response with its own message.
        if (command.hasError()) {
            Toast.makeText(owner.getContext(), command.getError().getDisplayMessage(), Toast.LENGTH_SHORT).show();
            ReminderTaskDialog.updateSavingState(owner, true);}

else {
            Boolean hasError = command.getResponse().getHasError();
            Intrinsics.checkNotNullExpressionValue(hasError, "command.response.hasError");
            if (hasError) {
            Toast.makeText(owner.getContext(), command.getResponse().getMessage(), Toast.LENGTH_SHORT).show();
            ReminderTaskDialog.updateSavingState(owner, true);}

else {
            // The flag must be set before dismiss, because onDismiss reads it to report the
            // outcome to the route owner.
            ReminderTaskDialog.setSaved(owner, true);
            owner.dismiss();}}}}
