/*
 * Base of the web page screens that show a server page (a report) and can be refreshed: the in-app
 * browser's page and script commands, and the RefreshDialog a command shows when the server says
 * the page must load again: it shows the server's title and message, and closing it reloads the
 * page of the screen it was shown over.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewFragment;

public abstract class showCartOnResume extends WebViewFragment {

    public static class RefreshDialog extends AlertDialogFragment<Object> {
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            Fragment parent = getParentFragment();
            if (parent instanceof showCartOnResume && getActivity() != null && !getActivity().isChangingConfigurations()) {
                ((showCartOnResume) parent).reload();
            }
        }
    }
}
