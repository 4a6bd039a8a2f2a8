/*
 * Maps each DataRequirement ordinal to a case number: Required gives 1 and Recommended gives 2,
 * and every other constant keeps the array default of 0.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.DataRequirement;

public final class DataRequirementSwitchMap {
  public static final int[] $SwitchMap$com$epic$clinical$model$DataRequirement = new int[DataRequirement.values().length];

  static {
    $SwitchMap$com$epic$clinical$model$DataRequirement[DataRequirement.Required.ordinal()] = 1;
    $SwitchMap$com$epic$clinical$model$DataRequirement[DataRequirement.Recommended.ordinal()] = 2;
  }
}
