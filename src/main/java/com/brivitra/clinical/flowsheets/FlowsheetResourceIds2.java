/*
 * Groups 137 distinct int constants under letter names: six per letter for A to G and five per
 * letter for H to Z. Each is a compile-time constant, so code compiled against this class holds a
 * copy of the value, and a change here reaches those callers only after they are rebuilt.
 */
package com.brivitra.clinical.flowsheets;

import com.brivitra.rover.R;

/**
 *
 * Resource ids used by the Flowsheet module.
 *
 */
public final class FlowsheetResourceIds2
{
    /**
     * Every letter's block uses the same order as A: resIdLowerX, resIdUpperX0, resIdUpperX,
     * resIdLowerX0, resIdUpperX1, resIdLowerX1. The plain lower values are not evenly spaced; for
     * example, 2131230821 and 2131230822 are followed by 2131230830.
     */
    public static final int resIdLowerA = 2131230821;
    /**
     * The resIdUpper…0 values rise by one per letter, from 2131232136 for A to 2131232161 for Z.
     * Each is still its own literal, so reaching a letter by adding an offset to resIdUpperA0
     * works only while that spacing holds.
     */
    public static final int resIdUpperA0 = 2131232136;
    /**
     * The plain resIdUpper values also rise by one, from 2131232084 to 2131232109. The next
     * number, 2131232110, is resIdLowerA0.
     */
    public static final int resIdUpperA = 2131232084;
    /**
     * The resIdLower…0 values run from 2131232110 to 2131232135, one per letter.
     */
    public static final int resIdLowerA0 = 2131232110;
    /**
     * The resIdUpper…1 values are not evenly spaced: A to C rise by one, then D jumps to
     * 2131232193 and E to 2131232200.
     */
    public static final int resIdUpperA1 = 2131232188;
    /**
     * The resIdLower…1 values rise by one, from 2131232162 for A to 2131232187 for Z.
     */
    public static final int resIdLowerA1 = 2131232162;
    public static final int resIdLowerB = 2131230822;
    public static final int resIdUpperB0 = 2131232137;
    public static final int resIdUpperB = 2131232085;
    public static final int resIdLowerB0 = 2131232111;
    public static final int resIdUpperB1 = 2131232189;
    public static final int resIdLowerB1 = 2131232163;
    public static final int resIdLowerC = 2131230830;
    public static final int resIdUpperC0 = 2131232138;
    public static final int resIdUpperC = 2131232086;
    public static final int resIdLowerC0 = 2131232112;
    public static final int resIdUpperC1 = 2131232190;
    public static final int resIdLowerC1 = 2131232164;
    public static final int resIdLowerD = 2131230831;
    public static final int resIdUpperD0 = 2131232139;
    public static final int resIdUpperD = 2131232087;
    public static final int resIdLowerD0 = 2131232113;
    public static final int resIdUpperD1 = 2131232193;
    public static final int resIdLowerD1 = 2131232165;
    public static final int resIdLowerE = 2131231034;
    public static final int resIdUpperE0 = 2131232140;
    public static final int resIdUpperE = 2131232088;
    public static final int resIdLowerE0 = 2131232114;
    public static final int resIdUpperE1 = 2131232200;
    public static final int resIdLowerE1 = 2131232166;
    public static final int resIdLowerF = 2131231035;
    public static final int resIdUpperF0 = 2131232141;
    public static final int resIdUpperF = 2131232089;
    public static final int resIdLowerF0 = 2131232115;
    public static final int resIdUpperF1 = 2131232201;
    public static final int resIdLowerF1 = 2131232167;
    public static final int resIdLowerG = 2131231067;
    public static final int resIdUpperG0 = 2131232142;
    public static final int resIdUpperG = 2131232090;
    public static final int resIdLowerG0 = 2131232116;
    public static final int resIdUpperG1 = 2131232229;
    public static final int resIdLowerG1 = 2131232168;
    /**
     * From H onward there is no resIdUpper…1 constant, so a name such as resIdUpperH1 does not
     * compile.
     */
    public static final int resIdLowerH = 2131231157;
    public static final int resIdUpperH0 = 2131232143;
    public static final int resIdUpperH = 2131232091;
    public static final int resIdLowerH0 = 2131232117;
    public static final int resIdLowerH1 = 2131232169;
    public static final int resIdLowerI = 2131231159;
    public static final int resIdUpperI0 = 2131232144;
    public static final int resIdUpperI = 2131232092;
    public static final int resIdLowerI0 = 2131232118;
    public static final int resIdLowerI1 = 2131232170;
    public static final int resIdLowerJ = 2131231161;
    public static final int resIdUpperJ0 = 2131232145;
    public static final int resIdUpperJ = 2131232093;
    public static final int resIdLowerJ0 = 2131232119;
    public static final int resIdLowerJ1 = 2131232171;
    public static final int resIdLowerK = 2131231317;
    public static final int resIdUpperK0 = 2131232146;
    public static final int resIdUpperK = 2131232094;
    public static final int resIdLowerK0 = 2131232120;
    public static final int resIdLowerK1 = 2131232172;
    public static final int resIdLowerL = 2131231321;
    public static final int resIdUpperL0 = 2131232147;
    public static final int resIdUpperL = 2131232095;
    public static final int resIdLowerL0 = 2131232121;
    public static final int resIdLowerL1 = 2131232173;
    public static final int resIdLowerM = 2131231324;
    public static final int resIdUpperM0 = 2131232148;
    public static final int resIdUpperM = 2131232096;
    public static final int resIdLowerM0 = 2131232122;
    public static final int resIdLowerM1 = 2131232174;
    public static final int resIdLowerN = 2131231325;
    public static final int resIdUpperN0 = 2131232149;
    public static final int resIdUpperN = 2131232097;
    public static final int resIdLowerN0 = 2131232123;
    public static final int resIdLowerN1 = 2131232175;
    public static final int resIdLowerO = 2131231330;
    public static final int resIdUpperO0 = 2131232150;
    public static final int resIdUpperO = 2131232098;
    public static final int resIdLowerO0 = 2131232124;
    public static final int resIdLowerO1 = 2131232176;
    public static final int resIdLowerP = 2131231331;
    public static final int resIdUpperP0 = 2131232151;
    public static final int resIdUpperP = 2131232099;
    public static final int resIdLowerP0 = 2131232125;
    public static final int resIdLowerP1 = 2131232177;
    public static final int resIdLowerQ = 2131231336;
    public static final int resIdUpperQ0 = 2131232152;
    public static final int resIdUpperQ = 2131232100;
    public static final int resIdLowerQ0 = 2131232126;
    public static final int resIdLowerQ1 = 2131232178;
    public static final int resIdLowerR = 2131231337;
    public static final int resIdUpperR0 = 2131232153;
    public static final int resIdUpperR = 2131232101;
    public static final int resIdLowerR0 = 2131232127;
    public static final int resIdLowerR1 = 2131232179;
    public static final int resIdLowerS = 2131231342;
    public static final int resIdUpperS0 = 2131232154;
    public static final int resIdUpperS = 2131232102;
    public static final int resIdLowerS0 = 2131232128;
    public static final int resIdLowerS1 = 2131232180;
    public static final int resIdLowerT = 2131231519;
    public static final int resIdUpperT0 = 2131232155;
    public static final int resIdUpperT = 2131232103;
    public static final int resIdLowerT0 = 2131232129;
    public static final int resIdLowerT1 = 2131232181;
    public static final int resIdLowerU = 2131231534;
    public static final int resIdUpperU0 = 2131232156;
    public static final int resIdUpperU = 2131232104;
    public static final int resIdLowerU0 = 2131232130;
    public static final int resIdLowerU1 = 2131232182;
    public static final int resIdLowerV = 2131231539;
    public static final int resIdUpperV0 = 2131232157;
    public static final int resIdUpperV = 2131232105;
    public static final int resIdLowerV0 = 2131232131;
    public static final int resIdLowerV1 = 2131232183;
    public static final int resIdLowerW = 2131231847;
    public static final int resIdUpperW0 = 2131232158;
    public static final int resIdUpperW = 2131232106;
    public static final int resIdLowerW0 = 2131232132;
    public static final int resIdLowerW1 = 2131232184;
    public static final int resIdLowerX = 2131231977;
    public static final int resIdUpperX0 = 2131232159;
    public static final int resIdUpperX = 2131232107;
    public static final int resIdLowerX0 = 2131232133;
    public static final int resIdLowerX1 = 2131232185;
    public static final int resIdLowerY = 2131231979;
    public static final int resIdUpperY0 = 2131232160;
    public static final int resIdUpperY = 2131232108;
    public static final int resIdLowerY0 = 2131232134;
    public static final int resIdLowerY1 = 2131232186;
    /**
     * Z closes every series: resIdUpperZ0, resIdUpperZ, resIdLowerZ0 and resIdLowerZ1 hold the
     * highest value of their runs.
     */
    public static final int resIdLowerZ = 2131231988;
    public static final int resIdUpperZ0 = 2131232161;
    public static final int resIdUpperZ = 2131232109;
    public static final int resIdLowerZ0 = 2131232135;
    public static final int resIdLowerZ1 = 2131232187;


