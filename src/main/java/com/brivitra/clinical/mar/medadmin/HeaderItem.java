/*
 * An immutable header row with a title and an unchecked subtitle that may be null. The adapter
 * shows the subtitle only when it is not blank. Its type must not be CARDVIEW, because the adapter
 * casts CARDVIEW items to CardItem.
 */
package com.brivitra.clinical.mar.medadmin;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderItem implements ListItem2 {

  private final ItemType headerType;
  private final String headerText;
  private final String subtitle;

  public HeaderItem(ItemType type, String headerText, String subtitle) {
    Intrinsics.checkNotNullParameter(type, "type");
    Intrinsics.checkNotNullParameter(headerText, "headerText");
    this.headerType = type;
    this.headerText = headerText;
    this.subtitle = subtitle;
  }

  public final String getHeaderText() {
    return this.headerText;
  }

  public final String getSubtitle() {
    return this.subtitle;
  }

  @Override
  public ItemType getType() {
    return this.headerType;
  }
}
