/*
 * Holds a serializable response made of a list of action strings and one default action string.
 */
package com.brivitra.clinical.mar.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

@com.brivitra.communication.serialization.DataType(name = "Epic.Mobile.MAR.LoadAvailableActions.Response")
public final class LoadAvailableActions$Response implements Serializable 
{
  private ArrayList<String> _availableActions;
  private String _defaultAction;

  public ArrayList<String> getAvailableActions() 
  {
    return _availableActions;
  }

  public String getDefaultAction() 
  {
    return _defaultAction;
  }

  /**
   * Copies the array into a new ArrayList, so later writes to the array do not reach this list; a
   * null array makes Arrays.asList throw a NullPointerException.
   */
  public void setAvailableActions(String[] availableActions) 
  {
    _availableActions = new ArrayList<String>(Arrays.asList(availableActions));
  }

  public void setDefaultAction(String defaultAction) 
  {
    _defaultAction = defaultAction;
  }
}
