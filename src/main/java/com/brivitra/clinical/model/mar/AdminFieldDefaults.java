/*
 * The admin field values the server copies forward from the order's last admin (LoadPreAdminData's
 * AdminFieldCopyForwardDefaults).
 */
package com.brivitra.clinical.model.mar;

import java.io.Serializable;

public class AdminFieldDefaults implements Serializable {
}
