/*
 * Looks up one printer by ID on the server from a headless worker fragment and reports the result
 * to its parent fragment. A host calls show, which adds at most one instance under the class-name
 * tag to the host's child fragment manager, with the ID in its arguments. onCreate reads the ID
 * back, onAttach binds the parent as callback, and onResume sends the request. The response
 * reaches onLookupFinished, which calls exactly one of the two callback methods, and onPause
 * removes the worker again.
 */
package com.brivitra.rover.printerselection;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

public class PrinterLookupFragment extends BaseFragment {

    /**
     * A callback to this worker fragment
     */
    public interface PrinterLookupCallback {
        /**
         * Receives the printer taken from the response when the finished command reports no error.
         */
        void onPrinterChosen(LabRecord printer);

        /**
         * Called instead of onPrinterChosen whenever the finished command reports an error; no
         * printer is passed.
         */
        void onPrinterLookupFailed();
    }

    /**
     * Set in onAttach from the parent fragment and cleared in onDetach, so it is non-null only
     * while attached.
     */
    private PrinterLookupCallback callback;
    /**
     * Read from the arguments in onCreate; it stays null if the fragment has no arguments, and is
     * then sent as-is in the request.
     */
    private String printerId;

    /**
     * Creates and attaches the worker to the specified fragment. The specified fragment must implement
     * {@link PrinterLookupCallback}
     * @param target Receiver of the callback
     * @param printerId Printer ID to lookup
     * @param <F> Target type
     */
    public static <F extends Fragment & PrinterLookupCallback> void show(F target, String printerId) {
        // Uses the target's child fragment manager so the worker's parent is the target, which
        // onAttach requires to implement the callback.
        addFragment(target.getChildFragmentManager(), printerId);
    }

    private static void addFragment(FragmentManager fm, String printerId) {
        // The class name is the tag, so a second show while a worker is present finds it and does
        // nothing, even when printerId differs; the new ID is then ignored.
        PrinterLookupFragment fragment = (PrinterLookupFragment) fm.findFragmentByTag(PrinterLookupFragment.class.getName());
        if (fragment == null) {
            fragment = newInstance(printerId);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(fragment, PrinterLookupFragment.class.getName());
            // The commit runs later, when the fragment manager executes pending transactions; only
            // then is the worker attached and resumed.
            transaction.commit();
        }
    }

    private static PrinterLookupFragment newInstance(String printerId) {
        Bundle args = new Bundle();
        // Kept in the arguments rather than only in a field so the ID survives recreation of the
        // fragment; onCreate reads it back under the same key.
        args.putString("PRINTER_ID_ARGS_KEY", printerId);
        PrinterLookupFragment fragment = new PrinterLookupFragment();
        fragment.setArguments(args);
        return  fragment;
    }

    /**
     * Requests the printer with the stored ID from the server
     */
    private void requestPrinterLookup() {
        Command<PrinterLookup.Request, PrinterLookup.Response> command = new LegacyServerCommand<>();
        command.setConnection(getEpicConnection());
        command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Printing.PrinterLookup");
        command.setRequestClass(PrinterLookup.Request.class);
        command.setResponseClass(PrinterLookup.Response.class);
        command.setOptions(ConnectionOption.SuppressConnectionErrors);
        command.setRequest(new PrinterLookup.Request(printerId));

        ServiceRequestTracker.forCommand(command).setRequestName("LabPrinterLookupRequest");

        // didFinish gets the fragment as a parameter and forwards to onLookupFinished on that
        // instance rather than through the enclosing this.
        command.beginExecute(this, new ServiceCallback<PrinterLookup.Request, PrinterLookup.Response, PrinterLookupFragment>() {
            @Override
            public void didFinish(PrinterLookupFragment instance, Command<PrinterLookup.Request, PrinterLookup.Response> command) {
                instance.onLookupFinished(command);
            }
        });
    }

    /**
     * Passes the lookup result to the callback
     * @param command Lookup result
     */
    private void onLookupFinished(Command<PrinterLookup.Request, PrinterLookup.Response> command) {
        // Any error goes to notifyLookupFailed; getResponse is read only when there is none.
        if (command.hasError()) {
            notifyLookupFailed();
        } else {
            notifyPrinterFound(command.getResponse());
        }
    }

    /**
     * Requires the parent fragment to implement the {@link PrinterLookupCallback} interface and
     * keeps it as the callback
     * @param activity Activity the fragment is attached to
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Listen for the parent fragment
        if (getParentFragment() != null && getParentFragment() instanceof PrinterLookupCallback) {
            callback = (PrinterLookupCallback) getParentFragment();
        } else {
            // Fails as soon as the worker is attached under a parent that lacks the callback, or
            // with no parent fragment at all, since every result path dereferences callback.
            throw new IllegalStateException("The host of " + PrinterLookupFragment.class.getName() + " must implement " + PrinterLookupCallback.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the printer ID from the arguments
        if (getArguments() != null) {
            printerId = getArguments().getString("PRINTER_ID_ARGS_KEY");
        }
    }

    /**
     * Drops the reference to the callback
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the parent reference so a detached worker does not hold it.
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes itself on every pause, so a lookup lasts one resumed period; a host must call
        // show again to retry.
        detachWorkerFragment();
    }

    /**
     * Start the request for the printer
     */
    @Override
    public void onResume() {
        super.onResume();
        // Sends a new request on each resume; since onPause removes the fragment, this normally
        // runs once per show.
        requestPrinterLookup();
    }

    /**
     * Notify the listener that the lookup failed
     */
    private void notifyLookupFailed() {
        callback.onPrinterLookupFailed();
    }

    /**
     * Notify the listener of the selected printer
     * @param response Response that contains the printer
     */
    private void notifyPrinterFound(PrinterLookup.Response response) {
        // Hands only the printer from the response to the parent, not the response itself.
        callback.onPrinterChosen(response.getPrinter());
    }

    /**
     * Removes and detaches this worker fragment from its fragment manager.
     */
    private void detachWorkerFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        // Removes and detaches in one transaction through the fragment manager that holds this
        // worker.
        transaction.detach(this);
        transaction.commit();
    }

    /**
     * Removes the fragment from the specified fragment
     * @param target Fragment specifying the child to remove
     * @param <F> Type of the target
     */
    public static <F extends Fragment & PrinterLookupCallback> void remove(F target) {
        FragmentManager fm = target.getChildFragmentManager();
        remove(fm);
    }

    private static void remove(FragmentManager fm) {
        // Looks the worker up by the same class-name tag that addFragment uses; does nothing when
        // none is present, for example after onPause has already removed it.
        PrinterLookupFragment fragment = (PrinterLookupFragment) fm.findFragmentByTag(PrinterLookupFragment.class.getName());
        if (fragment != null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view: the worker is added without a container and only does background work.
        return null;
    }
}
