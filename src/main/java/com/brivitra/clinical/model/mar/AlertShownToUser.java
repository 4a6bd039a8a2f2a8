/*
 * Whether a filed alert was shown to the user, or filed without showing it because an automatic
 * action (a department's automatic override reason) answered it.
 */
package com.brivitra.clinical.model.mar;

public enum AlertShownToUser {
    ShownToUser,
    NotShownDueToAutomaticAction
}
