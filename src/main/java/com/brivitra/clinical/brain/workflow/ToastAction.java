/*
 * Fragment callback that shows an Android Toast from a string resource in the context of the
 * fragment it is applied to, formatting the text with arguments when an argument array is present.
 */
package com.brivitra.clinical.brain.workflow;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public final class ToastAction implements FragmentRouteCallback {

    private final int messageRes;
    private final int duration;
    private final Object[] messageResArgs;

    public ToastAction(int messageRes,
                       int duration,
                       Object[] messageResArgs) {
        this.messageRes = messageRes;
        this.duration = duration;
        this.messageResArgs = messageResArgs;
    }

    /**
     * Calls the other constructor providing default values of {@code null} for {@code messageResArgs}.
     */
    public ToastAction(int messageRes, int duration) {
        this(messageRes, duration, null);
    }

    @Override
    public void apply(Fragment owner, int requestCode) {
        // Any non-null array, even an empty one, is formatted through getString with the
        // arguments; requestCode is ignored in both branches.
        if (messageResArgs != null) {
            Context context = owner.getContext();
            Context stringContext = owner.getContext();
            String text = stringContext != null
                    ? stringContext.getString(messageRes, messageResArgs)
                    : null;
            Toast.makeText(context,
                    text,
                    duration)
                    .show();
        } else {
            // Without arguments the resource ID is passed straight to Toast, which resolves the
            // string itself.
            Toast.makeText(owner.getContext(),
                    messageRes,
                    duration)
                    .show();
        }
    }
}
