/*
 * Where a new LDA is placed on the avatar, and which LDA row ids share that spot.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.List;

public class LdaLocationInfoEntity extends Entity
{
    public List<String> allVelIDsAtPosition;
    public boolean forceUsingSelectedVelID;
    public String selectedVelID;
    public com.brivitra.haiku.resources.avatar.LocationEntity location;
}
