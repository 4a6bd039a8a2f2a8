/*
 * An immutable list row holding an ItemType and the HTML text that MedAdminAdapter loads into a
 * card's WebView.
 */
package com.brivitra.clinical.mar.medadmin;

import g.h0.d.j;

public final class CardItem implements ListItem2 {
  private final ItemType type;
  private final String text;

  public CardItem(ItemType type, String text) {
    j.d(type, "type");
    j.d(text, "text");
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
