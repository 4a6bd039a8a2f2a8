/*
 * Names the flowsheet template to open: its id and abbreviation, whether it is a simple
 * template, the rows to load (none: all of them), and for an LDA its id, its row and whether it
 * has assessment rows and a properties group.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.haiku.resources.flowsheets.FltIdentifierEntity;
import com.brivitra.haiku.resources.flowsheets.LdaIdentifierEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FltIdentifier implements Serializable
{
    private String _id;
    private String _abbreviation;
    private final boolean _isSimpleTemplate;
    private final ArrayList<String> _rowIDs;
    private String _ldaID;
    private final String _ldaFloID;
    private final boolean _hasAssessmentRows;
    private final boolean _hasPropertiesGroup;
    private int _autoCompletionDelay = -1;

    private FltIdentifier(String id, String abbreviation, boolean isSimpleTemplate, List<String> rowIDs,
                          String ldaID, String ldaFloID, boolean hasAssessmentRows, boolean hasPropertiesGroup)
    {
        _id = id;
        _abbreviation = abbreviation;
        _isSimpleTemplate = isSimpleTemplate;
        _rowIDs = rowIDs == null ? null : new ArrayList<>(rowIDs);
        _ldaID = ldaID;
        _ldaFloID = ldaFloID;
        _hasAssessmentRows = hasAssessmentRows;
        _hasPropertiesGroup = hasPropertiesGroup;
    }

    public FltIdentifier(String id, String abbreviation, boolean isSimpleTemplate)
    {
        this(id, abbreviation, isSimpleTemplate, null, null, null, false, false);
    }

    /** A template id from a link. */
    public FltIdentifier(String id)
    {
        this(id, null, false, null, null, null, false, false);
    }

    /** Only the given rows of the template (a null template loads the rows on their own). */
    public FltIdentifier(String id, List<String> rowIDs)
    {
        this(id, null, false, rowIDs, null, null, false, false);
    }

    public FltIdentifier(FltIdentifierEntity entity)
    {
        this(entity.id, entity.abbreviation, entity.isSimpleTemplate);
    }

    /** An existing LDA: opened on the LDA template with its own rows. */
    public FltIdentifier(LdaIdentifierEntity entity)
    {
        this(entity.fltID, entity.abbreviation, false, null, entity.ldaID, entity.floID,
                entity.hasAssessmentRows, entity.hasPropertiesGroup);
        _autoCompletionDelay = entity.autoCompletionDelay;
    }

    /** A new LDA being placed: its properties are documented on the default LDA template. */
    public FltIdentifier(PendingLda pendingLda, String defaultLdaFltID)
    {
        this(defaultLdaFltID, pendingLda.getAbbreviation(), false, null, null, pendingLda.getFloID(), false, true);
    }

    /** The load's settings may name the template (feedings, task list). */
    public void setID(String id)
    {
        _id = id;
    }

    /** A new LDA gets its description once filed. */
    public void setAbbreviation(String abbreviation)
    {
        _abbreviation = abbreviation;
    }

    /** A new LDA gets its id once filed. */
    public void setLdaID(String ldaID)
    {
        _ldaID = ldaID;
    }

    /** Minutes after which an LDA's documentation is offered for completion; -1 (not an LDA) turns it off. */
    public int getAutoCompletionDelay()
    {
        return _autoCompletionDelay;
    }

    public String getID()
    {
        return _id;
    }

    public String getAbbreviation()
    {
        return _abbreviation;
    }

    public boolean isSimpleTemplate()
    {
        return _isSimpleTemplate;
    }

    public ArrayList<String> getFloIDs()
    {
        return _rowIDs;
    }

    public String getLdaID()
    {
        return _ldaID;
    }

    public String getLdaFloID()
    {
        return _ldaFloID;
    }

    public boolean isLDA()
    {
        return _ldaFloID != null;
    }

    public boolean hasAssessmentRows()
    {
        return _hasAssessmentRows;
    }

    public boolean hasPropertiesGroup()
    {
        return _hasPropertiesGroup;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof FltIdentifier))
            return false;
        FltIdentifier other = (FltIdentifier) o;
        return java.util.Objects.equals(_id, other._id) && java.util.Objects.equals(_ldaID, other._ldaID)
                && java.util.Objects.equals(_ldaFloID, other._ldaFloID);
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(_id, _ldaID, _ldaFloID);
    }
}
