/*
 * Loads and saves a patient encounter's visit admin info (AdminInfoIdentifier) with the
 * LoadVisitAdminInfo and SaveVisitAdminInfo commands of the requests' data contracts. A save sends
 * the visit record's shared fields with the changed-field flags; the saved entity, carrying the
 * server's error message if any and no changed fields, is then cached for the identifier.
 */
package com.brivitra.haiku.resources.admininfo;

import app.haiku.core.communication.command.HaikuCommand;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.concurrent.Task;
import com.brivitra.switchboard.resources.ResourceContent;
import com.brivitra.switchboard.resources.annotation.IdentifierType;
import com.brivitra.switchboard.resources.messaging.CacheMessages;
import com.brivitra.switchboard.resources.messaging.MultiResponseMessage;
import com.brivitra.switchboard.support.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares AdminInfoIdentifier as the identifier type this command serves, matching the command's
 * first type parameter.
 */
@IdentifierType({AdminInfoIdentifier.class})
public class AdminInfoCommand extends HaikuCommand<AdminInfoIdentifier, AdminInfoEntity>
{
    // Web API command names passed to callWebApi; the load reply is read into
    // LoadVisitAdminResponse and the save reply into SaveVisitAdminResponse.
    public static final String LOAD_COMMAND_NAME = "Epic.Mobile.HomeHealth.AdminInfo.LoadVisitAdminInfo";
    public static final String SAVE_COMMAND_NAME = "Epic.Mobile.HomeHealth.AdminInfo.SaveVisitAdminInfo";

    @Override
    public Task<AdminInfoEntity> get(AdminInfoIdentifier id)
    {
        // The encounter is addressed by the patient's id and the encounter's DAT, both read
        // through the identifier's EncounterIdentifier; the save request below is keyed the same
        // way.
        LoadVisitAdminRequest request = new LoadVisitAdminRequest();
        request.PatientID = id.Encounter.PatientIdentifier.PatientID;
        request.PatientDAT = id.Encounter.EncounterDAT;
        // callWebApi returns a Task, and continueWith builds the AdminInfoEntity from the reply in
        // the continuation, through toEntity.
        return getClient().<LoadVisitAdminRequest, LoadVisitAdminResponse>callWebApi(LOAD_COMMAND_NAME, request, LoadVisitAdminResponse.class)
                .continueWith(new Function<LoadVisitAdminResponse, AdminInfoEntity>()
                {
                    @Override
                    public AdminInfoEntity apply(LoadVisitAdminResponse response)
                    {
                        return toEntity(response);
                    }
                });
    }

    @Override
    public Task<MultiResponseMessage> save(final AdminInfoIdentifier id, ResourceContent<AdminInfoEntity> content)
    {
        // Final so the continuation can copy it once the reply arrives; it is the entity as the
        // screen edited it, its changed-field flags included.
        final AdminInfoEntity entity = content.getEntity();
        SaveVisitAdminRequest request = new SaveVisitAdminRequest();
        request.PatientID = id.Encounter.PatientIdentifier.PatientID;
        request.PatientDAT = id.Encounter.EncounterDAT;
        // Only the type of service, the visit record and the changed-field flags go into the
        // request; the allowed lists, settings, address, phone and permission flags are not sent.
        request.TypeOfService = toCategory(entity.typeOfService);
        request.VisitAdmin = toVisitAdmin(entity.visitAdminEntity);
        // A null flags entity still yields a new DirtyFields, with no flag copied into it.
        request.DirtyFields = toDirtyFields(entity.dirtyFieldsEntity);
        return getClient().<SaveVisitAdminRequest, SaveVisitAdminResponse>callWebApi(SAVE_COMMAND_NAME, request, SaveVisitAdminResponse.class)
                .continueWith(new Function<SaveVisitAdminResponse, MultiResponseMessage>()
                {
                    @Override
                    public MultiResponseMessage apply(SaveVisitAdminResponse response)
                    {
                        // The cached result is a copy of what was sent, not a reload: the reply
                        // adds only its error message, and every other field stays as the screen
                        // left it.
                        AdminInfoEntity saved = (AdminInfoEntity) entity.copy();
                        // Assigned even when the reply's message is null, so an error from an
                        // earlier save does not carry over into the cached copy.
                        saved.errorMessage = response.ErrorMessage;
                        // With the flags cleared, a following save sends no change flag until the
                        // screen sets one again.
                        saved.dirtyFieldsEntity = new DirtyFieldsEntity();
                        // The response is addressed to the identifier and carries one cache update
                        // that stores the saved copy under that same identifier.
                        return new MultiResponseMessage(id, CacheMessages.update(id, makeContent(saved)));
                    }
                });
    }

