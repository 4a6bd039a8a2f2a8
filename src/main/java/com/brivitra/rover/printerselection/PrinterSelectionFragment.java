/*
 * Printer picker dialog that fills its list through PrinterListFragment and resolves scanned
 * barcodes through PrinterLookupFragment. On resume it installs a barcode receiver, shows progress
 * and starts the list worker. The loaded list is shown behind an empty first entry. A scan stops
 * further barcodes and starts a lookup. A found printer goes to the parent
 * PrinterSelectionListener, while a miss or a failure shows a toast and restarts scanning.
 */
package com.brivitra.rover.printerselection;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.core.Record;
import com.brivitra.rover.StringResourceIds;

import java.util.ArrayList;

/**
 * Allows selection or scanning of a printer for use in printing
 * 
 *
 */
public class PrinterSelectionFragment extends BasePrinterSearchFragment
	implements PrinterLookupFragment.PrinterLookupCallback, PrinterListFragment.PrinterListListener
{	
	private ArrayList<Record> printerItems;
	
	@Override
	public void onPrinterChosen(LabRecord printer)
	{
		// The lookup worker is removed first in every outcome, so a later scan can add a fresh
		// one.
		PrinterLookupFragment.remove(this);
		hideProgressBar();
		
		if (printer == null) {
			// Lookup returned no printer
			Toast.makeText(getContext(), StringResourceIds.printerNotFound, Toast.LENGTH_LONG).show();
			BarcodeReader.startReceivingBarcodes(barcodeReceiver);
		} else {
			listener.onPrinterSelected(printer);
		}
	}
	
	@Override
	public void onPrinterLookupFailed()
	{
		PrinterLookupFragment.remove(this);
		hideProgressBar();
		
		Toast.makeText(getContext(), StringResourceIds.printerLoadError, Toast.LENGTH_LONG).show();
		BarcodeReader.startReceivingBarcodes(barcodeReceiver);
	}
	
	@Override
	public void onRecordSelected (Record record)
	{
		super.onRecordSelected(record);
		// Choosing from the list discards any lookup still running from a scan.
		PrinterLookupFragment.remove(this);
	}
	
	public void onAttach (Activity activity)
	{
		super.onAttach(activity);
		
		/*
		 * Hosting fragment must implement PrinterSelectionListener
		 */
		if (getParentFragment() == null || !(getParentFragment() instanceof PrinterSelectionListener)) {
			throw new IllegalStateException("The host of "+BasePrinterSearchFragment.class.getName()+" must implement "+PrinterSelectionListener.class.getName());
		}
		
		listener = (PrinterSelectionListener) getParentFragment();
	}
	
	public void onCancel (DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Cancelling also drops any pending lookup.
		PrinterLookupFragment.remove(this);
	}
	
	
	public void onResume ()
	{
		// A new receiver is created on every resume and assigned before super.onResume() runs.
		barcodeReceiver = new ScanHost() {
			@Override
			public Fragment getHostFragment() {
				return PrinterSelectionFragment.this;
			}
			
			@Override
			public ButtonType getButtonType() {
				return ButtonType.Floating;
			}
			
			@Override
			public void barcodeReceived(String barcode) {
				// Scanning stays off until the lookup ends, when onPrinterChosen or
				// onPrinterLookupFailed turns it back on.
				BarcodeReader.stopReceivingBarcodes();
				PrinterSelectionFragment.this.showProgressBar();
				PrinterLookupFragment.show(PrinterSelectionFragment.this, barcode);
			}
		};
		
		showProgressBar();
		// The current selection is converted to a LabRecord so that its ID goes into the list
		// request.
		PrinterListFragment.show(this, new LabRecord(selectedRecord));	
		
		super.onResume();
	}

	@Override
	public void onPrintersLoaded(ArrayList<LabRecord> printers, boolean currentPrinterInvalid) {
		PrinterListFragment.remove(this);
		// A null list is treated as empty.
		printers = (printers == null) ? new ArrayList<LabRecord>() : printers;
		
		// Convert to Records
		ArrayList<Record> records = new ArrayList<Record>();
		// The empty entry always sits at index 0, so two printers give three items and a null list
		// gives one.
		records.add(0, createEmptyRecord());
		
		for (LabRecord record : printers) {
			records.add(record.convertToRecord());
		}
		printerItems = records;
		
		hideProgressBar();
		getAdapter().setItems(printerItems);
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Lets callers restart scanning with the receiver built in onResume.
	 */
	public void resumeBarcodeScanning()
	{
		BarcodeReader.startReceivingBarcodes(barcodeReceiver);
	}
	
	@Override
	public void onPrinterListFailed() {
		PrinterListFragment.remove(this);
		Toast.makeText(getContext(), StringResourceIds.printerLoadError, Toast.LENGTH_LONG).show();
		hideProgressBar();
		// A failed list closes the dialog through onCancel, which also removes any lookup worker.
		onCancel(getDialog());
	}
}
