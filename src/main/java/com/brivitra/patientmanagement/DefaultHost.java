/*
 * Host whose three methods each delegate to Host.Defaults: it gives no fragment, no menu entry,
 * and scanning always enabled. With it, scans are always accepted, the scanner's parent fragment
 * acts as host fragment, and the menu entry comes from settings or the fallback list.
 */
package com.brivitra.patientmanagement;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.MenuEntry;

public final class DefaultHost implements PatientBarcodeScanFragment.Host {

    /**
     * Package-private, so code outside this package gets an instance through createNoOpHost.
     */
    DefaultHost() {
    }

    @Nullable
    @Override
    public Fragment getFragment() {
        return PatientBarcodeScanFragment.Host.Defaults.defaultFragment(this);
    }

    @Nullable
    @Override
    public MenuEntry getMenuEntry() {
        return PatientBarcodeScanFragment.Host.Defaults.defaultMenuEntry(this);
    }

    @Override
    public boolean isScanEnabled() {
        return PatientBarcodeScanFragment.Host.Defaults.defaultScanEnabled(this);
    }
}