    // Fills a new entity field by field from the load reply; list and category fields go through
    // toCategories and toCategory, so a missing list arrives empty and a missing category as null.
    private static AdminInfoEntity toEntity(LoadVisitAdminResponse response)
    {
        AdminInfoEntity entity = new AdminInfoEntity();
        entity.canUseLocationServicesForVisitVerification = response.CanUseLocationServicesForVisitVerification;
        entity.canUseLocationServicesForTracking = response.CanUseLocationServicesForTracking;
        entity.canSaveTrackLocationCoordinates = response.CanSaveTrackLocationCoordinates;
        entity.allowedTypesOfService = toCategories(response.AllowedTypesOfService);
        entity.typeOfService = toCategory(response.TypeOfService);
        entity.erroneousTypeOfService = toCategory(response.ErroneousTypeOfService);
        entity.allowedOverrides = toCategories(response.AllowedOverrides);
        entity.settingsEntity = toSettings(response.AdminInfoSettings);
        entity.visitAdminEntity = toVisitAdminEntity(response.VisitAdmin);
        // Without NFC devices in the reply the entity keeps its initial empty list; with them it
        // gets its own ArrayList holding the reply's entries.
        if (response.NfcDevices != null)
        {
            entity.nfcDevices = new ArrayList<>(response.NfcDevices);
        }
        entity.readOnly = response.ReadOnly;
        entity.useMetric = response.ShowMetric;
        entity.errorMessage = response.ErrorMessage;
        // The address object is created even when the reply has none, so readers get an object
        // whose fields stay null instead of a null address.
        entity.addressEntity = new AddressEntity();
        if (response.PatientAddress != null)
        {
            entity.addressEntity.fullDisplay = response.PatientAddress.FullDisplay;
            entity.addressEntity.storedAddress = response.PatientAddress.StoredAddress;
        }
        // Same rule as the address: a reply without a phone number still yields a PhoneEntity,
        // with both fields null.
        entity.phoneEntity = new PhoneEntity();
        if (response.PatientPhoneNumber != null)
        {
            entity.phoneEntity.fullDisplay = response.PatientPhoneNumber.FullDisplay;
            entity.phoneEntity.storedNumber = response.PatientPhoneNumber.StoredNumber;
        }
        // homeCare is a Boolean on the entity and so can hold null, whereas readOnly, useMetric
        // and the location flags are primitives.
        entity.homeCare = response.HomeCare;
        return entity;
    }

    // A missing settings block still yields a SettingsEntity, its required-field settings left at
    // their defaults.
    private static SettingsEntity toSettings(Settings settings)
    {
        SettingsEntity entity = new SettingsEntity();
        if (settings != null)
        {
            entity.encounterDrivingTimesRequired = settings.EncounterDrivingTimesRequired;
            entity.encounterMileageRequired = settings.EncounterMileageRequired;
            entity.encounterStartBeforeEnd = settings.EncounterStartBeforeEnd;
            entity.encounterTimesRequired = settings.EncounterTimesRequired;
            entity.encounterTypeOfServiceRequired = settings.EncounterTypeOfServiceRequired;
        }
        return entity;
    }

    // A missing visit record yields an empty VisitAdminEntity; sharedFields is never set here,
    // which decides the branch toVisitAdmin takes when the entity is saved.
    private static VisitAdminEntity toVisitAdminEntity(VisitAdmin admin)
    {
        VisitAdminEntity entity = new VisitAdminEntity();
        if (admin != null)
        {
            entity.homeCareAdminID = admin.HomeCareAdminID;
            entity.visitStartTime = admin.VisitStartTime;
            entity.visitEndTime = admin.VisitEndTime;
            entity.drivingStartTime = admin.DrivingStartTime;
            entity.drivingEndTime = admin.DrivingEndTime;
            entity.mileage = admin.Mileage;
            entity.calculatedMileage = admin.CalculatedMileage;
            entity.trackedMileage = admin.TrackedMileage;
            entity.mileageOverrideReason = toCategory(admin.MileageOverrideReason);
            entity.overrideComment = admin.OverrideComment;
            entity.prePostTime = admin.PrePostTime;
            entity.comments = admin.Comments;
        }
        return entity;
    }

