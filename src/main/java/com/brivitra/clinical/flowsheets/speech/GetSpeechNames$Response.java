/*
 * Serializable response that carries a string-to-string map of speech names, an error flag, a
 * hard-stop flag and a list of error messages. It is registered for serialization under the name
 * in its annotation.
 */
package com.brivitra.clinical.flowsheets.speech;

import com.brivitra.communication.serialization.PrefListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@PrefListAdapter(name = "Epic.Mobile.Flowsheets.GetSpeechNames.Response")
public final class GetSpeechNames$Response implements Serializable {

  private ArrayList<String> _errorMessages;
  private boolean _hasError;
  private boolean _isHardStop;
  /**
   * Every field is null or false until set. The setters keep the caller's collections by
   * reference, so later changes to them show through the getters.
   */
  private HashMap<String, String> _speechNames;

  public ArrayList<String> getErrorMessages() {
    return _errorMessages;
  }

  public boolean getHasError() {
    return _hasError;
  }

  public boolean getIsHardStop() {
    return _isHardStop;
  }

  public HashMap<String, String> getSpeechNames() {
    return _speechNames;
  }

  public void setErrorMessages(ArrayList<String> errorMessages) {
    _errorMessages = errorMessages;
  }

  public void setHasError(boolean hasError) {
    _hasError = hasError;
  }

  public void setIsHardStop(boolean isHardStop) {
    _isHardStop = isHardStop;
  }

  public void setSpeechNames(HashMap<String, String> speechNames) {
    _speechNames = speechNames;
  }

}
