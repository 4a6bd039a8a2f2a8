/*
 * Builds the alert shown for a save-data message. Custom formula and data integrity messages get a
 * list of their individual messages: a RecyclerView with dividers and sticky section headers,
 * returned as this subclass's custom view. All other types become a plain TextAlert carrying the
 * message text. Both forms map the response severity through
 * AlertSeverity.fromSaveDataMessageSeverity.
 */
package com.brivitra.clinical.flowsheets.formulas;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.controls.sectioned.DividerDecoration;
import com.brivitra.clinical.controls.stickyheader.HeaderCacheObserver;
import com.brivitra.clinical.controls.stickyheader.StickyHeaderDecoration;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.model.flowsheets.SaveDataCommonMessage;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.haiku.resources.flowsheets.MessageSeverity;
import com.brivitra.haiku.resources.flowsheets.MessageType;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;

public class SaveDataAlertFactory extends TextAlert {
    /**
     * Set only for the list form, and returned by createCustomView.
     */
    private RecyclerView recyclerView = null;

    private SaveDataAlertFactory(Context context, RecyclerView recyclerView, String headerText, MessageSeverity severity) {
        // No message text is passed, since the content comes from the list view.
        super(context, null, headerText, AlertSeverity.fromSaveDataMessageSeverity(severity));
        this.recyclerView = recyclerView;
    }

    public static TextAlert createAlert(Context context, SaveDataMessageEntity response) {
        // Only these two types are shown as per-row message lists. Every other type falls back to
        // plain text.
        if (response.type == MessageType.CustomFormula || response.type == MessageType.DataIntegrity) {
            return createMessageListAlert(context, response);
        } else {
            return createTextAlert(context, response);
        }
    }

    /**
     * Creates a list alert for showing custom formula / data integrity errors with the values that caused the error
     */
    private static SaveDataAlertFactory createMessageListAlert(Context context, SaveDataMessageEntity response) {
        MessageType type = response.type;
        // The same list instance backs both the adapter and the header handler.
        final ArrayList<? extends SaveDataCommonMessage> messages = SaveDataCommonMessage.getMessageList(response);

        final RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(ColorUtils.getColor(context, ColorRes.alertBackground));
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        final SaveDataMessageAdapter adapter = new SaveDataMessageAdapter(messages, context, type);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        SaveDataMessageAdapter2 headerHandler = new SaveDataMessageAdapter2(messages);
        HeaderCacheObserver headerCacheObserver = new HeaderCacheObserver(recyclerView, headerHandler);
        // The sticky header decoration takes both the header cache observer and the adapter.
        StickyHeaderDecoration headerDecoration = new StickyHeaderDecoration(headerCacheObserver, adapter);

        // The divider goes in at index 0 and the header decoration at index 1, so RecyclerView
        // draws the headers after the dividers, on top of them.
        recyclerView.addItemDecoration(new DividerDecoration(context.getResources().getDrawable(FlowsheetResourceIds2.listDivider)), 0);
        recyclerView.addItemDecoration(headerDecoration, 1);

        return new SaveDataAlertFactory(context, recyclerView, response.messageHeader, response.severity);
    }

    /**
     * Creates a dialog alert for showing the message text of a save data message
     */
    private static TextAlert createTextAlert(Context context, SaveDataMessageEntity response) {
        return new TextAlert(context, response.messageText, response.messageHeader, AlertSeverity.fromSaveDataMessageSeverity(response.severity));
    }

    @Override
    protected View createCustomView() {
        // Returns the list built in createMessageListAlert.
        return recyclerView;
    }

    @Override
    protected String getTitle() {
        return null;
    }
}
