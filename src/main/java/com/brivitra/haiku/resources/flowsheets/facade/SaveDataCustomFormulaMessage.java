/*
 * A formula row a save could not calculate, as the save service sends it.
 */
package com.brivitra.haiku.resources.flowsheets.facade;


public class SaveDataCustomFormulaMessage {
    public String InstantTaken;
    public String RowName;
    public String TemplateName;
    public String Value;
}
