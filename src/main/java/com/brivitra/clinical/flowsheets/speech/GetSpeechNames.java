/*
 * The GetSpeechNames service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.flowsheets.speech;

import com.brivitra.communication.serialization.PrefListAdapter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.ArrayList;

public final class GetSpeechNames {
/*
 * Serializable request that holds one string-to-string map of display names. It is registered for
 * serialization under the name in its annotation, and the getter and setter share that map object
 * without copying it.
 */
@PrefListAdapter(name = "Epic.Mobile.Flowsheets.GetSpeechNames.Request")
public static final class Request implements Serializable {

  private HashMap<String, String> _displayNames;

  public HashMap<String, String> getDisplayNames() {
    return _displayNames;
  }

  public void setDisplayNames(HashMap<String, String> displayNames) {
    _displayNames = displayNames;
  }

}

/*
 * Serializable response that carries a string-to-string map of speech names, an error flag, a
 * hard-stop flag and a list of error messages. It is registered for serialization under the name
 * in its annotation.
 */
@PrefListAdapter(name = "Epic.Mobile.Flowsheets.GetSpeechNames.Response")
public static final class Response implements Serializable {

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
}
