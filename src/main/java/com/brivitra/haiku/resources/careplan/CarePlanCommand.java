/*
 * Loads and saves a patient encounter's care plans (OverallCarePlanIdentifier). A save sends the
 * whole plan with the user's queued new problems, goals and tasks and puts the plan the server
 * returns (naming what it added, or an error) in the cache.
 */
package com.brivitra.haiku.resources.careplan;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.careplan.entities.OverallCarePlanEntity;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.support.Function;

/**
 * get() loads one encounter's plans and save() stores them, both through the web API with a
 * Request built from the identifier.
 */
@IdentifierType({OverallCarePlanIdentifier.class})
public class CarePlanCommand extends HaikuCommand<OverallCarePlanIdentifier, OverallCarePlanEntity>
{
    public static final String LOAD_COMMAND_NAME = "Epic.Mobile.CarePlan.LoadCarePlan";
    public static final String SAVE_COMMAND_NAME = "Epic.Mobile.CarePlan.SaveCarePlan";

    @Override
    public Task<OverallCarePlanEntity> get(OverallCarePlanIdentifier id)
    {
        // A load sends no plan: CarePlan stays null, and only PatientID and EncounterDAT are set.
        return getClient().callWebApi(LOAD_COMMAND_NAME, new Request(id, null), OverallCarePlanEntity.class);
    }

    @Override
    public Task<MultiResponseMessage> save(final OverallCarePlanIdentifier id, ResourceContent<OverallCarePlanEntity> content)
    {
        // The cache receives the plan the server returns, not the one sent, so what the server
        // reports adding, or its error, replaces the local copy.
        return getClient().callWebApi(SAVE_COMMAND_NAME, new Request(id, content.getEntity()), OverallCarePlanEntity.class)
                .continueWith(new Function<OverallCarePlanEntity, MultiResponseMessage>()
                {
                    @Override
                    public MultiResponseMessage apply(OverallCarePlanEntity saved)
                    {
                        // id is final so the anonymous Function can use it; the reply pairs the
                        // identifier with a cache update that holds the saved entity.
                        return new MultiResponseMessage(id, CacheMessages.update(id, makeContent(saved)));
                    }
                });
    }

    public static final class Request
    {
        public String PatientID;
        public String EncounterDAT;
        public OverallCarePlanEntity CarePlan;

        /**
         * Reads id.Encounter, so a null identifier fails here before any call is made.
         */
        Request(OverallCarePlanIdentifier id, OverallCarePlanEntity carePlan)
        {
            PatientID = id.Encounter.PatientIdentifier.PatientID;
            EncounterDAT = id.Encounter.EncounterDAT;
            CarePlan = carePlan;
        }
    }
}
