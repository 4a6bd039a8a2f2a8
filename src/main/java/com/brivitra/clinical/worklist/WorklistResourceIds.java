/*
 * Holds fixed int identifiers grouped by letter, one group for each upper-case and each lower-case
 * letter from A to Z, with a base constant and numbered variants. Being static final primitives
 * with constant initialisers, they are compile-time constants that javac inlines into callers, so
 * a changed value only reaches classes that are recompiled.
 */
package com.brivitra.clinical.worklist;

// For listing of worklist specific resource ids

public final class WorklistResourceIds {
    /**
     * The upper-case base series runs from here to resUpperZ in strictly ascending order, from
     * 2131888947 for A up to 2131891134 for Z.
     */
    final static public int resUpperA = 2131888947;
    /**
     * Each upper-case letter has exactly one numbered variant, suffixed 0; this series ascends
     * from 2131891606 for A to 2131891686 for Z, with gaps such as T0 2131891678 to U0 2131891680.
     */
    final static public int resUpperA0 = 2131891606;
    final static public int resUpperB = 2131888988;
    final static public int resUpperB0 = 2131891660;
    final static public int resUpperC = 2131889003;
    final static public int resUpperC0 = 2131891661;
    final static public int resUpperD = 2131889629;
    final static public int resUpperD0 = 2131891662;
    final static public int resUpperE = 2131889982;
    final static public int resUpperE0 = 2131891663;
    final static public int resUpperF = 2131889984;
    final static public int resUpperF0 = 2131891664;
    final static public int resUpperG = 2131890167;
    final static public int resUpperG0 = 2131891665;
    final static public int resUpperH = 2131890168;
    final static public int resUpperH0 = 2131891666;
    final static public int resUpperI = 2131890486;
    final static public int resUpperI0 = 2131891667;
    final static public int resUpperJ = 2131890487;
    final static public int resUpperJ0 = 2131891668;
    final static public int resUpperK = 2131890886;
    final static public int resUpperK0 = 2131891669;
    final static public int resUpperL = 2131890894;
    final static public int resUpperL0 = 2131891670;
    final static public int resUpperM = 2131891021;
    final static public int resUpperM0 = 2131891671;
    final static public int resUpperN = 2131891115;
    final static public int resUpperN0 = 2131891672;
    final static public int resUpperO = 2131891117;
    final static public int resUpperO0 = 2131891673;
    final static public int resUpperP = 2131891119;
    final static public int resUpperP0 = 2131891674;
    final static public int resUpperQ = 2131891120;
    final static public int resUpperQ0 = 2131891675;
    final static public int resUpperR = 2131891121;
    final static public int resUpperR0 = 2131891676;
    final static public int resUpperS = 2131891123;
    final static public int resUpperS0 = 2131891677;
    final static public int resUpperT = 2131891124;
    final static public int resUpperT0 = 2131891678;
    final static public int resUpperU = 2131891129;
    final static public int resUpperU0 = 2131891680;
    final static public int resUpperV = 2131891130;
    final static public int resUpperV0 = 2131891682;
    final static public int resUpperW = 2131891131;
    final static public int resUpperW0 = 2131891683;
    final static public int resUpperX = 2131891132;
    final static public int resUpperX0 = 2131891684;
    final static public int resUpperY = 2131891133;
    final static public int resUpperY0 = 2131891685;
    /**
     * resUpperZ, at 2131891134, sits one below resLowerA0 at 2131891135, so the upper-case base
     * series and the lower-case 0 series meet without overlapping.
     */
    final static public int resUpperZ = 2131891134;
    /**
     * resUpperZ0 at 2131891686 is directly followed by resLowerA1 at 2131891687.
     */
    final static public int resUpperZ0 = 2131891686;
    /**
     * The lower-case base series ascends from 2131886146 for a to 2131888862 for z, lying entirely
     * below every upper-case value.
     */
    final static public int resLowerA = 2131886146;
    /**
     * The lower-case 0 series ascends from 2131891135 to 2131891585, and its later steps widen,
     * for example W0 at 2131891160 to X0 at 2131891481.
     */
    final static public int resLowerA0 = 2131891135;
    /**
     * Only letters a through g carry a second variant suffixed 1, ascending from 2131891687 to
     * 2131891699 at resLowerG1, so code that walks the letters finds no 1 constant from h onward.
     */
    final static public int resLowerA1 = 2131891687;
    final static public int resLowerB = 2131886147;
    final static public int resLowerB0 = 2131891136;
    final static public int resLowerB1 = 2131891688;
    final static public int resLowerC = 2131886154;
    final static public int resLowerC0 = 2131891137;
    final static public int resLowerC1 = 2131891690;
    final static public int resLowerD = 2131886222;
    final static public int resLowerD0 = 2131891138;
    final static public int resLowerD1 = 2131891691;
    final static public int resLowerE = 2131886522;
    final static public int resLowerE0 = 2131891139;
    final static public int resLowerE1 = 2131891697;
    final static public int resLowerF = 2131886696;
    final static public int resLowerF0 = 2131891140;
    final static public int resLowerF1 = 2131891698;
    final static public int resLowerG = 2131886701;
    final static public int resLowerG0 = 2131891141;
    final static public int resLowerG1 = 2131891699;
    final static public int resLowerH = 2131886737;
    final static public int resLowerH0 = 2131891142;
    final static public int resLowerI = 2131886772;
    final static public int resLowerI0 = 2131891143;
    final static public int resLowerJ = 2131887344;
    final static public int resLowerJ0 = 2131891145;
    final static public int resLowerK = 2131887393;
    final static public int resLowerK0 = 2131891146;
    final static public int resLowerL = 2131887592;
    final static public int resLowerL0 = 2131891147;
    final static public int resLowerM = 2131887662;
    final static public int resLowerM0 = 2131891148;
    final static public int resLowerN = 2131888173;
    final static public int resLowerN0 = 2131891149;
    final static public int resLowerO = 2131888315;
    final static public int resLowerO0 = 2131891150;
    final static public int resLowerP = 2131888324;
    final static public int resLowerP0 = 2131891151;
    final static public int resLowerQ = 2131888829;
    final static public int resLowerQ0 = 2131891152;
    final static public int resLowerR = 2131888838;
    final static public int resLowerR0 = 2131891153;
    final static public int resLowerS = 2131888839;
    final static public int resLowerS0 = 2131891156;
    final static public int resLowerT = 2131888840;
    final static public int resLowerT0 = 2131891157;
    final static public int resLowerU = 2131888841;
    final static public int resLowerU0 = 2131891158;
    final static public int resLowerV = 2131888842;
    final static public int resLowerV0 = 2131891159;
    final static public int resLowerW = 2131888843;
    final static public int resLowerW0 = 2131891160;
    final static public int resLowerX = 2131888846;
    final static public int resLowerX0 = 2131891481;
    final static public int resLowerY = 2131888861;
    final static public int resLowerY0 = 2131891519;
    final static public int resLowerZ = 2131888862;
    /**
     * The five series occupy disjoint ascending ranges, in the order lower base, upper base, lower
     * 0, upper 0, lower 1, so no two constants in the class share a value.
     */
    final static public int resLowerZ0 = 2131891585;

