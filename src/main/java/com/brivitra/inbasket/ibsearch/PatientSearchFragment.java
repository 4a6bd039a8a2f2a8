/*
 * The blank composer's patient line: a search field; typing searches the server's patients after
 * a pause (the patient list's SearchPatients) and a found patient is chosen with a tap (a tap on
 * the chosen one clears it). Text left in the field without a choice is a validation error the
 * composer shows before it sends. The composer hears each change (PatientSearchListener).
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
import com.brivitra.patientmanagement.patientlist.command.SearchPatients;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;

public class PatientSearchFragment extends BaseFragment<Object, Object> {
    public interface PatientSearchListener {
        void onRecipientsChanged();

        void syncRecipientCounts();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable search = this::search;
    private String patientId = "";
    private String patientName;
    private EditText input;
    private TextView label;
    private LinearLayout selected;
    private LinearLayout results;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            patientId = savedInstanceState.getString("patientID", "");
            patientName = savedInstanceState.getString("patientName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("patientID", patientId);
        outState.putString("patientName", patientName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(InBasketLayouts.compose_search, container, false);
        label = view.findViewById(InBasketIds.search_label);
        label.setText(R.string.ib_patient_label);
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
                    handler.postDelayed(search, RecipientSearchFragment.SEARCH_DELAY_MILLIS);
                }
            }
        });
        showPatient();
        // Once laid out, the composer lines this label up with the recipients' one.
        view.post(() -> {
            PatientSearchListener listener = getListener();
            if (listener != null && getView() != null) {
                listener.syncRecipientCounts();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(search);
        super.onDestroyView();
    }

    private PatientSearchListener getListener() {
        return ActivityServiceLocator.find(this, PatientSearchListener.class, false);
    }

    private void search() {
        new Command<SearchPatients.Request, SearchPatients.Response>(getEpicConnection(), SearchPatients.COMMAND_NAME,
                new SearchPatients.Request(input.getText().toString(), null), SearchPatients.Response.class)
                .beginExecuteWithEvents(this);
    }

    @ServiceName(name = SearchPatients.COMMAND_NAME)
    private void onSearched(Command<SearchPatients.Request, SearchPatients.Response> command) {
        if (results == null || command.hasError() || command.getResponse().getPatients() == null) {
            return;
        }
        results.removeAllViews();
        for (PLPatient found : command.getResponse().getPatients()) {
            results.addView(row(found.getName(), v -> choose(found.getID(), found.getName())));
        }
    }

    private void choose(String id, String name) {
        patientId = id == null ? "" : id;
        patientName = name;
        input.setText("");
        showPatient();
        PatientSearchListener listener = getListener();
        if (listener != null) {
            listener.onRecipientsChanged();
        }
    }

    private TextView row(String text, View.OnClickListener onClick) {
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, results, false);
        row.setText(text);
        row.setOnClickListener(onClick);
        return row;
    }

    private void showPatient() {
        selected.removeAllViews();
        if (!patientId.isEmpty()) {
            selected.addView(row(patientName, v -> choose(null, null)));
        }
    }

    public String getPatientId() {
        return patientId;
    }

    /** Text typed without choosing whom it names; empty when there is none. */
    public String getValidationError() {
        return input == null || TextUtils.isEmpty(input.getText()) ? "" : getString(R.string.ib_patient_not_chosen, input.getText());
    }

    public int getLabelWidth() {
        return label == null ? 0 : label.getWidth();
    }

    public void setLabelWidth(int width) {
        label.setMinWidth(width);
    }
}
