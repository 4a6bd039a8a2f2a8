/*
 * Loads and saves a non-patient admin time entry (NonPatientAdminIdentifier) with the
 * LoadNonPatientAdmin and SaveNonPatientAdmin commands of the requests' data contracts. The
 * activity's times travel as the shared visit times. A save sends the record with the changed-field
 * flags and whether overlapping times are accepted; the saved entity, carrying the server's error
 * message and warnings and no changed fields, is then cached for the identifier.
 */
package com.brivitra.haiku.resources.admininfo;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.schedule.NonPatientAdminIdentifier;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.support.Function;

/**
 * Serves NonPatientAdminIdentifier; its date, employee ID and admin UUID key the load, while the
 * save request carries the date and UUID.
 */
@IdentifierType({NonPatientAdminIdentifier.class})
public class AdminInfoSaveCommand extends HaikuCommand<NonPatientAdminIdentifier, NonPatientAdminInfoEntity>
{
    // Web API names for the non-patient admin load and save; both belong to the AdminTask service,
    // not the AdminInfo one that AdminInfoCommand calls.
    public static final String LOAD_COMMAND_NAME = "Epic.Mobile.HomeHealth.AdminTask.LoadNonPatientAdmin";
    public static final String SAVE_COMMAND_NAME = "Epic.Mobile.HomeHealth.AdminTask.SaveNonPatientAdmin";

    @Override
    public Task<NonPatientAdminInfoEntity> get(NonPatientAdminIdentifier id)
    {
        LoadNonPatientAdminRequest request = new LoadNonPatientAdminRequest();
        request.Date = id.date;
        request.EmpId = id.empID;
        request.UniqueId = id.adminUUID;
        return getClient().<LoadNonPatientAdminRequest, LoadNonPatientAdminResponse>callWebApi(LOAD_COMMAND_NAME, request, LoadNonPatientAdminResponse.class)
                .continueWith(new Function<LoadNonPatientAdminResponse, NonPatientAdminInfoEntity>()
                {
                    @Override
                    public NonPatientAdminInfoEntity apply(LoadNonPatientAdminResponse response)
                    {
                        // The reply's record, error message and read-only flag fill a new entity;
                        // warnings and forceOverlappingTimes stay at their defaults, null and
                        // false.
                        NonPatientAdminInfoEntity entity = new NonPatientAdminInfoEntity();
                        entity.nonPatientAdminEntity = toEntity(response.NonPatientAdmin);
                        entity.errorMessage = response.ErrorMessage;
                        entity.readOnly = response.ReadOnly;
                        return entity;
                    }
                });
    }

    @Override
    public Task<MultiResponseMessage> save(final NonPatientAdminIdentifier id, ResourceContent<NonPatientAdminInfoEntity> content)
    {
        final NonPatientAdminInfoEntity entity = content.getEntity();
        SaveNonPatientAdminRequest request = new SaveNonPatientAdminRequest();
        request.Date = id.date;
        request.UniqueID = id.adminUUID;
        // Sent from the entity, so the choice to accept overlapping times applies to this one
        // save; the cached copy below resets it.
        request.ForceOverlappingTimes = entity.forceOverlappingTimes;
        request.NonPatientAdmin = toAdmin(entity.nonPatientAdminEntity);
        // The changed-field flags use AdminInfoCommand's conversion, so the same flag set serves
        // visit records and non-patient activities.
        request.DirtyFields = AdminInfoCommand.toDirtyFields(entity.dirtyFieldsEntity);
        return getClient().<SaveNonPatientAdminRequest, SaveNonPatientAdminResponse>callWebApi(SAVE_COMMAND_NAME, request, SaveNonPatientAdminResponse.class)
                .continueWith(new Function<SaveNonPatientAdminResponse, MultiResponseMessage>()
                {
                    @Override
                    public MultiResponseMessage apply(SaveNonPatientAdminResponse response)
                    {
                        // As with visit admin info, the cache gets a copy of the sent entity, not
                        // a reload; the reply supplies only the error message and warnings.
                        NonPatientAdminInfoEntity saved = (NonPatientAdminInfoEntity) entity.copy();
                        saved.errorMessage = response.ErrorMessage;
                        saved.warnings = response.Warnings;
                        // Reset so that a later save from the cached entity does not accept
                        // overlapping times again unless the flag is set anew.
                        saved.forceOverlappingTimes = false;
                        // With fresh flags, the next save sends no changed field until one is
                        // edited again.
                        saved.dirtyFieldsEntity = new DirtyFieldsEntity();
                        // One cache update stores the saved copy under the same identifier the
                        // save was made for.
                        return new MultiResponseMessage(id, CacheMessages.update(id, makeContent(saved)));
                    }
                });
    }

    // Unlike the visit load, this always creates sharedFields, even for a null record, and stores
    // the activity's start and end times in the shared visit time slots; calculated mileage is not
    // carried.
    private static NonPatientAdminEntity toEntity(NonPatientAdmin admin)
    {
        NonPatientAdminEntity entity = new NonPatientAdminEntity();
        entity.sharedFields = new AdminInfoSharedEntity();
        if (admin != null)
        {
            entity.activityType = AdminInfoCommand.toCategory(admin.ActivityType);
            entity.adminIsPending = admin.AdminIsPending;
            entity.sharedFields.visitStartTime = admin.ActivityStartTime;
            entity.sharedFields.visitEndTime = admin.ActivityEndTime;
            entity.sharedFields.drivingStartTime = admin.DrivingStartTime;
            entity.sharedFields.drivingEndTime = admin.DrivingEndTime;
            entity.sharedFields.mileage = admin.Mileage;
            entity.sharedFields.trackedMileage = admin.TrackedMileage;
            entity.sharedFields.mileageOverrideReason = AdminInfoCommand.toCategory(admin.MileageOverrideReason);
            entity.sharedFields.overrideComment = admin.OverrideComment;
            entity.sharedFields.prePostTime = admin.PrePostTime;
            entity.sharedFields.comments = admin.Comments;
        }
        return entity;
    }

    // The reverse of toEntity: the shared visit times go back out as ActivityStartTime and
    // ActivityEndTime. A null record is sent as null, and a null sharedFields is replaced by an
    // empty shared object, so each shared value on the request is null.
    private static NonPatientAdmin toAdmin(NonPatientAdminEntity entity)
    {
        if (entity == null)
        {
            return null;
        }
        NonPatientAdmin admin = new NonPatientAdmin();
        admin.ActivityType = AdminInfoCommand.toCategory(entity.activityType);
        admin.AdminIsPending = entity.adminIsPending;
        AdminInfoSharedEntity shared = entity.sharedFields != null ? entity.sharedFields : new AdminInfoSharedEntity();
        admin.ActivityStartTime = shared.visitStartTime;
        admin.ActivityEndTime = shared.visitEndTime;
        admin.DrivingStartTime = shared.drivingStartTime;
        admin.DrivingEndTime = shared.drivingEndTime;
        admin.Mileage = shared.mileage;
        admin.TrackedMileage = shared.trackedMileage;
        admin.MileageOverrideReason = AdminInfoCommand.toCategory(shared.mileageOverrideReason);
        admin.OverrideComment = shared.overrideComment;
        admin.PrePostTime = shared.prePostTime;
        admin.Comments = shared.comments;
        return admin;
    }
}
