/*
 * Serializable description of one piece of media. It holds a document ID, a type as a
 * GenericCategory, a text description, encounter details, who scanned it and when, and two flags
 * for chart linking and a BTG requirement. Unlike the other payloads in this package the class is
 * not final, so it can be subclassed; all state lives in private fields reached through accessors.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;
import com.brivitra.core.GenericCategory;

import java.io.Serializable;
import java.util.Date;

@RemoteName(name="Epic.Mobile.SecureChat.MediaInformation")
public class MediaInformation
  implements Serializable
{
  /**
   * The accessors spell this in upper case as getBTGRequired and setBTGRequired, while the field
   * is lower case.
   */
  private boolean _btgRequired;
  private String _description;
  /**
   * A long that defaults to 0 until setDocumentID runs, so an unset ID reads as 0 rather than
   * null.
   */
  private long _documentID;
  private String _encounterProvider;
  private String _encounterType;
  private boolean _linkedToChart;
  private String _patientEncounter;
  private String _scannedByName;
  /**
   * The Date is stored by reference, so changing the passed object afterwards changes this value
   * too.
   */
  private Date _scannedTime;
  private GenericCategory _type;
  
  public boolean getBTGRequired()
  {
    return _btgRequired;
  }
  
  public String getDescription()
  {
    return _description;
  }
  
  public long getDocumentID()
  {
    return _documentID;
  }
  
  public String getEncounterProvider()
  {
    return _encounterProvider;
  }
  
  public String getEncounterType()
  {
    return _encounterType;
  }
  
  public boolean getLinkedToChart()
  {
    return _linkedToChart;
  }
  
  public String getPatientEncounter()
  {
    return _patientEncounter;
  }
  
  public String getScannedByName()
  {
    return _scannedByName;
  }
  
  public Date getScannedTime()
  {
    return _scannedTime;
  }
  
  public GenericCategory getType()
  {
    return _type;
  }
  
  public void setBTGRequired(boolean btgRequired)
  {
    _btgRequired = btgRequired;
  }
  
  public void setDescription(String description)
  {
    _description = description;
  }
  
  public void setDocumentID(long documentID)
  {
    _documentID = documentID;
  }
  
  public void setEncounterProvider(String encounterProvider)
  {
    _encounterProvider = encounterProvider;
  }
  
  public void setEncounterType(String encounterType)
  {
    _encounterType = encounterType;
  }
  
  public void setLinkedToChart(boolean linkedToChart)
  {
    _linkedToChart = linkedToChart;
  }
  
  public void setPatientEncounter(String patientEncounter)
  {
    _patientEncounter = patientEncounter;
  }
  
  public void setScannedByName(String scannedByName)
  {
    _scannedByName = scannedByName;
  }
  
  public void setScannedTime(Date scannedTime)
  {
    _scannedTime = scannedTime;
  }
  
  public void setType(GenericCategory type)
  {
    _type = type;
  }
}
