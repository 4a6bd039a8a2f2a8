/*
 * Runs the in-basket load in a retained fragment with no view and reports the result to a callback
 * found through CallbackHelper on attach. Static helpers add or remove the single instance, looked
 * up by its class-name tag. The first resume, and each resume after a pause, resets the shared
 * in-basket, shows progress and starts a LoadInBasketCommand. Pausing cancels that command and
 * clears the started flag, so the next resume reloads.
 */
package com.brivitra.inbasket;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.commands.LoadInBasketCommand;

public class InBasketFragment extends BaseFragment {

    public interface InBasketCallback {
        void onInBasketLoaded(final InBasketResponse inBasket);
        void onInBasketError();
    }

    /**
     * The class name is both the tag and the class to instantiate; while one is registered,
     * another call adds nothing and returns false.
     */
    protected static boolean addFragmentIfAbsent(final FragmentManager fm, final Bundle args, final Context context) {
        final String tag = InBasketFragment.class.getName();

        if (fm.findFragmentByTag(tag) == null) {
            final InBasketFragment fragment =
                    InBasketFragment.class.cast(Fragment.instantiate(context, tag));
            fragment.setArguments(args);

            final FragmentTransaction trans = fm.beginTransaction();
            trans.add(fragment, tag);
            trans.commit();
            return true;
        }

        return false;
    }

    /**
     * Returns false when no fragment with this tag is registered.
     */
    protected static boolean removeFragment(final FragmentManager fm) {
        final String tag = InBasketFragment.class.getName();

        final Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            final FragmentTransaction trans = fm.beginTransaction();
            trans.remove(fragment);
            trans.commit();
            return true;
        }

        return false;
    }

    private InBasketCallback callback;
    /**
     * Keeps a second load from starting within one resumed period; onPause resets it.
     */
    private boolean started;
    private LoadInBasketCommand loadTask;

    // Attach

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        this.callback = ActivityServiceLocator.findCallback(this, InBasketCallback.class);
    }

    /**
     * Returns no view, so the fragment only does background loading.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance when the activity is re-created, instead of building a new one.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the pending load and drops the reference; the next onResume starts a fresh one.
        Command.cancel(this.loadTask);
        this.loadTask = null;

        this.started = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!this.started) {
            this.started = true;

            loadInBasket();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("HasStarted", this.started);
    }

    // Inbasket

    private void loadInBasket() {

        // Shared in-basket state is reset and progress shown before the command starts; the
        // delegate then sends either the error or the response to the callback.
        InBasketHolder.resetInBasket(getEpicSettings());
        showProgressBar();

        this.loadTask = new LoadInBasketCommand(getHaikuActivity());
        this.loadTask.beginExecuteWithDelegate(this, new ResponseDelegate<Object, InBasketResponse>() {
            @Override
            public void commandDidFinish(CallContext ctx, Command<?, ? extends InBasketResponse> cmd) {
                if (cmd.hasError()) {
                    callback.onInBasketError();
                } else {
                    callback.onInBasketLoaded(cmd.getResponse());
                }
            }
        });
    }
}
