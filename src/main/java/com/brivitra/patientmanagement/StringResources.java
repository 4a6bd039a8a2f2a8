/*
 * Holds the sort submenu that the lab patient list inflates before its own menu.
 */
package com.brivitra.patientmanagement;

import com.brivitra.rover.R;

public final class StringResources {

    public static final int supplyDocumentationAdapter = R.menu.supplyDocumentationAdapter;
}
