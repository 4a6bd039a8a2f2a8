/*
 * Opens the first web address in a chat message's text, if it holds one.
 */
package com.brivitra.haiku.android.text;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;

public final class MessageLinkHandler {
    private MessageLinkHandler() {
    }

    /** True when the text held an address and it was opened. */
    public static boolean handle(String text, Fragment fragment, String patientId) {
        if (text == null || fragment.getActivity() == null) {
            return false;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        if (!matcher.find()) {
            return false;
        }
        String address = matcher.group();
        if (!address.contains("://")) {
            address = "https://" + address;
        }
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        return true;
    }
}
