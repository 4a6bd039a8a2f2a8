/*
 * Base for flowsheet screens: it reads the selected flowsheet identifier from saved state or
 * arguments, stores it in the host activity's flowsheets session, and builds a resource client for
 * that flowsheet's data. Patient, encounter and session all come from the host activity, which
 * must implement IRoverContext and PatientContext. The client is created in onActivityCreated,
 * becomes the delegate target in onResume and is detached in onPause, so this lifecycle order is
 * required. Panels registered by key are enabled or disabled together as content is shown or a row
 * is selected.
 */
package com.brivitra.clinical.flowsheets;

import android.os.Bundle;

import com.brivitra.clinical.flowsheets.templateview.FlowsheetsDataHostFragment;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsIdentifier;
import com.brivitra.haiku.resources.flowsheets.LoadContext;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class FlowsheetsBaseFragment<T, Host> extends FlowsheetsDataHostFragment<T, Host> implements ResourceClientDelegate<FlowsheetsEntity>, ResourceErrorResponder, PatientContext {

    /**
     * Stays null until initResourceClient runs; onPause, onResume and purgeResources dereference
     * it, so they depend on onActivityCreated having created it first.
     */
    private ResourceClient<FlowsheetsEntity> resourceClient;
    /**
     * Keyed by row key, so registering the same key twice replaces the earlier listener.
     */
    private final HashMap<String, ColumnVisibilityListener> panels = new HashMap<>();

    /**
     * Combines patient ID, encounter DAT, the session's selected identifier (LDA IDs, flow ID, flo
     * IDs), the department from settings and the session load context; the session's selected
     * identifier must already be set, which onActivityCreated does before initResourceClient.
     */
    private FlowsheetsIdentifier createIdentifier()
    {
        Patient patient = this.getPatient();
        Encounter encounter = this.getEncounter();

        String ldaID = getFsSession().getSelectedIdentifier().getLdaID();
        String ldaFloID = getFsSession().getSelectedIdentifier().getLdaFloID();
        String flowID = getFsSession().getSelectedIdentifier().getID();
        String depID = this.getEpicSettings().getDepartment().getID();
        LoadContext loadContext = getFsSession().getLoadContext();
        return new FlowsheetsIdentifier(patient.getID(), encounter.getDAT(), ldaID, ldaFloID, depID, flowID,
            getFsSession().getSelectedIdentifier().getFloIDs(), false, loadContext, false);
    }

    /**
     * Writes the keys that onActivityCreated reads back; the settings context is stored as its
     * enum name through toString.
     */
    public static Bundle createArguments(FltIdentifier ident, SettingsContext context, boolean isMenuEnabled)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.brivitra.clinical.fs.flt_identifier", ident);
        bundle.putString("SETTINGS_CONTEXT", context.toString());
        bundle.putBoolean("com.brivitra.clinical.fs.ismenuenabled", isMenuEnabled);
        return bundle;
    }

    private void initResourceClient()
    {
        // The session's resource identifier is cleared before the new one is set, and the client
        // is then created for that same identifier.
        getFsSession().setResourceIdentifier(null);
        FlowsheetsIdentifier identifier = getFlowsheetsIdentifier();
        getFsSession().setResourceIdentifier(identifier);
        this.resourceClient = getHaikuApplication().getClientFor(identifier);
    }

    /**
     * Reuses a column for the date from any encounter; only when none exists is a column added for
     * the current encounter and patient, and only then is resultingList applied to it with
     * overrides.
     */
    protected ColumnEntity getOrAddColumn(Date date, List<FlowsheetsEntity.RowDataEntity> resultingList)
    {
        ColumnEntity column = getFsSession().getColumnFromAnyEncounter(date);
        if(column == null) {
            Patient patient = this.getPatient();
            Encounter encounter = this.getEncounter();
            column = getFsSession().addNewColumn(date, encounter.getDAT(), patient.getID());
            getFsSession().setRowDataAndApplyOverridesForColumn(resultingList, column, false);
        }
        return column;

    }

    // The identifier is built once and cached in the fragment arguments.
    public FlowsheetsIdentifier getFlowsheetsIdentifier()
    {
        // This key differs from the flt_identifier key used for the selection and must be used
        // exactly as spelled; once stored, later selection changes do not rebuild the identifier
        // while these arguments persist.
        if (!getArguments().containsKey("com.brivitra.clinical.fs.flo_identfier"))
        {
            getArguments().putSerializable("com.brivitra.clinical.fs.flo_identfier", createIdentifier());
        }
        return (FlowsheetsIdentifier)getArguments().getSerializable("com.brivitra.clinical.fs.flo_identfier");

    }

    @Override
    public void addRow(ColumnVisibilityListener panel, String key)
    {
        this.panels.put(key, panel);
    }

    public ResourceClient<FlowsheetsEntity> getFlowsheetsClient() {
        return resourceClient;
    }

    protected void setPanelsEnabled(boolean enabled)
    {
        for (ColumnVisibilityListener listener: panels.values()) {
            listener.onLoadStateChanged(enabled);
        }
    }

    @Override
    protected FlowsheetsDataSaverFragment createSaveFragment() {
        return new SaveFlowsheetWorkerFragment();
    }

    @Override
    public List<String> getSelectedValues() {
        return getFsSession().getRowIDs();
    }

    @Override
    public FlowsheetsSession getFsSession() {
        // Returns null when the fragment has no host activity.
        if (this.getHostActivity() != null)
        {
            return (FlowsheetsSession) ((IRoverContext)this.getHostActivity()).getSession(RoverSessionType.Flowsheets);
        }
        return null;
    }

    @Override
    public Encounter getEncounter() {
        // Casting the host to PatientContext throws ClassCastException if the activity does not
        // implement it.
        return ((PatientContext)this.getHostActivity()).getEncounter();
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return ((PatientContext)this.getHostActivity()).getOriginalOpenPatientSource();
    }

    @Override
    public Patient getPatient() {
        return ((PatientContext)this.getHostActivity()).getPatient();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Saved state takes priority so the selection survives recreation, while the menu flag is
        // always read from the arguments because onSaveInstanceState does not store it; a missing
        // flag defaults to true, so setMenuNeverEnabled(false).
        Bundle bundleToUse = savedInstanceState != null ? savedInstanceState : getArguments();
        getFsSession().setSelectedIdentifier(((FltIdentifier) bundleToUse.getSerializable("com.brivitra.clinical.fs.flt_identifier")));
        getFsSession().setMenuNeverEnabled(!getArguments().getBoolean("com.brivitra.clinical.fs.ismenuenabled", true));
        // Runs before super.onActivityCreated, so the superclass already sees a client built for
        // the current selection.
        if (needsReloadAllColumns || getFlowsheetsClient() == null)
        {
            initResourceClient();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the delegate while paused keeps resource updates from reaching a paused
        // fragment.
        this.resourceClient.setDelegate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resourceClient.setDelegate(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.brivitra.clinical.fs.flt_identifier", getFsSession().getSelectedIdentifier());
    }

    @Override
    public void resourceErrorUpdate(Identifier identifier, ResourceError status) {
        // Errors are passed on only when a save fragment exists; otherwise they are ignored.
        FlowsheetsDataSaverFragment fragment = getSaveFragment();
        if (fragment != null)
        {
            fragment.onCommunicationError();
        }
    }

    @Override
    public void removeValue(String row) {
        this.panels.remove(row);
    }

    /**
     * Asks the flowsheet's resource client for the template again; updated() receives it.
     */
    @Override
    protected void reloadAllColumns() {
        getFlowsheetsClient().invalidate();
    }

    protected void purgeResources() {
        this.getFlowsheetsClient().purge();
    }

    @Override
    protected void showContentOrReload()
    {
        // Panels are re-enabled only when no full column reload is pending.
        if(!needsReloadAllColumns)
        {
            this.setPanelsEnabled(true);
        }
        super.showContentOrReload();

    }

    @Override
    protected void showContentIfIdle()
    {
        // Panels stay disabled while a save is in progress.
        if(isSaving()) {
            this.setPanelsEnabled(false);
        }
        super.showContentIfIdle();

    }

    @Override
    public abstract void updated(FlowsheetsEntity entity, ResourceStatus status);

    @Override
    public HashMap<String, DataRequirement> getRequirements() {
        // No data requirements are declared, so null is returned.
        return null;
    }

    /**
     * Stored by createArguments as its name under SETTINGS_CONTEXT.
     */
    public enum SettingsContext
    {
        Flowsheets,
        Feedings,
        Worklist,
        Brain
    }
}
