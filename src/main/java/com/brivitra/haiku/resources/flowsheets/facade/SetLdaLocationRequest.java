/*
 * Where a new LDA is placed, as a save sends it.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import com.brivitra.haiku.resources.flowsheets.command.AvatarLocation;
import java.util.List;


public class SetLdaLocationRequest {
    public List<String> AllVelIDsAtPosition;
    public boolean ForceUsingSelectedVelID;
    public String SelectedVelID;
    public AvatarLocation Location;
}
