/*
 * Worker fragment that loads the active LDAs for one patient flowsheet context and hands the
 * entity to its ActiveLdasListener. createArguments wraps the three IDs in an ActiveLdasIdentifier
 * stored in the bundle, and getIdentifier reads it back for the base class. onEntityUpdated
 * forwards the loaded entity. No error hook is overridden, so failures reach only the base class
 * handling.
 */
package com.brivitra.clinical.flowsheets.lda;

import android.os.Bundle;

import com.brivitra.haiku.resources.flowsheets.ActiveLdasEntity;
import com.brivitra.haiku.resources.flowsheets.ActiveLdasIdentifier;
import com.brivitra.rover.ResourceFragment;

/**
 * LoadActiveLdasWorkerFragment loads the Active LDA's resource for a patient.
 */
public class LoadActiveLdasWorkerFragment extends ResourceFragment<ActiveLdasIdentifier,ActiveLdasEntity, LoadActiveLdasWorkerFragment.ActiveLdasListener > {

    //Required Callback
    public interface ActiveLdasListener{

        void onActiveLdasLoaded(ActiveLdasEntity activeLdas);
    }

    //Factory Method
    public static Bundle createArguments(String patientFsLogId, String contactCsn, String combinedFlowsheetCsn){
        Bundle args = new Bundle();
        // This key literal is repeated in getIdentifier; the two strings must match exactly, or
        // the identifier read back is null.
        args.putSerializable("LoadActiveLdasWorkerFragment.args_key", new ActiveLdasIdentifier(patientFsLogId, contactCsn, combinedFlowsheetCsn));
        return args;
    }


    @Override
    protected ActiveLdasIdentifier getIdentifier() {
        return (ActiveLdasIdentifier) getArguments().getSerializable("LoadActiveLdasWorkerFragment.args_key");
    }

    @Override
    protected void onEntityUpdated(ActiveLdasEntity loadedEntity) {
        getCallback().onActiveLdasLoaded(loadedEntity);
    }

     @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Purges the resource client on every creation, after the base setup in super.onCreate.
        getResourceClient().purge();
    }



}
