/*
 * The patient portal information of a patient encounter (GetMyChartInfoIdentifier).
 */
package com.brivitra.haiku.resources.mychartinfo;

import com.brivitra.switchboard.Entity;

public final class GetMyChartInfoEntity extends Entity {
}
