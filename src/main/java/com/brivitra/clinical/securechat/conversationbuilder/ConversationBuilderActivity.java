/*
 * Chooses a conversation's participants: the search field asks the server for users
 * (SearchUsers, with the patient when there is one), a tap on a found user adds them. For a new
 * conversation the server is first asked whether it can run with them (CanConversationRun: else
 * the people who cannot are named), then the first message creates it (CreateConversation) and
 * its screen opens; for
 * an existing conversation (its ID in the intent) the chosen users are added to it
 * (SendParticipantChanges) and the screen answers RESULT_OK.
 */
package com.brivitra.clinical.securechat.conversationbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.clinical.securechat.R;
import com.brivitra.clinical.securechat.conversation.ConversationActivity;
import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.securechat.services.CanConversationRun$Request;
import com.brivitra.clinical.securechat.services.CanConversationRun$Response;
import com.brivitra.clinical.securechat.services.CreateConversation$Request;
import com.brivitra.clinical.securechat.services.CreateConversation$Response;
import com.brivitra.clinical.securechat.services.MessagePriority;
import com.brivitra.clinical.securechat.services.ParticipantChange;
import com.brivitra.clinical.securechat.services.SearchUsers$Request;
import com.brivitra.clinical.securechat.services.SearchUsers$Response;
import com.brivitra.clinical.securechat.services.SendParticipantChanges;
import com.brivitra.clinical.unifieddirectory.services.ChatSearchResult;
import com.brivitra.communication.Command;
import com.brivitra.communication.ExecutionState;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.availability.command.ChatUser;
import com.brivitra.haiku.android.infrastructure.Patient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationBuilderActivity extends HaikuActivity {
    /**
     * Extra keys. A null conversation ID selects the new-conversation path throughout.
     */
    private static final String EXTRA_CONVERSATION_ID = "conversationId";
    private static final String EXTRA_PATIENT = "patient";

    /**
     * Kept in the same order as resultsAdapter's rows, since onUsersFound fills both together, so
     * a clicked row's position indexes this list.
     */
    private final List<ChatUser> found = new ArrayList<>();
    /**
     * Keyed by user key, so choosing the same user twice keeps one entry. Insertion order sets the
     * order of the shown names and of the participant keys sent.
     */
    private final Map<String, ChatUser> chosen = new LinkedHashMap<>();
    private ArrayAdapter<String> resultsAdapter;
    private TextView participantsText;
    private EditText searchText;
    private EditText messageText;

    public static Intent createIntent(Context context, String conversationId, Patient patient) {
        Intent intent = new Intent(context, ConversationBuilderActivity.class);
        intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        intent.putExtra(EXTRA_PATIENT, patient);
        return intent;
    }

    /** A builder deep link (ConversationBuilderLink) opens a new conversation's builder. */
    public static Intent createIntentForUri(Context context, Uri link) {
        // Every builder link opens a new conversation with no patient; nothing is read from the
        // link.
        return createIntent(context, null, null);
    }

    private String getConversationId() {
        return getIntent().getStringExtra(EXTRA_CONVERSATION_ID);
    }

    private Patient getPatient() {
        // Null when the intent has no patient. Every request then sends a null patient ID.
        return (Patient) getIntent().getSerializableExtra(EXTRA_PATIENT);
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.conversation_builder, findViewById(getContentFrameId()), true);
        searchText = view.findViewById(R.id.builder_search);
        participantsText = view.findViewById(R.id.builder_participants);
        messageText = view.findViewById(R.id.builder_message);
        // Adding people to an existing conversation sends no message.
        messageText.setVisibility(getConversationId() == null ? View.VISIBLE : View.GONE);
        resultsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView results = view.findViewById(R.id.builder_results);
        results.setAdapter(resultsAdapter);
        results.setOnItemClickListener((parent, row, position, id) -> choose(found.get(position)));
        searchText.setOnEditorActionListener((textView, actionId, event) -> {
            // A hardware Enter sends both down and up events. The non-down one is consumed without
            // searching, so one press searches once. An IME action with a null event searches.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            search(textView.getText().toString());
            return true;
        });
        view.findViewById(R.id.builder_send).setOnClickListener(v -> send());
    }

    private void search(String text) {
        SearchUsers$Request request = new SearchUsers$Request();
        request.setSearchString(text);
        Patient patient = getPatient();
        request.setPatientID(patient != null ? patient.getID() : null);
        // The reply is handled by onUsersFound, which carries the same service name.
        new Command<>(getEpicConnection(), "Epic.Mobile.SecureChat.SearchUsers", request,
                SearchUsers$Response.class).beginExecuteWithEvents(this);
    }

    @com.brivitra.communication.ServiceName(name = "Epic.Mobile.SecureChat.SearchUsers")
    private void onUsersFound(Command<SearchUsers$Request, SearchUsers$Response> command) {
        // Both lists are emptied before anything is added, so a failed search leaves the results
        // list empty rather than stale.
        found.clear();
        resultsAdapter.clear();
        if (command.getState() == ExecutionState.Succeeded && command.getResponse().getUsers() != null) {
            for (ChatSearchResult result : command.getResponse().getUsers()) {
                found.add(result.getChatUser());
                resultsAdapter.add(result.getChatUser().getName());
            }
        }
    }

    private void choose(ChatUser user) {
        chosen.put(user.getKey(), user);
        StringBuilder names = new StringBuilder();
        for (ChatUser each : chosen.values()) {
            // The names are rebuilt from every chosen user on each choice. Choosing A then B shows
            // "A, B".
            names.append(names.length() > 0 ? ", " : "").append(each.getName());
        }
        participantsText.setText(names);
        // Only the search field is cleared; the previous results stay listed for further taps.
        searchText.setText("");
    }

    private void send() {
        // With nobody chosen, nothing is sent on either path.
        if (chosen.isEmpty()) {
            return;
        }
        if (getConversationId() != null) {
            // The signed-in user's key is converted with ColorKeys.fromProjectedKey, the same
            // conversion MessageItemView uses to spot its own messages.
            String userKey = ColorKeys.fromProjectedKey(getEpicSettings().getUserID());
            ArrayList<ParticipantChange> changes = new ArrayList<>();
            for (String key : chosen.keySet()) {
                ParticipantChange change = new ParticipantChange();
                change.setConversationID(getConversationId());
                change.setUserKey(key);
                change.setChangedByKey(userKey);
                // "1" syncs, "2" leaves, "11" removes (ConversationDetailsFragment); adding is "10".
                change.setType("10");
                changes.add(change);
            }
            SendParticipantChanges.Request request = new SendParticipantChanges.Request();
            request.setConversationID(getConversationId());
            request.setParticipantChanges(changes);
            // The request repeats the type and the changer's key carried by each individual
            // change.
            request.setType("10");
            request.setChangedByKey(userKey);
            new Command<>(getEpicConnection(), "Epic.Mobile.SecureChat.SendParticipantChanges", request,
                    SendParticipantChanges.Response.class).beginExecuteWithEvents(this);
            // Returning here keeps an existing conversation from also going through the
            // create-conversation checks.
            return;
        }
        // A new conversation is first asked whether it can run with these people and the patient.
        CanConversationRun$Request check = new CanConversationRun$Request();
        check.setParticipantKeys(new ArrayList<>(chosen.keySet()));
        check.setPatientID(getPatient() != null ? getPatient().getID() : null);
        new Command<>(getEpicConnection(), "Epic.Mobile.SecureChat.CanConversationRun", check,
                CanConversationRun$Response.class).beginExecuteWithEvents(this);
    }

    @com.brivitra.communication.ServiceName(name = "Epic.Mobile.SecureChat.CanConversationRun")
    private void onConversationChecked(Command<CanConversationRun$Request, CanConversationRun$Response> command) {
        CanConversationRun$Response response = command.getResponse();
        // A failed command, or a response saying the conversation cannot be created, takes this
        // branch.
        if (command.getState() != ExecutionState.Succeeded || !response.getCanCreateConversation()) {
            StringBuilder names = new StringBuilder();
            // On a failed command the response may be null, so the names of users who cannot join
            // are gathered only when a list is present.
            if (response != null && response.getFailedUsers() != null) {
                for (ChatSearchResult failed : response.getFailedUsers()) {
                    names.append(names.length() > 0 ? ", " : "").append(failed.getChatUser().getName());
                }
            }
            // With a response, the named users go into conversation_cannot_run, and an empty list
            // gives an empty name part. Without a response, showFailure uses the generic text.
            showFailure(response != null ? getString(R.string.conversation_cannot_run, names) : null);
            return;
        }
        CreateConversation$Request request = new CreateConversation$Request();
        request.setParticipantKeys(new ArrayList<>(chosen.keySet()));
        // The first message is sent exactly as typed, and may be empty.
        request.setFirstMessage(messageText.getText().toString());
        request.setMessagePriority(MessagePriority.Normal);
        Patient patient = getPatient();
        request.setPatientID(patient != null ? patient.getID() : null);
        new Command<>(getEpicConnection(), "Epic.Mobile.SecureChat.CreateConversation", request,
                CreateConversation$Response.class).beginExecuteWithEvents(this);
    }

    @com.brivitra.communication.ServiceName(name = "Epic.Mobile.SecureChat.CreateConversation")
    private void onConversationCreated(Command<CreateConversation$Request, CreateConversation$Response> command) {
        CreateConversation$Response response = command.getResponse();
        // A status other than 0 counts as failure, and the server's error message is shown.
        if (command.getState() != ExecutionState.Succeeded || response.getStatus() != 0) {
            showFailure(response != null ? response.getErrorMessage() : null);
            return;
        }
        startActivity(ConversationActivity.createIntent(this, response.getConversation()));
        // The builder is finished after opening the new conversation, so going back does not
        // return to it.
        finish();
    }

    @com.brivitra.communication.ServiceName(name = "Epic.Mobile.SecureChat.SendParticipantChanges")
    private void onParticipantsAdded(Command<SendParticipantChanges.Request, SendParticipantChanges.Response> command) {
        SendParticipantChanges.Response response = command.getResponse();
        if (command.getState() != ExecutionState.Succeeded || response.getStatus() != 0) {
            showFailure(response != null ? response.getErrorMessage() : null);
            return;
        }
        // RESULT_OK tells the caller the participants were added, so it can refresh.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void showFailure(String message) {
        // Every failure path ends here. A null message falls back to SendMessageFailed.
        Toast.makeText(this, message != null ? message : getString(R.string.SendMessageFailed), Toast.LENGTH_LONG).show();
    }
}
