/*
 * A contact entry of a user's profile (as the LoadUserProfile service gives it); secure chat's
 * GetPhoneNumberLink reply carries one. Nothing in the program reads its fields yet.
 */
package com.brivitra.haiku.android.profile.command;

import java.io.Serializable;

public final class LoadUserProfile$ContactItem implements Serializable {
}
