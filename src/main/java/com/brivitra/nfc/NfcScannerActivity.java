/*
 * Receives an NDEF-discovered intent and decides whether the scanned tag can go to the patient
 * activity currently shown. onCreate runs a chain of checks in order: sync state, host activity,
 * patient context, connectivity, and finally whether the host is an instance of a patient activity
 * class looked up by name. The first failing check shows an error message. The activity finishes
 * as soon as it resumes. When every check passed, onStop reads the UUID from the saved intent and
 * starts the patient activity through the host with reorder-to-front.
 */
package com.brivitra.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.android.ComponentLifecycleCallbacks;
import com.brivitra.android.EpicApplicationContext;
import com.brivitra.android.EpicHostActivity;
import com.brivitra.communication.ContextType;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.activities.MessageDisplay;
import com.brivitra.haiku.android.infrastructure.sync.SyncUtils;

/**
 * This class is responsible for determining what to do when an NFC scan is registered by the
 * android device. If the host activity is a patient activity in patient context, the scanned
 * tag is passed to it, otherwise an appropriate message is posted.
 *
 */
public class NfcScannerActivity extends AppCompatActivity {
	
	private Intent nfcIntent;
    private EpicHostActivity hostActivity; // Activity the scanned tag is passed to.
    /**
     * Set only when every check in onCreate passed. onStop forwards the scan only when it is true.
     */
    private boolean roverDetected = false;
    /**
     * Left null when onCreate returns before creating it (wrong action or no application), so any
     * use of it must come after that point.
     */
    MessageDisplay messenger;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nfcIntent = getIntent();
        
        // Only NDEF intents are handled. For any other action every field keeps its default, and
        // the activity simply finishes on resume.
        if(!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(nfcIntent.getAction())){
        	return;
        }
        
        HaikuApplication application = (HaikuApplication)this.getApplication();
        
    	if(application == null ){
    		return;
    	}
    	
    	messenger = new MessageDisplay();
        if(SyncUtils.isSyncRequired(application.getSyncManager())){
        	messenger.showMessage(this, getString(IdResources.errorNotSynced));
    		return;
    	}
        
        ComponentLifecycleCallbacks callbacks = ComponentLifecycleCallbacks.getInstance(application);
        hostActivity = callbacks.getCurrentHostActivity();
        
        /**
         * Without a current host activity, fall back to the last activity, which is only
         * allowed while offline.
         */
        if(hostActivity == null){
        	// The last activity may not be a host activity. The cast failure is turned into null
        	// so it takes the same error path as having no activity.
        	try{
        		hostActivity = (EpicHostActivity)callbacks.getLastActivity();
        	}catch(ClassCastException cce){
        		hostActivity = null;
        	}
        	
        	// The fallback activity is accepted only when the application reports offline. While
        	// online, a missing current host activity is an error even if a last activity exists.
        	if(hostActivity == null || !((HaikuApplication)application).isOffline()){
        		messenger.showMessage(this, getString(IdResources.errorNoHostActivity));
                return;	
        	}
        }
        
        EpicApplicationContext ctx = hostActivity.getEpicApplicationContext();
        
        if(ctx == null){
        	messenger.showMessage(this, getString(IdResources.errorNoHostActivity));
        	return;
        }
        
        // Scans are only handled in patient context.
        if(!ctx.getContextType().equals(ContextType.PATIENT)){
        	messenger.showMessage(this, getString(IdResources.errorNoPatientContext));
        	return;
        }
        // The app must be connected or offline.
        if(!NfcUtils.isAppReady(application)){
        	messenger.showMessage(this, getString(IdResources.errorAppNotReady));
    		return;
        }
        
        boolean isRover = false;
        
        // The patient activity is looked up by name, it may not be part of this build.
        try{ 
        	// Class.forName throws when the class is not on the classpath. That case is treated as
        	// not a patient activity, which leads to the errorNotPatientActivity message.
        	isRover = Class.forName("com.brivitra.clinical.components.activities.RoverPatientActivity").isInstance(hostActivity);
        }catch(ClassNotFoundException cnfe){
        	isRover = false;
        }
        
        if(isRover){
        	roverDetected = true;
        }else{
        	messenger.showMessage(this, getString(IdResources.errorNotPatientActivity));
        }
    }
	
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	nfcIntent = null;
    	hostActivity = null;
        messenger = null;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	//Close this activity as soon as the user comes back to it.
    	finish();
    }

    @Override
    protected void onStop() {
    	super.onStop();

        // Forwarding happens here, after the finish() from onResume has started removing this
        // activity, so the patient activity is started as this one leaves.
        if(!roverDetected) return;

        Class clsDetail = null;

        try {
        	clsDetail = Class.forName("com.brivitra.clinical.components.activities.RoverPatientActivity");
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
        }  
            Intent intent = new Intent(getApplicationContext(),clsDetail);
            // readTagUuid returns the payload of the first record of the first NDEF message, or
            // null when the intent carries none. That value travels under the nfcScanUuid extra.
            intent.putExtra("nfcScanUuid", NfcUtils.readTagUuid(nfcIntent));
            // REORDER_TO_FRONT brings an existing instance of the patient activity forward instead
            // of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            
            //If the host activity is found, use it to start the activity,
            //otherwise display the error message
            if(hostActivity != null) {
                hostActivity.startActivity(intent);
            }else{
            	messenger.showMessage(this, getString(IdResources.errorNotPatientActivity));
            }
    }
    

}
