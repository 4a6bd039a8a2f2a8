/*
 * Worker fragment that loads the recently used LDA definitions for one LdaIconType and lets the UI
 * push a newly selected definition into that list. The icon type travels in the arguments inside a
 * RecentlyUsedLdaDefinitionsIdentifier and is read back both to pick what to load and to tag the
 * callback. addRecentlyUsed edits the loaded entity in place and writes it back through the
 * resource client, and the fragment opts out of detaching on update.
 */
package com.brivitra.clinical.flowsheets.lda;

import android.os.Bundle;

import com.brivitra.haiku.resources.flowsheets.LdaDefinitionEntity;
import com.brivitra.haiku.resources.flowsheets.LdaDefinitionListEntity;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;
import com.brivitra.haiku.resources.flowsheets.RecentlyUsedLdaDefinitionsIdentifier;
import com.brivitra.rover.ResourceFragment;

/**
 * RecentlyUsedLdasWorkerFragment loads the list of recently used LDA definitions for an LDA icon type and keeps
 * that list up to date when an LDA is selected.
 */
public class RecentlyUsedLdasWorkerFragment extends ResourceFragment<RecentlyUsedLdaDefinitionsIdentifier, LdaDefinitionListEntity,RecentlyUsedLdasWorkerFragment.RecentlyUsedLdasListener> {

    private static String recentlyUsedKey = "RECENTLY_USED_LDAS_IDENTIFIER_BUNDLE_KEY";
    /**
     * Length cap that addRecentlyUsed enforces after every insert.
     */
    private static int maxRecentlyUsed = 5;

    //Required Callback
    public interface RecentlyUsedLdasListener{

        void onRecentlyUsedLdasLoaded(LdaIconType ldaIconType, LdaDefinitionListEntity recentlyUsedList);
    }

    //Factory Methods
    public static Bundle createArguments(LdaIconType ldaIconType){
        Bundle args = new Bundle();
        args.putSerializable(recentlyUsedKey, new RecentlyUsedLdaDefinitionsIdentifier(ldaIconType));
        return args;
    }

    //Entity Update Methods
    public void addRecentlyUsed(LdaDefinitionEntity ldaSelected){
        // Works on the entity the base class currently holds; if nothing has loaded yet, the
        // selection is dropped rather than queued.
        LdaDefinitionListEntity currentList = getEntity();

        if(currentList != null){
            // Removing an existing match first keeps each definition in the list once and moves it
            // to the front; matching uses LdaDefinitionEntity's equals.
            if(currentList.ldaDefinitions.contains(ldaSelected)){
                currentList.ldaDefinitions.remove(ldaSelected);
            }

            currentList.ldaDefinitions.add(0, ldaSelected);

            // Trims from the tail, so the oldest entries go. With A,B,C,D,E held, selecting C
            // gives C,A,B,D,E; selecting a new F gives F,A,B,C,D,E, and then E is dropped.
            while(currentList.ldaDefinitions.size() > maxRecentlyUsed){
                currentList.ldaDefinitions.remove(currentList.ldaDefinitions.size() - 1);
            }

            // The list has already been changed in place; this stores the changed list through the
            // resource client.
            getResourceClient().put(currentList);
        }

    }


    @Override
    protected RecentlyUsedLdaDefinitionsIdentifier getIdentifier() {
        return (RecentlyUsedLdaDefinitionsIdentifier) getArguments().getSerializable(recentlyUsedKey);
    }

    @Override
    protected void onEntityUpdated(LdaDefinitionListEntity entity) {
        // The icon type comes from the arguments, so a listener serving several of these fragments
        // can tell which icon type's list arrived.
        getCallback().onRecentlyUsedLdasLoaded(getIdentifier().ldaIconType, entity);
    }

    @Override
    protected boolean shouldDetachOnUpdate() {
        // Opts out of the base class's detach on update; addRecentlyUsed may run once per
        // selection, and each run puts an update.
        return false;
    }

    @Override
    protected boolean shouldSkipUpdate(LdaDefinitionListEntity entity) {
        // Identity comparison with the shared PLACEHOLDER instance; a separate list with equal
        // contents is not treated as a placeholder.
        return entity == LdaDefinitionListEntity.PLACEHOLDER;
    }
}
