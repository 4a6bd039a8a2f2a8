/*
 * A patient encounter's visit admin info as the admin info screen shows and saves it: the visit
 * record, the type of service with the allowed and erroneous ones, the allowed mileage overrides,
 * the required-field settings, the patient's address and phone, the location-service permissions,
 * the read-only and home care flags, the server's error message and, for a save, the changed
 * fields.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.switchboard.Entity;

import java.util.ArrayList;
import java.util.List;

public class AdminInfoEntity extends Entity
{
    public VisitAdminEntity visitAdminEntity;
    public GenericCategoryEntity typeOfService;
    public GenericCategoryEntity erroneousTypeOfService;
    public List<GenericCategoryEntity> allowedTypesOfService = new ArrayList<>();
    public List<GenericCategoryEntity> allowedOverrides = new ArrayList<>();
    public SettingsEntity settingsEntity;
    public AddressEntity addressEntity;
    public PhoneEntity phoneEntity;
    public List<String> nfcDevices = new ArrayList<>();
    public boolean canUseLocationServicesForVisitVerification;
    public boolean canUseLocationServicesForTracking;
    public boolean canSaveTrackLocationCoordinates;
    public boolean readOnly;
    public boolean useMetric;
    public Boolean homeCare;
    public String errorMessage;
    public DirtyFieldsEntity dirtyFieldsEntity = new DirtyFieldsEntity();
}
