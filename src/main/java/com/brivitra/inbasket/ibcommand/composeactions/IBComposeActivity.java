/*
 * Hosts the message compose screen. Callers build the launch Intent with newIntent or
 * newIntentForType, which pack the command, message type, message id, membership and patient into
 * a Bundle attached through ActivityArgs. On first creation, onContentReady extracts that Bundle
 * and decides how to launch ComposeMessageFragment. With no command, the fragment is set up from
 * the message type alone. For each supported command the stored arguments are passed on, and every
 * supported command launches the fragment under its class name as the tag. When the activity is
 * recreated nothing is launched, and the existing fragments are kept.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.text.ActivityArgs;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;

/**
 * An activity that hosts the message compose screen.
 */
public class IBComposeActivity extends HaikuActivity {

    /**
     * Creates an Intent for the compose screen for the given command.
     *
     * @param ctx           A context for use creating the Intent.
     * @param command       The command to be executed
     * @param messageType   The type of the message being composed.
     * @param messageID     The message whose response is being composed.
     * @param membership    The membership passed on to the compose screen.
     * @param currentPat    The messageSummary's patient
     */
    public static Intent newIntent(Context ctx,
                                   IBCommand command,
                                   String messageType,
                                   String messageID,
                                   String membership,
                                   IBPatient currentPat) {

        final Intent composeActivity = new Intent(ctx, IBComposeActivity.class);

        // These Bundle keys must match the keys read in onContentReady. A mismatched key reads
        // back as null there.
        final Bundle args = new Bundle();
        args.putSerializable("ibCommand", command);
        args.putString("messageType", messageType);
        args.putString("membership", membership);
        args.putString("messageID", messageID);
        args.putSerializable("patient", currentPat);
        ActivityArgs.attach(ctx, composeActivity, args);

        return composeActivity;
    }

    /**
     * Opens a new message compose screen for a specific message type.
     * Use {@link #newIntent} to create a new activity for a specific existing messageSummary.
     *
     * @param ctx         A context for use creating the Intent.
     * @param messageType The type of messageSummary to create.
     */
    public static Intent newIntentForType(Context ctx, String messageType) {
        // The null command is what sends onContentReady down the type-only path. The id,
        // membership and patient are stored as null.
        return newIntent(ctx, null,
                messageType,
                null,
                null,
                null);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            // First time launching. (If the savedInstanceState is null, there are no fragments to return to.)

            final Bundle args = ActivityArgs.extract(this, getIntent());
            if (args == null) {
                // the arguments are missing, fail to load
                finish();
                return;
            }

            // A null result here covers both a missing key and the explicit null from
            // newIntentForType.
            IBCommand command = (IBCommand) args.getSerializable("ibCommand");

            if (command == null) {
                launchFragmentWithTag(ComposeMessageFragment.class,
                        ComposeMessageFragment.buildArgumentsForType(args.getString("messageType")),
                        ComposeMessageFragment.class.getName());
            } else {
                final Bundle fragArgs;
                // The five reply-style commands share one path that passes on every stored
                // argument unchanged.
                switch (command.getEpicCommand()) {
                    case SendNewMessage:
                    case Forward:
                    case Reply:
                    case ReplyToAll:
                    case QuickNote:
                        fragArgs = ComposeMessageFragment.buildArguments(
                                command,
                                args.getString("messageType"),
                                args.getString("messageID"),
                                args.getString("membership"),
                                (IBPatient) args.getSerializable("patient"));
                        launchFragmentWithTag(ComposeMessageFragment.class,
                                fragArgs, ComposeMessageFragment.class.getName());
                        break;
                    // PtReminder ignores the stored message type and always passes the fixed "23"
                    // in its place. The id, membership and patient are passed on as in the cases
                    // above.
                    case PtReminder:
                        fragArgs = ComposeMessageFragment.buildArguments(command,
                            "23",
                          args.getString("messageID"),
                          args.getString("membership"),
                          (IBPatient) args.getSerializable("patient"));
                        launchFragmentWithTag(ComposeMessageFragment.class,
                                fragArgs, ComposeMessageFragment.class.getName());
                        break;
                    // Any other command throws rather than finishing, so intents must be built
                    // only with the commands listed above. The message appends the command's
                    // string form directly after the text.
                    default:
                        throw new UnsupportedOperationException("Invalid command for Composing a message" + command);
                }
            }
        }
    }

    /**
     * The action bar's home item behaves exactly like the back button, and every other item is
     * left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