    /**
     * The record as the screen edited it: its shared fields where it has them.
     */
    private static VisitAdmin toVisitAdmin(VisitAdminEntity entity)
    {
        // A null record is sent as a null VisitAdmin; otherwise the ID is always copied from the
        // entity itself.
        if (entity == null)
        {
            return null;
        }
        VisitAdmin admin = new VisitAdmin();
        admin.HomeCareAdminID = entity.homeCareAdminID;
        // The shared fields win when present. A loaded entity has none, since toVisitAdminEntity
        // leaves them null, so its own fields are copied into a fresh shared object; once
        // sharedFields is set, its values are sent and the entity's own time and mileage fields
        // are not read.
        AdminInfoSharedEntity shared = entity.sharedFields;
        if (shared == null)
        {
            shared = new AdminInfoSharedEntity();
            shared.visitStartTime = entity.visitStartTime;
            shared.visitEndTime = entity.visitEndTime;
            shared.drivingStartTime = entity.drivingStartTime;
            shared.drivingEndTime = entity.drivingEndTime;
            shared.mileage = entity.mileage;
            shared.calculatedMileage = entity.calculatedMileage;
            shared.trackedMileage = entity.trackedMileage;
            shared.mileageOverrideReason = entity.mileageOverrideReason;
            shared.overrideComment = entity.overrideComment;
            shared.prePostTime = entity.prePostTime;
            shared.comments = entity.comments;
        }
        // From here one path fills the request, whichever source the shared values came from.
        admin.VisitStartTime = shared.visitStartTime;
        admin.VisitEndTime = shared.visitEndTime;
        admin.DrivingStartTime = shared.drivingStartTime;
        admin.DrivingEndTime = shared.drivingEndTime;
        admin.Mileage = shared.mileage;
        admin.CalculatedMileage = shared.calculatedMileage;
        admin.TrackedMileage = shared.trackedMileage;
        // The override reason is the one shared field that is converted, from
        // GenericCategoryEntity back to the wire GenericCategory.
        admin.MileageOverrideReason = toCategory(shared.mileageOverrideReason);
        admin.OverrideComment = shared.overrideComment;
        admin.PrePostTime = shared.prePostTime;
        admin.Comments = shared.comments;
        return admin;
    }

    // Copies each flag onto the wire DirtyFields; package-private so AdminInfoSaveCommand uses it
    // too. A null entity leaves the new DirtyFields at its defaults.
    static DirtyFields toDirtyFields(DirtyFieldsEntity entity)
    {
        DirtyFields fields = new DirtyFields();
        if (entity != null)
        {
            fields.ActivityType = entity.activityType;
            fields.Comments = entity.comments;
            fields.DrivingEndTime = entity.drivingEndTime;
            fields.DrivingStartTime = entity.drivingStartTime;
            fields.Mileage = entity.mileage;
            fields.MileageOverrideReason = entity.mileageOverrideReason;
            fields.OverrideComment = entity.overrideComment;
            fields.PrePostTime = entity.prePostTime;
            fields.TrackedMileage = entity.trackedMileage;
            fields.TypeOfService = entity.typeOfService;
            fields.VisitEndTime = entity.visitEndTime;
            fields.VisitStartTime = entity.visitStartTime;
        }
        return fields;
    }

    // Never returns null: a null list gives an empty one. Each element goes through toCategory, so
    // a null element stays a null entry, e.g. [A, null] maps to [A', null].
    static List<GenericCategoryEntity> toCategories(List<GenericCategory> categories)
    {
        List<GenericCategoryEntity> entities = new ArrayList<>();
        if (categories != null)
        {
            for (GenericCategory category : categories)
            {
                entities.add(toCategory(category));
            }
        }
        return entities;
    }

    // Converts a wire category to the entity form by copying Value, Title and Abbreviation; null
    // maps to null. Package-private, and AdminInfoSaveCommand uses it as well.
    static GenericCategoryEntity toCategory(GenericCategory category)
    {
        if (category == null)
        {
            return null;
        }
        GenericCategoryEntity entity = new GenericCategoryEntity();
        entity.Value = category.Value;
        entity.Title = category.Title;
        entity.Abbreviation = category.Abbreviation;
        return entity;
    }

    // The reverse of the overload above, used when building save requests; null again maps to
    // null.
    static GenericCategory toCategory(GenericCategoryEntity entity)
    {
        if (entity == null)
        {
            return null;
        }
        GenericCategory category = new GenericCategory();
        category.Value = entity.Value;
        category.Title = entity.Title;
        category.Abbreviation = entity.Abbreviation;
        return category;
    }
}
