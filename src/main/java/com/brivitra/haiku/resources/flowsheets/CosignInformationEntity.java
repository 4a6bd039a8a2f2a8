/*
 * One cosign of a value: who and when.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.Date;

public class CosignInformationEntity extends Entity
{
    public String cosignUser;
    public Date cosignInstant;
}
