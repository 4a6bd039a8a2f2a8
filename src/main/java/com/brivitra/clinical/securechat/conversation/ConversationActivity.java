/*
 * One conversation's screen: shows ConversationFragment for the conversation its intent carries.
 * The conversation list starts it for a result (code 1). A tap on the chat's patient opens the
 * patient, as the participants screen does, and closes the conversation once it opens.
 */
package com.brivitra.clinical.securechat.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public class ConversationActivity extends HaikuActivity implements ConversationSummaryFragment.OpenPatientListener {

    public static Intent createIntent(Context context, Conversation conversation) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(Conversation.ARG_CONVERSATION, conversation);
        return intent;
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            Conversation conversation = (Conversation) getIntent().getSerializableExtra(Conversation.ARG_CONVERSATION);
            // The fragment's class name tags its TypingUserManager, so the fragment has its own tag.
            launchFragmentWithTag(ConversationFragment.class, ConversationFragment.createArguments(conversation),
                    "CONVERSATION_FRAGMENT");
        }
    }

    @Override
    public void onOpenPatient(Patient patient) {
        if (OpenPatientUriParser.openWithoutMenuEntry(this, patient.getID(), patient.getDAT(), OpenPatientSource.SecureChat)) {
            finish();
        }
    }
}
