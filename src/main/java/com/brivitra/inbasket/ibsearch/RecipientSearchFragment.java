/*
 * The composer's "to" line: the chosen recipients (a tap removes one) and a search field; typing
 * searches the server after a pause (SearchRecipients) and a found user or pool is added with a
 * tap. Text left in the field without a choice is a validation error the composer shows before it
 * sends. The composer hears each change (RecipientSearchListener).
 */
package com.brivitra.inbasket.ibsearch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.R;
import com.brivitra.inbasket.model.Recipient;

import java.util.ArrayList;
import java.util.List;

public class RecipientSearchFragment extends BaseFragment<Object, Object> {
    /** Typing pauses this long before the search goes out. */
    static final long SEARCH_DELAY_MILLIS = 400;

    public interface RecipientSearchListener {
        void onRecipientsChanged();

        void syncRecipientCounts();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable search = this::search;
    private ArrayList<Recipient> recipients;
    private EditText input;
    private TextView label;
    private LinearLayout selected;
    private LinearLayout results;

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
        View view = inflater.inflate(InBasketLayouts.compose_search, container, false);
        label = view.findViewById(InBasketIds.search_label);
        label.setText(R.string.ib_to_label);
        input = view.findViewById(InBasketIds.search_input);
        selected = view.findViewById(InBasketIds.search_selected);
        results = view.findViewById(InBasketIds.search_results);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                handler.removeCallbacks(search);
                results.removeAllViews();
                if (s.length() > 0) {
                    handler.postDelayed(search, SEARCH_DELAY_MILLIS);
                }
            }
        });
        showRecipients();
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(search);
        super.onDestroyView();
    }

    private void search() {
        Bundle args = getArguments();
        new Command<SearchRecipients.Request, SearchRecipients.Response>(getEpicConnection(), SearchRecipients.NAME,
                new SearchRecipients.Request(input.getText().toString(), args.getString("messageID"), args.getString("messageType"),
                        args.getBoolean("isForwardOrQuickNote"), args.getBoolean("isSendOrReminder")),
                SearchRecipients.Response.class).beginExecuteWithEvents(this);
    }

    @ServiceName(name = SearchRecipients.NAME)
    private void onSearched(Command<SearchRecipients.Request, SearchRecipients.Response> command) {
        if (results == null || command.hasError()) {
            return;
        }
        results.removeAllViews();
        for (Recipient found : command.getResponse().getRecipients()) {
            results.addView(row(found.getName(), v -> {
                recipients.add(found);
                input.setText("");
                showRecipients();
                notifyChanged();
            }));
        }
    }

    private TextView row(String text, View.OnClickListener onClick) {
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, results, false);
        row.setText(text);
        row.setOnClickListener(onClick);
        return row;
    }

    private void showRecipients() {
        selected.removeAllViews();
        for (Recipient recipient : recipients) {
            selected.addView(row(recipient.getName(), v -> {
                recipients.remove(recipient);
                showRecipients();
                notifyChanged();
            }));
        }
    }

    private void notifyChanged() {
        RecipientSearchListener listener = ActivityServiceLocator.find(this, RecipientSearchListener.class, false);
        if (listener != null) {
            listener.onRecipientsChanged();
        }
    }

    public List<Recipient> getRecipients() {
        return recipients;
    }

    /** Text typed without choosing whom it names; empty when there is none. */
    public String getValidationError() {
        return input == null || TextUtils.isEmpty(input.getText()) ? "" : getString(R.string.ib_recipient_not_chosen, input.getText());
    }

    public int getLabelWidth() {
        return label == null ? 0 : label.getWidth();
    }

    public void setLabelWidth(int width) {
        label.setMinWidth(width);
    }
}
