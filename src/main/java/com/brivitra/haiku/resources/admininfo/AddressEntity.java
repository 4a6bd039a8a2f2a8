/*
 * The patient's address for a visit: its display form and the stored form that maps are opened on.
 */
package com.brivitra.haiku.resources.admininfo;

import com.brivitra.switchboard.Entity;

public class AddressEntity extends Entity
{
    public String fullDisplay;
    public String storedAddress;
}
