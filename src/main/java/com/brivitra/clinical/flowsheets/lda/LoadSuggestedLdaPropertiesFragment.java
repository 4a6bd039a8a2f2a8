/*
 * Worker fragment that loads suggested properties for an LDA and reports the outcome to its
 * listener. A caller builds the argument bundle with createArguments, which packs the five inputs
 * into one serializable identifier. getIdentifier reads that same object back whenever the base
 * class needs to know what to load. Success goes to onSuggestedLdaPropertiesLoaded and failure to
 * onSuggestedLdaPropertiesError. The resource client is purged each time the fragment is created.
 */
package com.brivitra.clinical.flowsheets.lda;

import android.os.Bundle;

import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertiesEntity;
import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertiesIdentifier;
import com.brivitra.rover.ResourceFragment;
import com.brivitra.switchboard.resources.ResourceError;

import java.util.List;

/**
 * Worker fragment that loads the suggested properties for a new LDA
 */
public class LoadSuggestedLdaPropertiesFragment extends ResourceFragment<SuggestedLdaPropertiesIdentifier, SuggestedLdaPropertiesEntity, LoadSuggestedLdaPropertiesFragment.SuggestedLdaPropertiesListener >{

    /**
     * Bundle key shared by createArguments and getIdentifier; if the two ever differ,
     * getSerializable finds nothing and getIdentifier returns null.
     */
    private static String identifierKey = "IDENTIFIER";

    //Required Callback
    public interface SuggestedLdaPropertiesListener{

        void onSuggestedLdaPropertiesLoaded(SuggestedLdaPropertiesEntity suggestedProperties);

        void onSuggestedLdaPropertiesError(ResourceError error);
    }

    //Factory Method
    public static Bundle createArguments(String patientFsLogId, String selectedLdaDefId, String selectedLdaInstanceId, String htmlBlobId, List<String> hyperspaceNavigatorRequestInfo){
        Bundle argBundle = new Bundle();
        // All five values travel as one SuggestedLdaPropertiesIdentifier inside the fragment
        // arguments, which Android keeps when it recreates the fragment.
        argBundle.putSerializable(identifierKey, new SuggestedLdaPropertiesIdentifier(patientFsLogId, selectedLdaDefId, selectedLdaInstanceId, htmlBlobId, hyperspaceNavigatorRequestInfo));
        return argBundle;
    }

    @Override
    protected void onResourceError(ResourceError error) {
        // The listener hears of the failure first, then the base class handles the error as usual;
        // dropping the super call would skip that base handling.
        getCallback().onSuggestedLdaPropertiesError(error);
        super.onResourceError(error);
    }

    /**
     * Opts out of the shared client; onCreate purges whatever getResourceClient returns, so this
     * choice decides which client gets purged.
     */
    @Override
    protected boolean usesSharedClient(){ return false; }

    @Override
    protected SuggestedLdaPropertiesIdentifier getIdentifier() {
        return (SuggestedLdaPropertiesIdentifier) getArguments().getSerializable(identifierKey);
    }

    @Override
    protected void onEntityUpdated(SuggestedLdaPropertiesEntity loadedEntity) {
        getCallback().onSuggestedLdaPropertiesLoaded(loadedEntity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Purge runs only after super.onCreate, so the base class setup comes first.
        getResourceClient().purge();
    }
}
