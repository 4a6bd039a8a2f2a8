/*
 * Worker fragment that loads the list of all LDA definitions and passes it to its
 * LdaDefinitionListListener.
 */
package com.brivitra.clinical.flowsheets.lda;

import com.brivitra.haiku.resources.flowsheets.AllLdaDefinitionsIdentifier;
import com.brivitra.haiku.resources.flowsheets.LdaDefinitionListEntity;
import com.brivitra.rover.ResourceFragment;

/**
 * LoadAllLdaDefinitionsWorkerFragment loads the LdaDefinitionListEntity resource which lists all LDA definitions.
 */
public class LoadAllLdaDefinitionsWorkerFragment extends ResourceFragment<AllLdaDefinitionsIdentifier,LdaDefinitionListEntity,LoadAllLdaDefinitionsWorkerFragment.LdaDefinitionListListener> {

    //Required Callback
    public interface LdaDefinitionListListener{

        void onLdaDefinitionListLoaded(LdaDefinitionListEntity ldaDefinitionList);
    }

    @Override
    protected AllLdaDefinitionsIdentifier getIdentifier() {
        // Needs no arguments: each call builds a fresh identifier with no fields, so there is no
        // createArguments factory and nothing to read from the bundle; onCreate is not overridden,
        // so no purge happens here either.
        return new AllLdaDefinitionsIdentifier();
    }

    @Override
    protected void onEntityUpdated(LdaDefinitionListEntity loadedEntity) {
        getCallback().onLdaDefinitionListLoaded(loadedEntity);
    }
}
