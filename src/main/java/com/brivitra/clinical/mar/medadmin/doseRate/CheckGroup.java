/*
 * Bundles an ordered list of check steps with a name and a scan flag. The runner branches on the
 * name and walks the steps in list order.
 */
package com.brivitra.clinical.mar.medadmin.doseRate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CheckGroup {
    private List<DoseAdminChecker.DoseCheckStep> checks;
    private final String name;
    private final boolean fromScan;

    List<DoseAdminChecker.DoseCheckStep> getChecks() {
        return checks;
    }

    public String getName() { return name; }
    boolean isFromScan() {
        return fromScan;
    }

    CheckGroup(String name, boolean fromScan, DoseAdminChecker.DoseCheckStep... checks) {
        this.name = name;
        this.fromScan = fromScan;
        // Copying into an ArrayList gives a growable list, unlike the fixed-size view that
        // Arrays.asList returns.
        this.checks = new ArrayList<>(Arrays.asList(checks));
    }

    CheckGroup(boolean fromScan, DoseAdminChecker.DoseCheckStep... checks) {
        this("", fromScan, checks);
    }
}
