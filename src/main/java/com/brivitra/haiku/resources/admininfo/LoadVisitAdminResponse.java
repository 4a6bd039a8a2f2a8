/*
 * Response payload for a visit admin load. Besides the VisitAdmin record, it returns what the user
 * may choose: the allowed types of service and the allowed mileage overrides. It also returns the
 * location-service permissions, the Settings flags, the NFC device list, the patient's address and
 * phone, an error message and a read-only flag.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.versioning.ContractVersion;

import java.util.List;

@DataContract(name = "Epic.Mobile.HomeHealth.AdminInfo.LoadVisitAdminInfo.Response")
@ContractVersion(1)
final class LoadVisitAdminResponse
{
    public boolean                  CanUseLocationServicesForVisitVerification;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public boolean                  CanUseLocationServicesForTracking;
    public boolean                  CanSaveTrackLocationCoordinates;
    /**
     * TypeOfService and ErroneousTypeOfService below are single entries with the same
     * GenericCategory shape as the elements of this list.
     */
    public List<GenericCategory>    AllowedTypesOfService;
    public GenericCategory          TypeOfService;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public GenericCategory          ErroneousTypeOfService;
    public List<GenericCategory>    AllowedOverrides;
    public Settings                 AdminInfoSettings;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public VisitAdmin               VisitAdmin;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public List<String>             NfcDevices;
    @SuppressWarnings({"unused", "WeakerAccess"})
    public boolean                  ReadOnly;
    @SuppressWarnings("unused")
    public boolean     ShowMetric;
    @SuppressWarnings({"unused", "WeakerAccess"}) public String       ErrorMessage;
    public Address     PatientAddress;
    public Phone       PatientPhoneNumber;
    /**
     * Unlike the primitive flags above, which default to false, this is a boxed Boolean and may be
     * left null.
     */
    public Boolean     HomeCare;
}
