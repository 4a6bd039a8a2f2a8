/*
 * A flat table of int constants grouped by name pattern: uppercase letters, lowercase letters, the
 * same two patterns with suffix 0, then uppercase letters with suffix 1. Being static final
 * primitives, they are inlined wherever they are read, so a changed value takes effect only once
 * callers are recompiled. Within each group the values strictly increase in declaration order, and
 * the groups occupy disjoint ranges, so no two constants share a value.
 */
package com.brivitra.patientmanagement;

import com.brivitra.rover.R;

public final class ResourceIds {
    /**
     * resIdA to resIdZ span 2131363114 to 2131364082, above every lowercase constant and below
     * every lowercase-0 one. ResourceIdSet declares resIdA to resIdD with other values, so static
     * imports from both classes would clash.
     */
    public static final int resIdA = 2131363114;
    public static final int resIdB = 2131363116;
    public static final int resIdC = 2131363117;
    public static final int resIdD = 2131363129;
    public static final int resIdE = 2131363196;
    public static final int resIdF = 2131363231;
    public static final int resIdG = 2131363232;
    public static final int resIdH = 2131363233;
    public static final int resIdI = 2131363292;
    public static final int resIdJ = 2131363293;
    public static final int resIdK = 2131363345;
    public static final int resIdL = 2131363569;
    public static final int resIdM = 2131363582;
    public static final int resIdN = 2131363583;
    public static final int resIdO = 2131363662;
    public static final int resIdP = 2131363706;
    public static final int resIdQ = 2131363707;
    public static final int resIdR = 2131363749;
    public static final int resIdS = 2131363766;
    public static final int resIdT = 2131363773;
    public static final int resIdU = 2131363774;
    public static final int resIdV = 2131363812;
    public static final int resIdW = 2131363816;
    public static final int resIdX = 2131363817;
    public static final int resIdY = 2131363837;
    /**
     * resIdZ jumps well above resIdY and sits exactly one below resIdLowerA0.
     */
    public static final int resIdZ = 2131364082;
    /**
     * The lowercase group, 2131361822 to 2131363108, holds the smallest values here, so
     * declaration order does not match numeric order across groups.
     */
    public static final int resIdLowerA = 2131361822;
    public static final int resIdLowerB = 2131361840;
    public static final int resIdLowerC = 2131361841;
    public static final int resIdLowerD = 2131361948;
    public static final int resIdLowerE = 2131361974;
    public static final int resIdLowerF = 2131362004;
    public static final int resIdLowerG = 2131362058;
    public static final int resIdLowerH = 2131362068;
    public static final int resIdLowerI = 2131362070;
    public static final int resIdLowerJ = 2131362083;
    public static final int resIdLowerK = 2131362317;
    public static final int resIdLowerL = 2131362319;
    public static final int resIdLowerM = 2131362350;
    public static final int resIdLowerN = 2131362400;
    public static final int resIdLowerO = 2131362761;
    public static final int resIdLowerP = 2131362769;
    public static final int resIdLowerQ = 2131362770;
    public static final int resIdLowerR = 2131362830;
    public static final int resIdLowerS = 2131362831;
    public static final int resIdLowerT = 2131362832;
    public static final int resIdLowerU = 2131362873;
    public static final int resIdLowerV = 2131362874;
    public static final int resIdLowerW = 2131362925;
    public static final int resIdLowerX = 2131362939;
    public static final int resIdLowerY = 2131363008;
    /**
     * resIdLowerZ, the largest of its group, is still six below resIdA.
     */
    public static final int resIdLowerZ = 2131363108;
    /**
     * A0 to Z0 span 2131364645 to 2131365442, starting one above resIdLowerZ0, which ends the
     * lowercase-0 group.
     */
    public static final int resIdA0 = 2131364645;
    public static final int resIdB0 = 2131364646;
    public static final int resIdC0 = 2131364647;
    public static final int resIdD0 = 2131364650;
    public static final int resIdE0 = 2131364651;
    public static final int resIdF0 = 2131364656;
    public static final int resIdG0 = 2131364663;
    public static final int resIdH0 = 2131364664;
    public static final int resIdI0 = 2131364666;
    public static final int resIdJ0 = 2131364667;
    public static final int resIdK0 = 2131364709;
    public static final int resIdL0 = 2131364723;
    public static final int resIdM0 = 2131364730;
    public static final int resIdN0 = 2131364731;
    public static final int resIdO0 = 2131364732;
    public static final int resIdP0 = 2131364733;
    public static final int resIdQ0 = 2131364858;
    public static final int resIdR0 = 2131364875;
    public static final int resIdS0 = 2131364918;
    public static final int resIdT0 = 2131365030;
    public static final int resIdU0 = 2131365178;
    public static final int resIdV0 = 2131365274;
    public static final int resIdW0 = 2131365337;
    public static final int resIdX0 = 2131365440;
    public static final int resIdY0 = 2131365441;
    public static final int resIdZ0 = 2131365442;
    /**
     * LowerA0 to LowerZ0 fill 2131364083 to 2131364644, between resIdZ and resIdA0, even though
     * they are declared after the A0 group.
     */
    public static final int resIdLowerA0 = 2131364083;
    public static final int resIdLowerB0 = 2131364096;
    public static final int resIdLowerC0 = 2131364134;
    public static final int resIdLowerD0 = 2131364146;
    public static final int resIdLowerE0 = 2131364167;
    public static final int resIdLowerF0 = 2131364169;
    public static final int resIdLowerG0 = 2131364170;
    public static final int resIdLowerH0 = 2131364171;
    public static final int resIdLowerI0 = 2131364172;
    public static final int resIdLowerJ0 = 2131364189;
    public static final int resIdLowerK0 = 2131364358;
    public static final int resIdLowerL0 = 2131364588;
    public static final int resIdLowerM0 = 2131364598;
    public static final int resIdLowerN0 = 2131364606;
    public static final int resIdLowerO0 = 2131364608;
    public static final int resIdLowerP0 = 2131364609;
    public static final int resIdLowerQ0 = 2131364610;
    public static final int resIdLowerR0 = 2131364613;
    public static final int resIdLowerS0 = 2131364615;
    public static final int resIdLowerT0 = 2131364617;
    public static final int resIdLowerU0 = 2131364622;
    public static final int resIdLowerV0 = 2131364623;
    public static final int resIdLowerW0 = 2131364640;
    public static final int resIdLowerX0 = 2131364641;
    public static final int resIdLowerY0 = 2131364643;
    public static final int resIdLowerZ0 = 2131364644;
    /**
     * The suffix-1 group stops at N1. resIdA1 is one above resIdZ0, and resIdN1, at 2131366072, is
     * the largest value in the class.
     */
    public static final int resIdA1 = 2131365443;
    public static final int resIdB1 = 2131365444;
    public static final int resIdC1 = 2131365445;
    public static final int resIdD1 = 2131365446;
    public static final int resIdE1 = 2131365447;
    public static final int resIdF1 = 2131365450;
    public static final int resIdG1 = 2131365451;
    public static final int resIdH1 = 2131365525;
    public static final int resIdI1 = 2131365691;
    public static final int resIdJ1 = 2131365692;
    public static final int resIdK1 = 2131365724;
    public static final int resIdL1 = 2131365832;
    public static final int resIdM1 = 2131365861;
    public static final int resIdN1 = 2131366072;

