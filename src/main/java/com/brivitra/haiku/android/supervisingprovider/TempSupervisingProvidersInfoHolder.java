/*
 * Keeps, for the session, the supervising providers the user chose recently, as the department
 * step of the login returned them, for the supervising provider selection, and the one chosen.
 */
package com.brivitra.haiku.android.supervisingprovider;

import com.brivitra.communication.BoundContextType;
import com.brivitra.communication.SharedObject;
import com.brivitra.core.Record;

public class TempSupervisingProvidersInfoHolder extends SharedObject {
    private Record[] recentSupervisingProviders;
    private Record selectedSupervisingProvider;

    @Override
    public BoundContextType getBoundContextType() {
        return BoundContextType.ROOT;
    }

    public void setRecentSupervisingProviders(Record[] recentSupervisingProviders) {
        this.recentSupervisingProviders = recentSupervisingProviders;
    }

    public Record[] getRecentSupervisingProviders() {
        return recentSupervisingProviders;
    }

    public Record getSelectedSupervisingProvider() {
        return selectedSupervisingProvider;
    }

    public void setSelectedSupervisingProvider(Record selectedSupervisingProvider) {
        this.selectedSupervisingProvider = selectedSupervisingProvider;
    }
}
