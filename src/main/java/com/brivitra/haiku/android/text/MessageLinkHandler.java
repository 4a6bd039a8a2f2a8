/*
 * Opens the first web address in a chat message's text, if it holds one; else a phone number in
 * it is turned into its calling link by the server (GetPhoneNumberLink), which then opens.
 */
package com.brivitra.haiku.android.text;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.services.GetPhoneNumberLink$Request;
import com.brivitra.clinical.securechat.services.GetPhoneNumberLink$Response;
import com.brivitra.communication.Command;
import com.brivitra.communication.ExecutionState;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.regex.Matcher;

public final class MessageLinkHandler {
    private MessageLinkHandler() {
    }

    /** True when the text held an address or a phone number and it was handled. */
    public static boolean handle(String text, Fragment fragment, String patientId) {
        // Nothing can be started without an attached activity, so the call reports the text as not
        // handled.
        if (text == null || fragment.getActivity() == null) {
            return false;
        }
        // Only the first web address found is used; in "see example.org or test.org" only
        // example.org opens.
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        if (!matcher.find()) {
            // The phone lookup needs a BaseFragment's connection, so for any other fragment a text
            // without an address returns false.
            return fragment instanceof BaseFragment && callPhoneNumber(text, (BaseFragment<?, ?>) fragment);
        }
        String address = matcher.group();
        if (!address.contains("://")) {
            address = "https://" + address;
        }
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        return true;
    }

    /**
     * Returns true as soon as a number is found and the request is sent, before the server
     * answers; the link opens later in the delegate.
     */
    private static boolean callPhoneNumber(String text, BaseFragment<?, ?> fragment) {
        Matcher matcher = Patterns.PHONE.matcher(text);
        if (!matcher.find()) {
            return false;
        }
        GetPhoneNumberLink$Request request = new GetPhoneNumberLink$Request();
        request.setPhoneNumber(matcher.group());
        new Command<>(fragment.getEpicConnection(), "Epic.Mobile.SecureChat.GetPhoneNumberLink", request,
                GetPhoneNumberLink$Response.class).beginExecuteWithDelegate(fragment, (context, command) -> {
            GetPhoneNumberLink$Response response = command.getResponse();
            // The answer can arrive after the fragment has left its activity; it is then dropped
            // with no toast.
            if (fragment.getActivity() == null) {
                return;
            }
            // The link opens only when all three hold: the command succeeded, the status is 0 and
            // a contact item came back.
            if (command.getState() == ExecutionState.Succeeded && response.getStatus() == 0 && response.getContactItem() != null) {
                fragment.startActivity(IntentFactory.createIntent(fragment.getContext(), response.getContactItem().getLink()));
            } else {
                // The server's own error message is shown when present, else the app's generic
                // failure text.
                Toast.makeText(fragment.getContext(), response != null && response.getErrorMessage() != null
                        ? response.getErrorMessage() : fragment.getString(StringIds.phone_number_link_failed), Toast.LENGTH_LONG).show();
            }
        });
        return true;
    }
}
