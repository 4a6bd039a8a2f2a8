/*
 * Worker fragment with no view that asks the server for the printer list and reports the result to
 * its host. show adds at most one instance, tagged with the class name, to a host's child manager,
 * and passes the current printer through the arguments bundle; onCreate reads it back. Each
 * onResume sends the request. The callback routes the result to the listener found in onAttach:
 * failure goes to onPrinterListFailed and success to onPrintersLoaded. onPause detaches the
 * fragment, and onDetach drops the listener.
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

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.ArrayList;

/**
 * A Fragment which fetches a list of printers from the server.
 */
public class PrinterListFragment extends BaseFragment {
	/**
	 * Bundle key for the serialized current printer. The key is absent when there is no current
	 * printer.
	 */
	private static final String CURRENT_PRINTER_ARGS_KEY = "CURRENT_PRINTER_ARGS_KEY";
	
	public interface PrinterListListener {
		public void onPrinterListFailed();
		
		public void onPrintersLoaded(ArrayList<LabRecord> printers, boolean currentPrinterInvalid);
	}
	
	private LabRecord currentPrinter;
	private PrinterListListener listener;
	
	private static void addFragment(FragmentManager fm, LabRecord currentPrinter)
	{
		// Does nothing if a fragment with the class-name tag already exists, so repeated show
		// calls never add a second worker.
		PrinterListFragment target = (PrinterListFragment) fm.findFragmentByTag(PrinterListFragment.class.getName());
		
		if (target == null) {
			target = newInstance(currentPrinter);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(target, PrinterListFragment.class.getName());
			transaction.commit();
		}
	}
	
	private static PrinterListFragment newInstance(LabRecord currentPrinter)
	{
		Bundle fragmentArguments = new Bundle();
		// A null printer is left out of the bundle, so onCreate reads null back.
		if (currentPrinter != null) {
			fragmentArguments.putSerializable(CURRENT_PRINTER_ARGS_KEY, currentPrinter);
		}
		PrinterListFragment targetFragment = new PrinterListFragment();
		targetFragment.setArguments(fragmentArguments);
		return targetFragment;
	}
	
	private static void remove(FragmentManager fm)
	{
		// Does nothing when no fragment has the tag.
		PrinterListFragment target = (PrinterListFragment) fm.findFragmentByTag(PrinterListFragment.class.getName());
		
		if (target != null) {
			final FragmentTransaction ft = fm.beginTransaction();
			ft.remove(target);
			ft.commit();
		}
	}
	
	private void detachWorkerFragment()
	{
		// Uses the manager that holds this fragment, which is the host's child manager when the
		// fragment was added through show.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(this);
		ft.detach(this);
		ft.commit();
	}
	
	private void fetchPrinters()
	{
		// The command is configured step by step: the connection, the service name, the request
		// and response classes, and an option to suppress connection errors.
		Command<GetPrinterList$Request, GetPrinterList$Response> command = new LegacyServerCommand<GetPrinterList$Request, GetPrinterList$Response>();
		command.setConnection(getEpicConnection());
		command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Printing.GetPrinterList");
		command.setRequestClass(GetPrinterList$Request.class);
		command.setResponseClass(GetPrinterList$Response.class);
		command.setOptions(ConnectionOption.SuppressConnectionErrors);

		// Without a current printer, the request carries an empty ID rather than null.
		String currentPrinterId = (currentPrinter != null) ? currentPrinter.getID() : "";
		GetPrinterList$Request request = new GetPrinterList$Request(currentPrinterId);
		command.setRequest(request);
		// Registers the command with the tracker under the same transport name the request class
		// declares.
		ServiceRequestTracker.track(command).setRequestName("LabGetPrinterListRequest");
		
		// The callback receives the owning fragment and passes the finished command to its
		// handleResponse.
		command.beginExecute(this, new ServiceCallback<GetPrinterList$Request, GetPrinterList$Response, PrinterListFragment>() {
			@Override
			public void didFinish(PrinterListFragment owner, Command<GetPrinterList$Request, GetPrinterList$Response> command) {
				owner.handleResponse(command);
			}
		});
	}
	
	private void handleResponse(Command<GetPrinterList$Request, GetPrinterList$Response> command)
	{
		// hasError chooses the path. On success, the response's list, which may be null, and its
		// flag are passed on unchanged.
		if (command.hasError()) notifyFailure();
		else notifySuccess(command.getResponse());
	}
	
	private void notifyFailure()
	{
		listener.onPrinterListFailed();
	}
	
	private void notifySuccess(GetPrinterList$Response response)
	{
		listener.onPrintersLoaded(response.getAvailablePrinters(), response.getCurrentPrinterInvalid());
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		// Custom Fragment sub-class which does not draw anything
		return null;
	}
	
	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach(activity);
		
		// The activity is tried first, then the parent fragment. A host that is neither a listener
		// makes attach fail with IllegalStateException.
		if (activity != null && activity instanceof PrinterListListener) {
			listener = (PrinterListListener) activity;
		}
		else if (getParentFragment() != null && getParentFragment() instanceof PrinterListListener) {
			listener = (PrinterListListener) getParentFragment();
		}
		else {
			throw new IllegalStateException("The host of "+PrinterListFragment.class.getName()+" must implement "+PrinterListListener.class.getName());
		}
	}
	
	@Override
	public void onCreate (Bundle state)
	{
		super.onCreate(state);
		
		// currentPrinter stays null when the arguments or the key are missing.
		if (getArguments() != null) {
			currentPrinter = (LabRecord) getArguments().getSerializable(CURRENT_PRINTER_ARGS_KEY);
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		
		// Cleared so the fragment no longer holds a reference to its host after detaching.
		listener = null;
	}
	
	@Override
	public void onPause ()
	{
		super.onPause();
		
		// The worker detaches itself whenever it pauses, so it lives only while its host is
		// resumed.
		detachWorkerFragment();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// A new request is sent on every resume, including the first.
		fetchPrinters();
	}
	
	/**
	 * The type bound requires the host to be a listener at compile time, matching the check
	 * onAttach makes at run time.
	 */
	public static <F extends Fragment & PrinterListListener> void show(F host, LabRecord currentPrinter)
	{
		addFragment(host.getChildFragmentManager(), currentPrinter);
	}
	
	/**
	 * Removes the worker from the host's child manager if it is present.
	 */
	public static <F extends Fragment & PrinterListListener> void remove(F host)
	{
		remove(host.getChildFragmentManager());
	}
}
