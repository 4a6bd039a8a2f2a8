/*
 * The locale model the server nests in its locale information (GetLocaleInfo's response); it is
 * carried as it came, and no screen reads its parts.
 */
package com.brivitra.haiku.android.infrastructure.model;

import java.io.Serializable;

public class LocaleInfo implements Serializable {
}
