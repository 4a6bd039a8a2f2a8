/*
 * Holds one button's result, optional label text and type, which BaseAlert stores per slot and
 * reads when building and clicking buttons.
 */
package com.brivitra.clinical.alerts.dialogs;

import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;

public class ButtonAction
{
  private AlertResult result;
  private String text;
  private AlertButtonType type;

  public ButtonAction(String text, AlertResult result, AlertButtonType type)
    {
    this.result = result;
    this.text = text;
    this.type = type;
    }

  /**
   * Leaves text null, so BaseAlert labels the button from its type.
   */
  public ButtonAction(AlertResult result, AlertButtonType type)
    {
    this.result = result;
    this.type = type;
    }

  public AlertResult getResult()
    {
    return result;
    }

  public String getText()
    {
    return text;
    }

  public AlertButtonType getType()
    {
    return type;
    }
}
