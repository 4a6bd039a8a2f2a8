/*
 * Gathers everything loaded for a schedule: appointments, classes, medication administrations, PRN
 * lab orders, tasks, surgeries, patient-created events, and lookup maps for medication and task
 * information. Every collection getter creates an empty collection on first access, so callers can
 * add to the result without null checks. The setters store whatever is passed, null included.
 * Scalar values sit alongside: two load timestamps, an unacknowledged order count, break-the-glass
 * access and a task-modified flag.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@TransportClass(name = "Epic.Mobile.Brain.Model.Schedule")
public final class Schedule implements Serializable {
    
    private ArrayList<Appointment> _appointments;
    /**
     * Class here is the model type from this package, not java.lang.Class.
     */
    private ArrayList<Class> _classes;
    private ArrayList<Medication> _medAdmins;
    private ArrayList<Order> _PRNLabOrders;
    private ArrayList<Task> _tasks;
    private ArrayList<Case> _surgeries;
    private ArrayList<PatientCreatedEvent> _patientCreatedEvents;
    /**
     * Keyed by String; the getter's doc calls the key a medication key.
     */
    private HashMap<String, MedicationInfo> _medInformationMap;
    /**
     * Values are boxed Integers, so a lookup of an absent key returns null rather than 0.
     */
    private HashMap<String, Integer> _reqDocStatuses;
    /**
     * A String form of the load time, held apart from the Date in _loadTimeStamp; nothing here
     * converts between the two.
     */
    private String _legacyLoadTimeStamp;
    /**
     * Whether there is break the glass access; defaults to true.
     */
    private boolean _hasBTGAccess = true;
    
    /**
     * The instant at which the schedule was loaded.
     */
    private Date _loadTimeStamp;

    // Task information mapped by task key.
    private HashMap<String, TaskInfo> _taskInformationMap;
    
    /**
     * Defaults to 0 until setUnacknowledgedOrders is called.
     */
    private int _unacknowledgedOrders;
    
    // Whether a task was modified.
    private boolean _isATaskModified;
	/**
     * c'tor
     */
    public Schedule() {
            
    }
        
	
    /**
     * Gets the _appointments
     * @return An array of _appointments
     */
    public ArrayList<Appointment> getAppointments() {
        // Lazy creation means this getter never returns null. It returns the stored list itself,
        // so additions made through the result persist in this schedule.
        if (_appointments == null) {
            this._appointments = new ArrayList<Appointment>();
        }
        return _appointments;
    }

    /**
     * Gets the _classes
     * @return An array of _classes
     */
    public ArrayList<Class> getClasses() {
        if (_classes == null) {
            this._classes = new ArrayList<Class>();
        }
        return _classes;
    }

    /**
     * Gets the _medAdmins
     * @return An array of _medAdmins
     */
    public ArrayList<Medication> getMedAdmins() {
        // Same lazy pattern; a Schedule with no administrations yields an empty list, not null.
        if (_medAdmins == null) {
            this._medAdmins = new ArrayList<Medication>();
        }
        return _medAdmins;
    }

    /**
     * Gets the _PRNLabOrders
     * @return An array of _PRNLabOrders
     */
    public ArrayList<Order> getPRNLabOrders() {
        if (_PRNLabOrders == null) {
            this._PRNLabOrders = new ArrayList<Order>();
        }
        
        return _PRNLabOrders;
    }

    /**
     * Gets the _tasks
     * @return An array of _tasks
     */
    public ArrayList<Task> getTasks() {
        if (_tasks == null) {
            this._tasks = new ArrayList<Task>();
        }
        return _tasks;
    }

    /**
     * Gets the _surgeries
     * @return An array of _surgeries
     */
    public ArrayList<Case> getSurgeries() {
        if (_surgeries == null) {
            this._surgeries = new ArrayList<Case>();
        }
        return _surgeries;
    }

    /**
     * Gets the _patientCreatedEvents
     * @return An array of _patientCreatedEvents
     */
    public ArrayList<PatientCreatedEvent> getPatientCreatedEvents() {
        if (_patientCreatedEvents == null) {
            this._patientCreatedEvents = new ArrayList<PatientCreatedEvent>();
        }
        return _patientCreatedEvents;
    }    

    /**
     * Gets the _medInformationMap
     * @return A mapping from Medication Key to Information
     */
    public HashMap<String , MedicationInfo> getMedInformationMap() {
        // The maps follow the same lazy pattern, so get on the result works even before any map
        // was set.
        if (_medInformationMap == null) {
            this._medInformationMap = new HashMap<String , MedicationInfo>();
        }
        return _medInformationMap;
    }

    /**
     * Gets the _taskInformationMap
     * @return The mapping from Task Key to Information
     */
    public HashMap<String, TaskInfo> getTaskInformationMap() {
        if (_taskInformationMap == null) {
            this._taskInformationMap = new HashMap<String, TaskInfo>();
        }
        return _taskInformationMap;
    }

    /**
     * Gets the _reqDocStatuses
     * @return A mapping of required documentation statuses
     */
    public HashMap<String, Integer> getReqDocStatuses() {
        if (_reqDocStatuses == null) {
            this._reqDocStatuses = new HashMap<String, Integer>();
        }
        return _reqDocStatuses;
    }
    
    /**
     * Gets the _loadTimeStamp
     * @return The load time stamp at the time the schedule is loaded.
     */    
    public Date getLoadTimeStamp(){
        // Unlike the collections, this has no lazy default and stays null until set.
        return _loadTimeStamp;
    } 

    
     /**
     * Gets the _legacyLoadTimeStamp
     * @return The legacy load time stamp at the time the schedule is loaded.
     */    
    public String getLegacyLoadTimestamp(){
        // This getter is spelled Timestamp with a lower-case s, while the setter uses TimeStamp.
        return _legacyLoadTimeStamp;
    } 
	
    /**
     * Passing null here is safe for callers of the getter, because the next getAppointments call
     * replaces it with a new empty list.
     */
    public void setAppointments(ArrayList<Appointment> appointments) {
        this._appointments = appointments;
    }

    public void setClasses(ArrayList<Class> classes) {
        this._classes = classes;
    }

    public void setMedAdmins(ArrayList<Medication> medAdmins) {
        this._medAdmins = medAdmins;
    }

    public void setPRNLabOrders(ArrayList<Order> PRNLabOrders) {
        this._PRNLabOrders = PRNLabOrders;
    }

    public void setTasks(ArrayList<Task> tasks) {
        this._tasks = tasks;
    }

    public void setSurgeries(ArrayList<Case> surgeries) {
        this._surgeries = surgeries;
    }

    public void setPatientCreatedEvents(ArrayList<PatientCreatedEvent> patientCreatedEvents) {
        this._patientCreatedEvents = patientCreatedEvents;
    }

    public void setMedInformationMap(HashMap<String, MedicationInfo> medInformationMap) {
        this._medInformationMap = medInformationMap;
    }

    public void setTaskInformationMap(HashMap<String, TaskInfo> taskInformationMap) {
        this._taskInformationMap = taskInformationMap;
    }

    public void setReqDocStatuses(HashMap<String, Integer> reqDocStatuses) {
        this._reqDocStatuses = reqDocStatuses;
    }
    
    public void setLoadTimeStamp(Date loadTimeStamp){
        // The Date reference is stored as passed, not copied.
        this._loadTimeStamp = loadTimeStamp;
    } 
    
    public void setLegacyLoadTimeStamp(String loadTimeStamp){
        this._legacyLoadTimeStamp = loadTimeStamp;
    } 
    
    /**
     * Gets the unacknowledged orders attribute that represents the number of unacknowledged orders.
     * @return The unacknowledged orders for this schedule.
     */
    public int getUnacknowledgedOrders() {
        return this._unacknowledgedOrders;
    }
    
    public void setUnacknowledgedOrders(int unAcknowledgedOrders) {
       this._unacknowledgedOrders = unAcknowledgedOrders; 
    }
    
    /**
     * Gets the _hasBTGAccess (break the glass access) status
     * @return The boolean to indicate if we have BTG access or not.
     */
    public boolean getHasBTGAccess() {
        // True unless setHasBTGAccess(false) is called, because the field initializer runs when
        // the constructor runs.
        return this._hasBTGAccess;
    }
    
    public void setHasBTGAccess(boolean hasBTGAccess) {
        this._hasBTGAccess = hasBTGAccess;
    }
    
    public boolean getIsATaskModified(){
        // False until set, since nothing in this class changes it apart from the setter.
        return _isATaskModified;
    }
    
    public void setIsATaskModified(boolean isATaskModified){
        this._isATaskModified = isATaskModified;    
    }
}