    // Named ids of the patient list's layouts and menus.
    public static final int addPatientOption = R.id.addPatientOption;
    public static final int assignNfcMenuItem = R.id.assignNfcMenuItem;
    public static final int emptyActionButton = R.id.emptyActionButton;
    public static final int emptyText = R.id.emptyText;
    public static final int emptyView = R.id.emptyView;
    public static final int headerBackButton = R.id.headerBackButton;
    public static final int headerPatientCount = R.id.headerPatientCount;
    public static final int headerTitle = R.id.headerTitle;
    public static final int listContainer = R.id.listContainer;
    public static final int listOptionsMenuItem = R.id.listOptionsMenuItem;
    public static final int nfcAssignedIcon = R.id.nfcAssignedIcon;
    public static final int nfcCancelButton = R.id.nfcCancelButton;
    public static final int nfcOverlay = R.id.nfcOverlay;
    public static final int patientActionsMenuItem = R.id.patientActionsMenuItem;
    public static final int patientDetails = R.id.patientDetails;
    public static final int patientInfoMenuItem = R.id.patientInfoMenuItem;
    public static final int patientLocation = R.id.patientLocation;
    public static final int patientName = R.id.patientName;
    public static final int patientPhoto = R.id.patientPhoto;
    public static final int patientRecyclerView = R.id.patientRecyclerView;
    public static final int refreshMenuItem = R.id.refreshMenuItem;
    public static final int removePatientOption = R.id.removePatientOption;
    public static final int sortByLocation = R.id.sortByLocation;
    public static final int sortByName = R.id.sortByName;
    public static final int sortByNewNotes = R.id.sortByNewNotes;
    public static final int sortByNewResults = R.id.sortByNewResults;
    public static final int sortByNextDue = R.id.sortByNextDue;
    public static final int sortGroup = R.id.sortGroup;
    public static final int sortMenuItem = R.id.sortMenuItem;
    public static final int sortPopupMenuItem = R.id.sortPopupMenuItem;
    public static final int title_text = R.id.title_text;
}
