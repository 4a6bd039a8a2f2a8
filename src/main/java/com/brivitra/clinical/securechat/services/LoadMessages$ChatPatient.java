/*
 * Serializable holder of patient header details for a chat: identifiers, name, demographics,
 * location, care provider, primary diagnosis and two tooltip strings. Every field is a String
 * stored and returned as given, so any formatting or emptiness is whatever the setter received.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Mobile.SecureChat.Patient")
public final class LoadMessages$ChatPatient
  implements Serializable
{
  /**
   * The field is spelled _MRN, its accessors are getMRN and setMRN, and the setter's parameter is
   * the lower-case mrn.
   */
  private String _MRN;
  private String _careProvider;
  private String _demographics;
  private String _location;
  private String _name;
  private String _patientID;
  private String _primaryDx;
  /**
   * _toolTip and _tooltipTitle differ in the capitalisation of "tip", and their accessors keep the
   * same spelling: getToolTip versus getTooltipTitle.
   */
  private String _toolTip;
  private String _tooltipTitle;
  
  public String getCareProvider()
  {
    return _careProvider;
  }
  
  public String getDemographics()
  {
    return _demographics;
  }
  
  public String getLocation()
  {
    return _location;
  }
  
  public String getMRN()
  {
    return _MRN;
  }
  
  public String getName()
  {
    return _name;
  }
  
  public String getPatientID()
  {
    return _patientID;
  }
  
  public String getPrimaryDx()
  {
    return _primaryDx;
  }
  
  public String getToolTip()
  {
    return _toolTip;
  }
  
  public String getTooltipTitle()
  {
    return _tooltipTitle;
  }
  
  public void setCareProvider(String careProvider)
  {
    _careProvider = careProvider;
  }
  
  public void setDemographics(String demographics)
  {
    _demographics = demographics;
  }
  
  public void setLocation(String location)
  {
    _location = location;
  }
  
  public void setMRN(String mrn)
  {
    _MRN = mrn;
  }
  
  public void setName(String name)
  {
    _name = name;
  }
  
  public void setPatientID(String patientID)
  {
    _patientID = patientID;
  }
  
  public void setPrimaryDx(String primaryDx)
  {
    _primaryDx = primaryDx;
  }
  
  public void setToolTip(String toolTip)
  {
    _toolTip = toolTip;
  }
  
  public void setTooltipTitle(String tooltipTitle)
  {
    _tooltipTitle = tooltipTitle;
  }
}
