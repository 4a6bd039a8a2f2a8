/*
 * Carries the inputs sent before an administration: the admin, the admins in the cart, the
 * medication and its linked medications, a scanned dose with its unit, a State and one flag. Every
 * field is a plain reference or primitive set by its setter. Nothing is copied or checked, so the
 * lists, maps and objects passed in stay shared with the caller.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.State;

import java.util.HashMap;
import java.util.List;

/**
 * LoadPreAdminData$Request is a wrapper request containing the information needed to load
 * the data used before an administration.
 */

@app.legacy.service.messages.TransportType(transportName = "LoadPreAdminDataRequest")
public class LoadPreAdminData$Request
{
  private Admin _admin;
  /**
   * Goes over the wire as "SelectedAdmins", not under its Java name, because the getter and setter
   * carry the TransportProperty annotation.
   */
  private List<Admin> _adminsInCart;
  /**
   * The map is stored by reference, so entries the caller adds after the setter runs also appear
   * in this request.
   */
  private HashMap<String, Medication> _linkedMedications;
  private Medication _medication;
  private String _scannedDose;
  private String _scannedDoseUnit;
  private State _state;
  /**
   * A primitive that stays false unless its setter is called.
   */
  private boolean _useAdminDoseForCumulativeDoseChecking;

  public Admin getAdmin()
  {
    return _admin;
  }

  /**
   * This name has to match the one on setAdminsInCart, so that both accessors point at the same
   * transport property.
   */
  @app.legacy.service.messages.TransportProperty(transportName = "SelectedAdmins")
  public List<Admin> getAdminsInCart()
  {
    return _adminsInCart;
  }

  public HashMap<String, Medication> getLinkedMedications()
  {
    return _linkedMedications;
  }

  public Medication getMedication()
  {
    return _medication;
  }

  public String getScannedDose()
  {
    return _scannedDose;
  }

  public String getScannedDoseUnit()
  {
    return _scannedDoseUnit;
  }

  public State getState()
  {
    return _state;
  }

  public boolean getUseAdminDoseForCumulativeDoseChecking()
  {
    return _useAdminDoseForCumulativeDoseChecking;
  }

  public void setAdmin(Admin admin)
  {
    _admin = admin;
  }

  @app.legacy.service.messages.TransportProperty(transportName = "SelectedAdmins")
  public void setAdminsInCart(List<Admin> admins)
  {
    _adminsInCart = admins;
  }

  public void setLinkedMedications(HashMap<String, Medication> medList)
  {
    _linkedMedications = medList;
  }

  public void setMedication(Medication med)
  {
    _medication = med;
  }

  public void setScannedDose(String scannedDose)
  {
    _scannedDose = scannedDose;
  }

  public void setScannedDoseUnit(String scannedDoseUnit)
  {
    _scannedDoseUnit = scannedDoseUnit;
  }

  public void setState(State state)
  {
    _state = state;
  }

  public void setUseAdminDoseForCumulativeDoseChecking(boolean useAdminDoseForCumulativeDoseChecking)
  {
    _useAdminDoseForCumulativeDoseChecking = useAdminDoseForCumulativeDoseChecking;
  }

}
