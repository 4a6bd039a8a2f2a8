/*
 * The composer's "to" line: the chosen recipients (a tap removes one) and a search field; typing
 * searches the server after a pause (SearchRecipients) and a found user or pool is added with a
 * tap. Text left in the field without a choice is a validation error the composer shows before it
 * sends. The composer hears each change (RecipientSearchListener).
 */
package com.brivitra.inbasket.ibsearch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.R;
import com.brivitra.inbasket.model.Recipient;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chosen recipients in its own list and saves that list across recreation, while the
 * base class owns the field, the result rows and the typing delay.
 */
public class RecipientSearchFragment extends ComposeSearchFragment {
    public interface RecipientSearchListener {
        void onRecipientsChanged();

        void syncRecipientCounts();
    }

    /**
     * Never null once onCreate has run: it comes from the saved state, else from the arguments,
     * else starts empty.
     */
    private ArrayList<Recipient> recipients;

    public RecipientSearchFragment() {
        super(R.string.ib_to_label, R.string.ib_recipient_not_chosen);
    }

    /**
     * Packs the starting recipients and the search's context into the fragment's arguments. Of
     * these, onCreate reads "recipients", and search() reads the message ID, the type and the two
     * composition flags.
     */
    public static Bundle createArguments(ArrayList<Recipient> recipients, boolean canAssignResponsibility, boolean isForwardOrQuickNote,
                                         String messageId, String messageType, boolean isSendOrReminder) {
        Bundle args = new Bundle();
        args.putSerializable("recipients", recipients);
        args.putBoolean("canAssignResponsibility", canAssignResponsibility);
        args.putBoolean("isForwardOrQuickNote", isForwardOrQuickNote);
        args.putString("messageID", messageId);
        args.putString("messageType", messageType);
        args.putBoolean("isSendOrReminder", isSendOrReminder);
        return args;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so additions and removals survive recreation
        // instead of going back to the starting list. Arguments must be set when there is no saved
        // state.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        recipients = (ArrayList<Recipient>) state.getSerializable("recipients");
        if (recipients == null) {
            recipients = new ArrayList<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("recipients", recipients);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base class has found the selected container; drawing any earlier would
        // find that container null.
        showRecipients();
        return view;
    }

    @Override
    void search() {
        // The context is read from the arguments on each search, so the message ID and flags stay
        // the ones given at creation.
        Bundle args = getArguments();
        new Command<SearchRecipients.Request, SearchRecipients.Response>(getEpicConnection(), SearchRecipients.NAME,
                new SearchRecipients.Request(input.getText().toString(), args.getString("messageID"), args.getString("messageType"),
                        args.getBoolean("isForwardOrQuickNote"), args.getBoolean("isSendOrReminder")),
                SearchRecipients.Response.class).beginExecuteWithEvents(this);
    }

    @ServiceName(name = SearchRecipients.NAME)
    private void onSearched(Command<SearchRecipients.Request, SearchRecipients.Response> command) {
        // A reply that arrives after the view is gone (results null) or that carries an error is
        // dropped. An empty reply still clears the rows, since getRecipients() gives an empty
        // array, never null.
        if (results == null || command.hasError()) {
            return;
        }
        results.removeAllViews();
        for (Recipient found : command.getResponse().getRecipients()) {
            results.addView(row(found.getName(), v -> {
                // Duplicates are found by ID with TextUtils.equals, so two null IDs count as the
                // same. Tapping a recipient already chosen, for example ID 12 a second time,
                // clears the field and redraws but keeps one entry.
                if (recipients.stream().noneMatch(r -> TextUtils.equals(r.getID(), found.getID()))) {
                    recipients.add(found);
                }
                // Clearing the field also fires the base class's watcher, which cancels any
                // pending search and empties the result rows.
                input.setText("");
                showRecipients();
                notifyChanged();
            }));
        }
    }

    private void showRecipients() {
        selected.removeAllViews();
        for (Recipient recipient : recipients) {
            selected.addView(row(recipient.getName(), v -> {
                // Removes the first entry equal to this recipient, then rebuilds every row so each
                // listener refers to the current list.
                recipients.remove(recipient);
                showRecipients();
                notifyChanged();
            }));
        }
    }

    private void notifyChanged() {
        // Looked up on each change rather than held; when none is found the change simply goes
        // unreported.
        RecipientSearchListener listener = ActivityServiceLocator.find(this, RecipientSearchListener.class, false);
        if (listener != null) {
            listener.onRecipientsChanged();
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes also show up here and in what
     * onSaveInstanceState stores.
     */
    public List<Recipient> getRecipients() {
        return recipients;
    }
}
