/*
 * An immutable list row holding an ItemType and the HTML text that MedAdminAdapter loads into a
 * card's WebView.
 */
package com.brivitra.clinical.mar.medadmin;

import kotlin.jvm.internal.Intrinsics;

public final class CardItem implements ListItem2 {
  private final ItemType type;
  private final String text;

  public CardItem(ItemType type, String text) {
    Intrinsics.checkNotNullParameter(type, "type");
    Intrinsics.checkNotNullParameter(text, "text");
    this.type = type;
    this.text = text;
  }

  public final String getText() {
    return this.text;
  }

  @Override
  public ItemType getType() {
    return this.type;
  }
}
