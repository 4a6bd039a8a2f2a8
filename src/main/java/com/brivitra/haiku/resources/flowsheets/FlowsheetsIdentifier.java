/*
 * Names one flowsheet load for an encounter and carries the options that shape that load. Three
 * public constructors cover different cases: explicit encounter ID and DAT, a template load, and
 * an LDA load. Each of them funnels into one private constructor, which passes the values to
 * Identifier and also keeps them in public final fields. copy() rebuilds an equal identifier
 * through that same private constructor. getURI() is built only from the encounter's URI and
 * fltId.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.util.DateUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Identifies a unique Flowsheets resource instance
 */
public final class FlowsheetsIdentifier extends Identifier
{
    /**
     * Every field is final, but floIds refers to a list that stays mutable, so its contents can
     * still change after construction.
     */
    public final EncounterIdentifier encounterIdentifier;
    public final String fltId;
    public final String ldaId;
    public final String ldaFloId;
    public final String depId;
    /**
     * This holds whatever list the caller passed in, which may be null, empty or shared with the
     * caller.
     */
    public final List<String> floIds;
    public final LoadContext loadContext;
    public final boolean loadDuplicableRows;
    public final boolean openTemplateFragment;

    /**
     * The URI ignores the LDA, department, row and option fields. Two identifiers that differ only
     * in those fields therefore produce the same URI string.
     */
    @Override
    public String getURI()
    {
        return encounterIdentifier.getURI() + "/activity/flowsheets/fltId/" + fltId;
    }

    /**
     * Method that returns the default instant to load flowsheets for, based on the current time.
     *
     * @return The date to load flowsheets for by default.
     */
    public static Date defaultLoadInstant()
    {
        // A new Date is taken on each call, so two calls can return different instants.
        return DateUtils2.truncateToMinute(new Date());
    }

    /**
     * Rebuilds the identifier with a copied encounter identifier and a separate row-ID list. The
     * strings, flags and loadContext are passed through as they are.
     */
    @Override
    public FlowsheetsIdentifier copy()
    {
        ArrayList<String> floIdsCopy;
        // A null row list stays null in the copy rather than becoming an empty list. Any other
        // list is copied element by element into a new ArrayList.
        if (floIds == null)
            floIdsCopy = null;
        else
            floIdsCopy = new ArrayList<String>(floIds);

        // The arguments follow the private constructor's order, with ldaId before departmentId and
        // fltId after it. Reordering them would silently swap same-typed String values.
        return new FlowsheetsIdentifier(
                encounterIdentifier.copy(),
                ldaId,
                ldaFloId,
                depId,
                fltId,
                floIdsCopy,
                loadDuplicableRows,
                loadContext,
                openTemplateFragment
        );
    }

    /**
     * Constructs the identifier
     *
     * @param encounterID    The Encounter ID.
     * @param dat            The Encounter DAT.
     * @param ldaId          The LDA ID.
     * @param ldaFloId       The LDA flowsheet ID.
     * @param departmentId   The department ID.
     * @param flowsheetId    The flowsheet ID.
     * @param flowsheetRowsIds The flowsheet row IDs.
     * @param loadDuplicableRows Whether to load duplicable rows.
     * @param loadContext The context for loading the flowsheet.
     * @param openTemplateFragment Whether to navigate to template fragment after loading flowsheet.
     */
    public FlowsheetsIdentifier(String encounterID,
                                String dat,
                                String ldaId,
                                String ldaFloId,
                                String departmentId,
                                String flowsheetId,
                                List<String> flowsheetRowsIds,
                                boolean loadDuplicableRows,
                                LoadContext loadContext,
                                boolean openTemplateFragment)
    {
        // Wraps the raw encounter ID and DAT in a new EncounterIdentifier, then delegates with
        // every other argument unchanged.
        this(
                new EncounterIdentifier(encounterID, dat),
                ldaId,
                ldaFloId,
                departmentId,
                flowsheetId,
                flowsheetRowsIds,
                loadDuplicableRows,
                loadContext,
                openTemplateFragment
        );
    }

    /**
     * Constructs the identifier
     *  @param encounterIdentifier   The encounter identifier.
     * @param ldaId          The LDA ID.
     * @param ldaFloId       The LDA flowsheet ID.
     * @param departmentId   The department ID.
     * @param flowsheetId    The flowsheet ID.
     * @param flowsheetRowsIds The flowsheet row IDs.
     * @param loadDuplicableRows Whether to load duplicable rows.
     * @param loadContext The context for loading the flowsheet.
     * @param openTemplateFragment Whether to navigate to template fragment after loading flowsheet.
     */
    private FlowsheetsIdentifier(EncounterIdentifier encounterIdentifier,
                                String ldaId,
                                 String ldaFloId,
                                 String departmentId,
                                 String flowsheetId,
                                 List<String> flowsheetRowsIds,
                                 boolean loadDuplicableRows,
                                 LoadContext loadContext,
                                 boolean openTemplateFragment)
    {
        // Every value except openTemplateFragment is handed to the Identifier constructor, and all
        // of them are also stored in the fields below.
        super(encounterIdentifier, ldaId, ldaFloId, departmentId, flowsheetId, flowsheetRowsIds, loadDuplicableRows, loadContext);
        this.encounterIdentifier = encounterIdentifier;
        this.ldaId = ldaId;
        this.ldaFloId = ldaFloId;
        this.depId = departmentId;
        this.fltId = flowsheetId;
        // The list reference is kept without copying, so later changes the caller makes to that
        // list show through this identifier.
        this.floIds = flowsheetRowsIds;
        this.loadDuplicableRows = loadDuplicableRows;
        this.loadContext = loadContext;
        this.openTemplateFragment = openTemplateFragment;
    }

    /**
     * Constructs a flowsheets identifier for loading a flowsheet template.
     *
     * @param encounterIdentifier   The encounter identifier.
     * @param departmentId   The department ID.
     * @param flowsheetId    The flowsheet ID.
     */
    public FlowsheetsIdentifier(EncounterIdentifier encounterIdentifier, String departmentId, String flowsheetId)
    {
        // Template loads have no LDA and start with a new, empty, mutable row list instead of
        // null. Duplicable rows and the template-fragment navigation are both off.
        this(
                encounterIdentifier, // encounterIdentifier
                null,                     // ldaId
                null,                     // ldaFloId
                departmentId,             // departmentId
                flowsheetId,              // flowsheetId
                new ArrayList<>(),    // flowsheetRowsIds
                false,                    // loadDuplicableRows
                LoadContext.Template,     // loadContext
                false                      // openTemplateFragment
        );
    }

    /**
     * Constructs a flowsheets identifier for loading an LDA flowsheet
     *  @param encounterIdentifier   The encounter identifier.
     * @param departmentId   The department ID.
     * @param ldaId  The LDA ID.
     * @param ldaFloId The LDA flowsheet ID.
     * @param selectedPosVelIds The flowsheet row IDs.
     * @param flowsheetId The flowsheet ID.
     */
    public FlowsheetsIdentifier(EncounterIdentifier encounterIdentifier, String departmentId, String ldaId, String ldaFloId, List<String> selectedPosVelIds, String flowsheetId)
    {
        // This constructor takes departmentId before ldaId, while the private constructor takes
        // ldaId first, so the order is swapped here on purpose. The selected IDs become floIds
        // without being copied.
        this(
                encounterIdentifier,
                ldaId,
                ldaFloId,
                departmentId,
                flowsheetId,
                selectedPosVelIds,
                false,
                LoadContext.LDA,
                false
        );
    }
}
