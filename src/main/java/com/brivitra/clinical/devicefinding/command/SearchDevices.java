/*
 * Searches for devices across departments and returns them grouped by department and then by
 * location. search turns the chosen department records, device type or special type, and the
 * include-unavailable flag into a Request of plain IDs. It runs that Request as a Command under
 * IC_NAME and hands the result to a ServiceCallback. The Response nests DepartmentSearchResult,
 * LocationSearchResult and DeviceSearchResult, all serializable remote types whose setters store
 * lists as given. noResults builds a placeholder location for when nothing was found.
 */
package com.brivitra.clinical.devicefinding.command;

import android.content.Context;

import com.brivitra.clinical.devicefinding.StringResources;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.serialization.RemoteType;
import com.brivitra.core.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SearchDevices {
   /**
    * Command name; the request and response remote type names extend it.
    */
   private static final String IC_NAME = "Epic.Mobile.DeviceFinding.SearchDevices";

   @RemoteType(name = "Epic.Mobile.DeviceFinding.SearchDevices.Request")
   public static final class Request implements Serializable {

      /**
       * Creates an empty request object.
       */
      public Request() {
      }

      /**
       * @return Departments to search
       */
      public ArrayList<String> getDepartmentIds() {
         return _departmentIds;
      }

      /**
       * @return Device to search for
       */
      public String getDeviceTypeId() {
         return _deviceTypeId;
      }

      /**
       * @return Whether to include unavailable devices
       */
      public boolean getIncludeUnavailable() {
         return _includeUnavailable;
      }

      /**
       * @return Special device type to search for
       */
      public DeviceSpecialType getSpecialType() {
         return _specialType;
      }

      /**
       * @param value Departments to search
       */
      public void setDepartmentIds(ArrayList<String> value) {
         _departmentIds = value;
      }

      /**
       * @param value Device to search for
       */
      public void setDeviceTypeId(String value) {
         _deviceTypeId = value;
      }

      /**
       * @param value Whether to include unavailable devices
       */
      public void setIncludeUnavailable(boolean value) {
         _includeUnavailable = value;
      }

      /**
       * @param value Special device type to search for
       */
      public void setSpecialType(DeviceSpecialType value) {
         _specialType = value;
      }

      /**
       * Only record IDs are sent, not whole records, in the order of the departments list that was
       * passed in.
       */
      private ArrayList<String> _departmentIds;

      private String _deviceTypeId;

      /**
       * Primitive field, so it is false under the no-arg constructor until it is set.
       */
      private boolean _includeUnavailable;

      private DeviceSpecialType _specialType;

      /**
       * This constructor is package-private, so code outside this package fills a Request through
       * the no-arg constructor and the setters.
       */
      Request(List<Record> departments, Record deviceType, DeviceSpecialType specialType,
              boolean includeUnavailable) {
         _specialType = specialType;
         // A null device type is sent as an empty ID rather than as null.
         _deviceTypeId = deviceType != null ? deviceType.getRecordID() : "";
         _departmentIds = new ArrayList<>();
         // departments must be non-null or this loop throws NullPointerException, and an empty
         // list yields an empty ID list; departments with IDs 10 and 20 give ["10","20"].
         for (Record department : departments) {
            _departmentIds.add(department.getRecordID());
         }
         _includeUnavailable = includeUnavailable;
      }
   }

   @RemoteType(name = "Epic.Mobile.DeviceFinding.SearchDevices.Response")
   public static final class Response implements Serializable {

      /**
       * Creates an empty response object.
       */
      public Response() {
      }

      /**
       * @return Departments where device was found
       */
      public ArrayList<DepartmentSearchResult> getDepartments() {
         return _departments;
      }

      /**
       * @param value Departments where device was found
       */
      public void setDepartments(ArrayList<DepartmentSearchResult> value) {
         _departments = value;
      }

      /**
       * Null until set; nothing here replaces a missing list with an empty one, so readers must
       * check.
       */
      private ArrayList<DepartmentSearchResult> _departments;
   }

   @RemoteType(name = "Epic.Mobile.DeviceFinding.DepartmentSearchResult")
   public static final class DepartmentSearchResult implements Serializable {

      /**
       * @return Department name
       */
      public String getDepartmentName() {
         return _departmentName;
      }

      /**
       * @return Locations where device was found
       */
      public ArrayList<LocationSearchResult> getLocations() {
         return _locations;
      }

      /**
       * @param value Department name
       */
      public void setDepartmentName(String value) {
         _departmentName = value;
      }

      /**
       * @param value Locations where device was found
       */
      public void setLocations(ArrayList<LocationSearchResult> value) {
         _locations = value;
      }

      private String _departmentName;

      /**
       * Holds the lists exactly as set, without copying them.
       */
      private ArrayList<LocationSearchResult> _locations;
   }

   @RemoteType(name = "Epic.Mobile.DeviceFinding.LocationSearchResult")
   public static final class LocationSearchResult implements Serializable {

      /**
       * @return Devices found in this location
       */
      public ArrayList<DeviceSearchResult> getDevices() {
         return _devices;
      }

      /**
       * @return Location where device was found
       */
      public String getLocationName() {
         return _locationName;
      }

      public void setDevices(ArrayList<DeviceSearchResult> value) {
         _devices = value;
      }

      /**
       * @param value Location where device was found
       */
      public void setLocationName(String value) {
         _locationName = value;
      }

      private ArrayList<DeviceSearchResult> _devices;

      private String _locationName;

      /**
       * Builds a location with exactly one device, whose name is the localized no-devices-found
       * text. The location name and that device's availability flag and update time are left null.
       */
      public static LocationSearchResult noResults(Context c) {
         DeviceSearchResult noDevices = new DeviceSearchResult();
         noDevices.setDeviceName(c.getString(StringResources.noDevicesFound));

         ArrayList<DeviceSearchResult> alNoDevices = new ArrayList<DeviceSearchResult>();
         alNoDevices.add(noDevices);

         LocationSearchResult result = new LocationSearchResult();
         result.setDevices(alNoDevices);
         return result;
      }
   }

   @RemoteType(name = "Epic.Mobile.DeviceFinding.DeviceSearchResult")
   public static final class DeviceSearchResult implements Serializable {

      /** 
       * @return Device name
       */
      public String getDeviceName() {
         return _deviceName;
      }

      /** 
       * @return Whether the device is available
       */
      public Boolean getIsAvailable() {
         // A boxed Boolean, so it is null when never set and callers that unbox it must check; the
         // setter takes a primitive, so it cannot store null.
         return _isAvailable;
      }

      /** 
       * @return Last time finder received this value
       */
      public Date getLastUpdatedInstant() {
         return _lastUpdatedInstant;
      }

      /** 
       * @param value Device name
       */
      public void setDeviceName(String value) {
         _deviceName = value;
      }

      /** 
       * @param value Whether the device is available
       */
      public void setIsAvailable(boolean value) {
         _isAvailable = value;
      }

      /** 
       * @param value Last time finder received this value
       */
      public void setLastUpdatedInstant(Date value) {
         _lastUpdatedInstant = value;
      }

      private String _deviceName;

      private Boolean _isAvailable;

      private Date _lastUpdatedInstant;
   }

   /**
    * The type parameter Z makes the context passed here match the context type that resultHandler
    * accepts. The Request is built before the Command, so a null departments list fails here
    * before any command is started.
    */
   public static <Z extends CallContext> void search(Z callContext, Connection session,
                                                     List<Record> departments, Record deviceType,
                                                     DeviceSpecialType specialType, boolean includeUnavailable,
                                                     ServiceCallback<? super Request, ? super Response, Z> resultHandler) {
      Request request = new Request(departments, deviceType, specialType, includeUnavailable);
      Command<Request, Response> command = new Command<Request, Response>(session, IC_NAME, request,
              Response.class);
      command.beginExecute(callContext, resultHandler);
   }
}
