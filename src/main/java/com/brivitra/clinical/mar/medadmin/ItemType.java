/*
 * Row kinds for MedAdminAdapter. getValue gives 0 for HEADER and 1 for CARDVIEW, used directly as
 * view types.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.util.ValueHolder;

public enum ItemType implements ValueHolder<Integer> {
  HEADER(0),
  CARDVIEW(1);

  private final int value;

  private ItemType(int i) {
    this.value = i;
  }

  @Override
  public Integer getValue() {
    return Integer.valueOf(this.value);
  }
}