    // Named drawables of the flowsheets screens (placeholder shapes in res/drawable).
    public static final int abnormalIcon = R.drawable.abnormalIcon;
    public static final int abnormalMarker = R.drawable.abnormalMarker;
    public static final int alertIcon = R.drawable.alertIcon;
    public static final int buttonHighlightBackground = R.drawable.buttonHighlightBackground;
    public static final int cascadeIcon = R.drawable.cascadeIcon;
    public static final int cascadeTimeoutIcon = R.drawable.cascadeTimeoutIcon;
    public static final int commentEmptyIcon = R.drawable.commentEmptyIcon;
    public static final int commentFilledIcon = R.drawable.commentFilledIcon;
    public static final int commentIcon = R.drawable.commentIcon;
    public static final int comment_empty_icon = R.drawable.comment_empty_icon;
    public static final int comment_filled_icon = R.drawable.comment_filled_icon;
    public static final int defaultIcon = R.drawable.defaultIcon;
    public static final int dropdownArrow = R.drawable.dropdownArrow;
    public static final int fabBackground = R.drawable.fabBackground;
    public static final int flowsheetsIcon = R.drawable.flowsheetsIcon;
    public static final int headerIcon = R.drawable.headerIcon;
    public static final int highlightedIcon = R.drawable.highlightedIcon;
    public static final int homeAsUpIcon = R.drawable.homeAsUpIcon;
    public static final int listDivider = R.drawable.listDivider;
    public static final int list_divider = R.drawable.list_divider;
    public static final int partialCheckBackground = R.drawable.partialCheckBackground;
    public static final int pendedHighlight = R.drawable.pendedHighlight;
    public static final int placeholderImage = R.drawable.placeholderImage;
    public static final int recommendedIcon = R.drawable.recommendedIcon;
    public static final int requiredIcon = R.drawable.requiredIcon;
    public static final int roundButtonBackground = R.drawable.roundButtonBackground;
    public static final int rowBackground = R.drawable.rowBackground;
    public static final int significantIcon = R.drawable.significantIcon;
    public static final int significant_icon_background = R.drawable.significant_icon_background;
    public static final int sparklineMarker = R.drawable.sparklineMarker;
    public static final int speechErrorBackground = R.drawable.speechErrorBackground;
    public static final int speechErrorIcon = R.drawable.speechErrorIcon;
    public static final int speechSuccessBackground = R.drawable.speechSuccessBackground;
    public static final int speechSuccessIcon = R.drawable.speechSuccessIcon;
    public static final int statusAbnormalBottom = R.drawable.statusAbnormalBottom;
    public static final int statusAbnormalTop = R.drawable.statusAbnormalTop;
    public static final int statusCompletedBottom = R.drawable.statusCompletedBottom;
    public static final int statusCompletedTop = R.drawable.statusCompletedTop;
}