    // Strings the worklist's screens name.
    final static public int navigationDescription = R.string.worklistNavigationDescription;
    final static public int collectCaption = R.string.worklistCollectCaption;
    final static public int defaultCaption = R.string.worklistDefaultCaption;
    final static public int doneCaption = R.string.worklistDoneCaption;
    final static public int hintCaption = R.string.worklistHintCaption;
    final static public int undoCaption = R.string.worklistUndoCaption;
    final static public int completedLabel = R.string.worklistCompletedLabel;
    final static public int discontinuedLabel = R.string.worklistDiscontinuedLabel;
    final static public int editLabel = R.string.worklistEditLabel;
    final static public int flowsheetTooltip = R.string.worklistFlowsheetTooltip;
    final static public int marTooltip = R.string.worklistMarTooltip;
    final static public int multiStepCollectionTooltip = R.string.worklistMultiStepCollectionTooltip;
    final static public int orderStatusLabel = R.string.worklistOrderStatusLabel;
    final static public int priorityLabel = R.string.worklistPriorityLabel;
    final static public int reactivateLabel = R.string.worklistReactivateLabel;
    final static public int skippedLabel = R.string.worklistSkippedLabel;
    final static public int taskTooltip = R.string.worklistTaskTooltip;
    final static public int taskLockFailed = R.string.worklistTaskLockFailed;
    final static public int taskLockFailedWithReason = R.string.worklistTaskLockFailedWithReason;
    final static public int taskOutdated = R.string.worklistTaskOutdated;
    final static public int specimenSourceHint = R.string.worklistSpecimenSourceHint;
    final static public int specimenTypeHint = R.string.worklistSpecimenTypeHint;
    final static public int alertTitle = R.string.worklistAlertTitle;
    final static public int invalidPatientMessage = R.string.worklistInvalidPatientMessage;
    final static public int unmatchedPatientMessage = R.string.worklistUnmatchedPatientMessage;
    final static public int patientMismatchMessage = R.string.worklistPatientMismatchMessage;
    final static public int specimenAlertTitle = R.string.worklistSpecimenAlertTitle;
    final static public int noAdministrationAccessMessage = R.string.worklistNoAdministrationAccessMessage;
    final static public int scanNotAllowedMessage = R.string.worklistScanNotAllowedMessage;
    final static public int scanNotSupportedMessage = R.string.worklistScanNotSupportedMessage;
    final static public int scanItemNotFoundMessage = R.string.worklistScanItemNotFoundMessage;
    final static public int scanInactiveMessage = R.string.worklistScanInactiveMessage;
    final static public int scanNotRecognizedMessage = R.string.worklistScanNotRecognizedMessage;
    final static public int scanFailedMessage = R.string.worklistScanFailedMessage;
}
