/*
 * Serializable request that holds one string-to-string map of display names. It is registered for
 * serialization under the name in its annotation, and the getter and setter share that map object
 * without copying it.
 */
package com.brivitra.clinical.flowsheets.speech;

import com.brivitra.communication.serialization.PrefListAdapter;

import java.io.Serializable;
import java.util.HashMap;

@PrefListAdapter(name = "Epic.Mobile.Flowsheets.GetSpeechNames.Request")
public final class GetSpeechNames$Request implements Serializable {

  private HashMap<String, String> _displayNames;

  public HashMap<String, String> getDisplayNames() {
    return _displayNames;
  }

  public void setDisplayNames(HashMap<String, String> displayNames) {
    _displayNames = displayNames;
  }

}
