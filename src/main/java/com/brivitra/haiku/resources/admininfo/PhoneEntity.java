/*
 * The patient's phone number for a visit: its display form and the stored number that is dialed.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.switchboard.Entity;

public class PhoneEntity extends Entity
{
    public String fullDisplay;
    public String storedNumber;
}
