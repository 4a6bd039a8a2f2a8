/*
 * A two-button alert fragment that reports accept or cancel to a listener found when the fragment
 * attaches. Companion.newArgs adds optional button titles to the base title, message and
 * close-button arguments. addButtons reads those titles back and falls back to the accept and
 * cancel resource strings when a title is absent. The listener is looked up in onAttach and
 * cleared in onDetach, so clicks reach it only while the fragment is attached.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog.Builder;

import java.util.HashMap;

import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

public final class ConfirmationDialog extends AlertDialogFragment<Object> {
    public final static String ACCEPT_BUTTON_TITLE_KEY = "AcceptButtonTitle";
    public final static String CANCEL_BUTTON_TITLE_KEY = "CancelButtonTitle";

    /**
     * Companion has a private constructor, so this shared instance is the only way to reach
     * newArgs.
     */
    public static final Companion companion = new Companion();

    private ConfirmationDialog.Listener listener;
    private HashMap viewCache;

    public interface Listener {

        void onAccepted(ConfirmationDialog confirmationDialog);

        void onCancelled(ConfirmationDialog confirmationDialog);
    }

    public static final class Companion {
        /**
         * Either button title may be null. addButtons then uses the default resource string for
         * that button.
         */
        public Bundle newArgs(CharSequence title, CharSequence message, boolean hasCloseButton, CharSequence acceptButtonTitle, CharSequence cancelButtonTitle) {
            Bundle args = AlertDialogFragment.buildArguments(title, message, hasCloseButton);
            args.putCharSequence(ACCEPT_BUTTON_TITLE_KEY, acceptButtonTitle);
            args.putCharSequence(CANCEL_BUTTON_TITLE_KEY, cancelButtonTitle);
            return args;
        }

        private Companion() { }
    }

    @Override
    protected void addButtons(Builder builder) {
        CharSequence acceptTitle;
        CharSequence cancelTitle;
        String defaultTitle;
        // The labeled block's break skips the fallback when the arguments hold a title. Otherwise
        // the default comes from resources, and with no context the title stays null.
        acceptTitleFound: {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                acceptTitle = arguments.getCharSequence(ACCEPT_BUTTON_TITLE_KEY);
                if (acceptTitle != null) {
                    break acceptTitleFound;
                }
            }

            Context context = this.getContext();
            if (context != null) {
                defaultTitle = context.getString(StringIds.accept);
            } else {
                defaultTitle = null;
            }

            acceptTitle = defaultTitle;
        }

        // Same lookup as for the accept title, but for the negative button, with the cancel string
        // as its default.
        cancelTitleFound: {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                cancelTitle = arguments.getCharSequence(CANCEL_BUTTON_TITLE_KEY);
                if (cancelTitle != null) {
                    break cancelTitleFound;
                }
            }

            Context context = this.getContext();
            if (context != null) {
                defaultTitle = context.getString(StringIds.cancel);
            } else {
                defaultTitle = null;
            }

            cancelTitle = defaultTitle;
        }

        if (builder != null) {
            builder.setPositiveButton(acceptTitle,  (new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The listener is read when the click happens rather than captured when the
                    // button is built. After onDetach the read yields null and no callback fires.
                    ConfirmationDialog.Listener listener = ConfirmationDialog.getListener(ConfirmationDialog.this);
                    if (listener != null) {
                        listener.onAccepted(ConfirmationDialog.this);
                    }
                }
            }));
        }

        if (builder != null) {
            builder.setNegativeButton(cancelTitle,  (new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    ConfirmationDialog.Listener listener = ConfirmationDialog.getListener(ConfirmationDialog.this);
                    if (listener != null) {
                        listener.onCancelled(ConfirmationDialog.this);
                    }
                }
            }));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The click handlers check the listener for null, so a host that supplies none only loses
        // the callbacks.
        this.listener = ActivityServiceLocator.find(this, ConfirmationDialog.Listener.class, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means clicks that arrive after detach no longer reach the old
        // host.
        this.listener = null;
    }

    public void clearViewCache() {
        // Does nothing while the cache is null.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * The anonymous click listeners use this static accessor to read the private listener field.
     */
    public static final ConfirmationDialog.Listener getListener(ConfirmationDialog $this) {
        return $this.listener;
    }
}
