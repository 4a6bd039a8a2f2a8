/*
 * A command's delegate that outlives its fragment: it keeps the application context and the
 * fragment (the target), hands the response to onResponse only while that fragment is still
 * active, and always calls onCompleted, which must not need the fragment.
 */
package com.brivitra.clinical.securechat.core;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ResponseDelegate;

public abstract class FragmentCommandCallback<Req, Resp> implements ResponseDelegate<Req, Resp> {
    private final Fragment target;
    private final Context appContext;

    protected FragmentCommandCallback(Fragment target) {
        this.target = target;
        this.appContext = target == null || target.getContext() == null ? null : target.getContext().getApplicationContext();
    }

    public static boolean isFragmentActive(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && fragment.getActivity() != null
                && !fragment.getActivity().isFinishing();
    }

    protected Fragment getTarget() {
        return target;
    }

    protected Context getAppContext() {
        return appContext;
    }

    protected abstract void onResponse(Command<? extends Req, ? extends Resp> command);

    protected void onCompleted(Command<? extends Req, ? extends Resp> command) {
    }

    @Override
    public void commandDidFinish(CallContext context, Command<? extends Req, ? extends Resp> command) {
        if (isFragmentActive(target)) {
            onResponse(command);
        }
        onCompleted(command);
    }
}
