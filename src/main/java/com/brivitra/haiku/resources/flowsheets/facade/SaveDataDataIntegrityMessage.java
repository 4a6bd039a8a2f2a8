/*
 * A value a save refused, as the save service sends it.
 */
package com.brivitra.haiku.resources.flowsheets.facade;


public class SaveDataDataIntegrityMessage {
    public String InstantTaken;
    public String RowName;
    public String Error;
    public String Value;
}
