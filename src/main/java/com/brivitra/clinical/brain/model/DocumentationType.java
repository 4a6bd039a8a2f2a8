/*
 * How a timeline task is documented, read from the number in its info's document type category.
 * The numbers follow the declaration order (the code gives none). Each type names the page its
 * documentation opens on (flowsheets, the MAR, specimen collection), whether it can never be
 * completed in the timeline itself (flowsheet and MAR tasks are documented on their page) and
 * whether it never may be skipped there (a medication is skipped on the MAR), the security point its
 * page needs, and the worklist's name for the same kind of documentation.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.clinical.model.worklist.TaskDocumentationType;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.SecurityPoint;
import com.brivitra.util.ValueHolder;

public enum DocumentationType implements ValueHolder<Integer> {
    Undefined(0, null, false, false),
    Flowsheet(1, MenuEntry.Flowsheets, true, false),
    MAR(2, MenuEntry.MedicationAdministration, true, true),
    Collection(3, MenuEntry.SpecimenCollection, false, false),
    Multistep(4, null, false, false),
    MultistepCollect(5, MenuEntry.SpecimenCollection, false, false),
    DocumentationReview(6, null, false, false),
    ScreeningForm(7, null, false, false),
    DischargeTransportRequest(8, null, false, false),
    RequiredDocumentation(9, null, false, false);

    private final int value;
    private final MenuEntry menuEntryToJumpTo;
    private final boolean neverCompletableInline;
    private final boolean alwaysBlockSkipping;

    DocumentationType(int value, MenuEntry menuEntryToJumpTo, boolean neverCompletableInline, boolean alwaysBlockSkipping) {
        this.value = value;
        this.menuEntryToJumpTo = menuEntryToJumpTo;
        this.neverCompletableInline = neverCompletableInline;
        this.alwaysBlockSkipping = alwaysBlockSkipping;
    }

    public MenuEntry getMenuEntryToJumpTo() {
        return menuEntryToJumpTo;
    }

    public boolean isNeverCompletableInline() {
        return neverCompletableInline;
    }

    public boolean getAlwaysBlockSkipping() {
        return alwaysBlockSkipping;
    }

    public SecurityPoint getRequiredSecurityPoint() {
        switch (this) {
            case Flowsheet:
                return HaikuSecurityPoint.Flowsheets;
            case MAR:
                return HaikuSecurityPoint.MAR;
            case Collection:
            case Multistep:
            case MultistepCollect:
                return HaikuSecurityPoint.Worklist;
            default:
                return null;
        }
    }

    public TaskDocumentationType toWorklistDocType() {
        switch (this) {
            case Flowsheet:
                return TaskDocumentationType.Flowsheets;
            case MAR:
                return TaskDocumentationType.MAR;
            case Multistep:
                return TaskDocumentationType.MultiStep;
            case MultistepCollect:
                return TaskDocumentationType.MultiStepCollection;
            default:
                return TaskDocumentationType.UNDEFINED;
        }
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
