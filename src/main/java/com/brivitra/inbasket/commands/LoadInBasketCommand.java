/*
 * Loads the user's in-basket folders: the folder summaries of the message types this app and
 * server allow (the legacy counts service when the server lacks BASE_2015), read into an
 * InBasketResponse that is kept in the session's InBasketHolder.
 */
package com.brivitra.inbasket.commands;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.SyntheticCommand;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.InBasketHolder;
import com.brivitra.inbasket.InBasketResponse;
import com.brivitra.inbasket.folders.MessageType2;
import com.brivitra.inbasket.model.LoadFolderSummaries;
import com.brivitra.inbasket.model.LoadLegacyIBFolderSummaries;

import java.io.Serializable;

/**
 * Wraps one inner server call; callers receive the InBasketResponse through finish, which gets
 * either the built response or the inner command's error, never both.
 */
public class LoadInBasketCommand extends SyntheticCommand<InBasketResponse> {
    /**
     * Used for the current service and also as this synthetic command's own name through
     * super(NAME).
     */
    public static final String NAME = "Epic.Mobile.InBasket.LoadFolderSummaries";
    public static final String LEGACY_NAME = "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.GetFolderSummaries";

    /** The message types asked for, their IDs joined by ','. */
    public static class Request implements Serializable {
        /**
         * The only field of the request body; the value is built by MessageType2 with "," between
         * the IDs.
         */
        private final String _messageTypes;

        public Request(String messageTypes) {
            _messageTypes = messageTypes;
        }
    }

    /**
     * Settings and the connection are read from the activity when send runs, not when the command
     * is created.
     */
    private final HaikuActivity activity;
    /**
     * The inner command in flight, kept so cancel can reach it; it is set only once send has run.
     */
    private Command<Request, ?> step;

    public LoadInBasketCommand(HaikuActivity activity) {
        super(NAME);
        this.activity = activity;
    }

    @Override
    protected void send() {
        final EpicSettings settings = activity.getEpicSettings();
        // This one flag chooses both the service name and the response class below, and the
        // callback reuses it to pick the cast, so the three always agree.
        final boolean current = settings.hasCapability(HaikuCapability.BASE_2015);
        // The same request body goes to either service.
        Request request = new Request(MessageType2.getAllowedIBMessagesTypesString(settings.getServerInfo(), ","));
        step = current
                ? activity.getEpicConnection().createCommand(NAME, request, LoadFolderSummaries.Response.class)
                : activity.getEpicConnection().createCommand(LEGACY_NAME, request, LoadLegacyIBFolderSummaries.Response.class);
        step.beginExecuteWithDelegate(null, new ResponseDelegate<Request, Object>() {
            @Override
            public void commandDidFinish(CallContext ctx, Command<? extends Request, ?> cmd) {
                // On error the error is passed on as it is and InBasketHolder is not updated.
                if (cmd.hasError()) {
                    finish(null, cmd.getError());
                    return;
                }
                InBasketResponse inBasket = current
                        ? new InBasketResponse(activity, settings, (LoadFolderSummaries.Response) cmd.getResponse())
                        : new InBasketResponse(activity, settings, (LoadLegacyIBFolderSummaries.Response) cmd.getResponse());
                // Stored in the session's holder before finish, so whoever is told of the result
                // already finds the new in-basket there.
                InBasketHolder.setInBasket(settings, inBasket);
                finish(inBasket, null);
            }
        });
    }

    @Override
    public void cancel() {
        // The inner call is stopped before this command marks itself cancelled.
        Command.cancel(step);
        super.cancel();
    }
}
