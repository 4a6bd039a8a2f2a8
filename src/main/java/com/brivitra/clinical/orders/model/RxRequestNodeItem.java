/*
 * One medication order of an Rx request session, as the server sends it, with what the order
 * screens learn about it while it is entered (summary, titles, coverage, alternatives checked).
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;

/**
 * Fields with an underscore come from the server. The unprefixed ones start null and are filled by
 * the order screens through the IEditableOrderNodeItem setters.
 */
public class RxRequestNodeItem implements IEditableOrderNodeItem, Serializable {
    /**
     * The node id that RxRequestOrderSession matches in getNodeItem and removeNode. It must be
     * non-null there, because equals is called on it.
     */
    private String _node;
    private String _title;
    private String _definitionID;
    private String _sourceOrderID;
    private boolean _haikuCallInOnly;
    private boolean _editable;
    private boolean _requiresPriorAuthorization;
    private boolean _needsCallIn;
    /**
     * Starts false, so a new node reports that its alternatives need checking until
     * markAlternativesChecked runs. Nothing shown sets it back to false.
     */
    private boolean _alternativesChecked;
    private int _formularyStatus;
    private String _formularyStatusText;
    private boolean _hasErxError;
    private boolean _erxErrorFixable;
    private String _mainErxWarning;
    /**
     * Null until setOrderSummary is called, matching IOrderNodeItem's "null until loaded".
     */
    private IOrderNodeSummary orderSummary;
    private String doseCalculation;
    private String brandCoverage;
    private String genericCoverage;
    private String dawOnName;
    private String dawOffName;

    public String getNode() {
        return _node;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public String getDefinitionID() {
        return _definitionID;
    }

    @Override
    public String getSourceOrderID() {
        return _sourceOrderID;
    }

    public boolean isHaikuCallInOnly() {
        return _haikuCallInOnly;
    }

    public boolean isEditable() {
        return _editable;
    }

    public boolean requiresPriorAuthorization() {
        return _requiresPriorAuthorization;
    }

    @Override
    public IOrderNodeSummary getOrderSummary() {
        return orderSummary;
    }

    @Override
    public void setOrderSummary(IOrderNodeSummary summary) {
        orderSummary = summary;
    }

    @Override
    public String getDoseCalculation() {
        return doseCalculation;
    }

    @Override
    public void setDoseCalculation(String doseCalculation) {
        this.doseCalculation = doseCalculation;
    }

    @Override
    public int getFormularyStatus() {
        return _formularyStatus;
    }

    @Override
    public String getFormularyStatusText() {
        return _formularyStatusText;
    }

    @Override
    public boolean needsCallIn() {
        return _needsCallIn;
    }

    @Override
    public boolean hasErxError() {
        return _hasErxError;
    }

    @Override
    public void setHasErxError(boolean hasErxError) {
        // Unlike the call-in flag, this setter can clear the error as well as set it.
        _hasErxError = hasErxError;
    }

    @Override
    public boolean isErxErrorFixable() {
        return _erxErrorFixable;
    }

    @Override
    public String getMainErxWarning() {
        return _mainErxWarning;
    }

    @Override
    public boolean needsAlternativesChecked() {
        // Inverts the stored flag: false means checked, so true is returned while it is still
        // unchecked.
        return !_alternativesChecked;
    }

    @Override
    public void markAlternativesChecked() {
        _alternativesChecked = true;
    }

    @Override
    public void setMedCoverageInformation(String brandCoverage, String genericCoverage) {
        this.brandCoverage = brandCoverage;
        this.genericCoverage = genericCoverage;
    }

    /** The title follows the dispense-as-written choice: the brand name when on, else the generic. */
    @Override
    public void setMedTitles(String dawOnName, String dawOffName, DAWDisplayItem dawDisplay) {
        this.dawOnName = dawOnName;
        this.dawOffName = dawOffName;
        // A null dawDisplay counts as DAW off. For example, with DAW on, dawOnName "A" and
        // dawOffName "B", the title becomes "A"; with DAW off or dawDisplay null, it becomes "B".
        String title = dawDisplay != null && dawDisplay.getDAW() ? dawOnName : dawOffName;
        // A null or empty chosen name keeps the server's title instead of blanking it. Both names
        // are still stored above either way.
        if (title != null && !title.isEmpty()) {
            _title = title;
        }
    }

    /** A call-in-only medication can only be called in. */
    @Override
    public void verifyCallInStatus(boolean callInOnly) {
        // This can only turn the flag on. If the node already needs a call-in, a later call with
        // false leaves it true; for example, true then false gives true.
        _needsCallIn = _needsCallIn || callInOnly;
    }
}
