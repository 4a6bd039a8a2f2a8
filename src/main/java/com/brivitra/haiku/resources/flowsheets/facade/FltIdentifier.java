/*
 * One flowsheet template of the settings service's template list.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

public class FltIdentifier {
    public String Abbreviation;
    public String ID;
    public boolean IsSimpleTemplate;
}
