/*
 * Holds a flat table of int constants in which every name is "res" followed by that constant's own
 * decimal value, so a use site shows the raw value without a lookup. The class has no methods and
 * no state beyond these public static final fields, which callers read directly. Each field is a
 * compile-time constant, so javac copies its value into every class that uses it, and a changed
 * value reaches those classes only when they are recompiled.
 */
package com.brivitra.inbasket;

// Resource ids used by the in-basket module, named after their values.
public final class InbasketResourceIds {
    /**
     * Name and value must stay in step: if a value changes, rename the field too and update every
     * reference, or the name will show a number the field no longer holds. The table is not
     * ordered by value; it starts with res2131887304 while the smallest entry appears much further
     * down, so find an id by its name rather than by position.
     */
    public static final int res2131887304 = 2131887304;
    public static final int res2131888454 = 2131888454;
    public static final int res2131888523 = 2131888523;
    public static final int res2131888624 = 2131888624;
    public static final int res2131889293 = 2131889293;
    public static final int res2131890726 = 2131890726;
    public static final int res2131891527 = 2131891527;
    public static final int res2131887411 = 2131887411;
    public static final int res2131888455 = 2131888455;
    public static final int res2131888524 = 2131888524;
    public static final int res2131888627 = 2131888627;
    public static final int res2131889294 = 2131889294;
    public static final int res2131890727 = 2131890727;
    /**
     * res2131891701 is the largest value in the table and res2131886187 the smallest, a spread of
     * 5514; both are below Integer.MAX_VALUE (2147483647), so every entry fits in an int without
     * overflow.
     */
    public static final int res2131891701 = 2131891701;
    public static final int res2131887436 = 2131887436;
    public static final int res2131888456 = 2131888456;
    public static final int res2131888525 = 2131888525;
    public static final int res2131888628 = 2131888628;
    public static final int res2131889335 = 2131889335;
    public static final int res2131890728 = 2131890728;
    public static final int res2131887442 = 2131887442;
    public static final int res2131888457 = 2131888457;
    public static final int res2131888529 = 2131888529;
    public static final int res2131888629 = 2131888629;
    public static final int res2131889408 = 2131889408;
    public static final int res2131890729 = 2131890729;
    public static final int res2131887443 = 2131887443;
    public static final int res2131888463 = 2131888463;
    public static final int res2131888530 = 2131888530;
    public static final int res2131888635 = 2131888635;
    public static final int res2131889414 = 2131889414;
    public static final int res2131890738 = 2131890738;
    public static final int res2131887445 = 2131887445;
    public static final int res2131888468 = 2131888468;
    public static final int res2131888531 = 2131888531;
    public static final int res2131888636 = 2131888636;
    public static final int res2131889594 = 2131889594;
    public static final int res2131890747 = 2131890747;
    public static final int res2131887446 = 2131887446;
    public static final int res2131888469 = 2131888469;
    public static final int res2131888532 = 2131888532;
    public static final int res2131888638 = 2131888638;
    public static final int res2131889629 = 2131889629;
    public static final int res2131890748 = 2131890748;
    public static final int res2131887447 = 2131887447;
    public static final int res2131888470 = 2131888470;
    public static final int res2131888533 = 2131888533;
    public static final int res2131888639 = 2131888639;
    public static final int res2131889728 = 2131889728;
    public static final int res2131890749 = 2131890749;
    public static final int res2131887475 = 2131887475;
    public static final int res2131888471 = 2131888471;
    public static final int res2131888534 = 2131888534;
    public static final int res2131888640 = 2131888640;
    /**
     * Since every name encodes its value and Java rejects two fields with the same name in one
     * class, no value can appear twice; adding an id that is already present fails to compile
     * rather than creating a second alias.
     */
    public static final int res2131889779 = 2131889779;
    public static final int res2131890759 = 2131890759;
    public static final int res2131887528 = 2131887528;
    public static final int res2131888472 = 2131888472;
    public static final int res2131888537 = 2131888537;
    public static final int res2131888642 = 2131888642;
    public static final int res2131889812 = 2131889812;
    public static final int res2131890763 = 2131890763;
    public static final int res2131887529 = 2131887529;
    public static final int res2131888473 = 2131888473;
    public static final int res2131888539 = 2131888539;
    public static final int res2131888643 = 2131888643;
    public static final int res2131889862 = 2131889862;
    public static final int res2131890780 = 2131890780;
    public static final int res2131887588 = 2131887588;
    public static final int res2131888474 = 2131888474;
    public static final int res2131888546 = 2131888546;
    public static final int res2131888645 = 2131888645;
    public static final int res2131889863 = 2131889863;
    public static final int res2131890792 = 2131890792;
    public static final int res2131887601 = 2131887601;
    public static final int res2131888475 = 2131888475;
    public static final int res2131888547 = 2131888547;
    public static final int res2131888646 = 2131888646;
    public static final int res2131889865 = 2131889865;
    public static final int res2131890797 = 2131890797;
    public static final int res2131887602 = 2131887602;
    public static final int res2131888479 = 2131888479;
    public static final int res2131888549 = 2131888549;
    public static final int res2131888649 = 2131888649;
    public static final int res2131889867 = 2131889867;
    public static final int res2131890802 = 2131890802;
    public static final int res2131887603 = 2131887603;
    public static final int res2131888480 = 2131888480;
    public static final int res2131888551 = 2131888551;
    public static final int res2131888650 = 2131888650;
    public static final int res2131889869 = 2131889869;
    public static final int res2131890806 = 2131890806;
    public static final int res2131887681 = 2131887681;
    public static final int res2131888481 = 2131888481;
    public static final int res2131888552 = 2131888552;
    public static final int res2131888651 = 2131888651;
    public static final int res2131889870 = 2131889870;
    public static final int res2131890808 = 2131890808;
    public static final int res2131887689 = 2131887689;
    public static final int res2131888482 = 2131888482;
    public static final int res2131888553 = 2131888553;
    public static final int res2131888655 = 2131888655;
    public static final int res2131889910 = 2131889910;
    public static final int res2131890809 = 2131890809;
    public static final int res2131887695 = 2131887695;
    public static final int res2131888483 = 2131888483;
    public static final int res2131888556 = 2131888556;
    public static final int res2131888658 = 2131888658;
    public static final int res2131889913 = 2131889913;
    public static final int res2131890810 = 2131890810;
    public static final int res2131887706 = 2131887706;
    public static final int res2131888484 = 2131888484;
    public static final int res2131888557 = 2131888557;
    public static final int res2131888661 = 2131888661;
    public static final int res2131889914 = 2131889914;
    public static final int res2131890815 = 2131890815;
    public static final int res2131887707 = 2131887707;
    public static final int res2131888485 = 2131888485;
    public static final int res2131888558 = 2131888558;
    public static final int res2131888662 = 2131888662;
    public static final int res2131889915 = 2131889915;
    public static final int res2131890816 = 2131890816;
    public static final int res2131887931 = 2131887931;
    public static final int res2131888486 = 2131888486;
    public static final int res2131888560 = 2131888560;
    public static final int res2131888668 = 2131888668;
    public static final int res2131889918 = 2131889918;
    public static final int res2131890817 = 2131890817;
    public static final int res2131887932 = 2131887932;
    public static final int res2131888487 = 2131888487;
    public static final int res2131888561 = 2131888561;
    public static final int res2131888674 = 2131888674;
    public static final int res2131889979 = 2131889979;
    public static final int res2131890820 = 2131890820;
    public static final int res2131887933 = 2131887933;
    public static final int res2131888488 = 2131888488;
    public static final int res2131888562 = 2131888562;
    public static final int res2131888678 = 2131888678;
    public static final int res2131890095 = 2131890095;
    public static final int res2131890823 = 2131890823;
    public static final int res2131887934 = 2131887934;
    public static final int res2131888489 = 2131888489;
    public static final int res2131888563 = 2131888563;
    public static final int res2131888680 = 2131888680;
    public static final int res2131890133 = 2131890133;
    public static final int res2131890825 = 2131890825;
    public static final int res2131888009 = 2131888009;
    public static final int res2131888490 = 2131888490;
    public static final int res2131888565 = 2131888565;
    public static final int res2131888681 = 2131888681;
    public static final int res2131890153 = 2131890153;
    public static final int res2131890827 = 2131890827;
    public static final int res2131888106 = 2131888106;
    public static final int res2131888491 = 2131888491;
    public static final int res2131888567 = 2131888567;
    public static final int res2131888682 = 2131888682;
    public static final int res2131890178 = 2131890178;
    public static final int res2131890828 = 2131890828;
    /**
     * res2131886187 is the smallest value here; it sits mid-table, which again shows that position
     * says nothing about magnitude.
     */
    public static final int res2131886187 = 2131886187;
    public static final int res2131888316 = 2131888316;
    public static final int res2131888492 = 2131888492;
    public static final int res2131888568 = 2131888568;
    public static final int res2131888683 = 2131888683;
    public static final int res2131890179 = 2131890179;
    public static final int res2131890830 = 2131890830;
    public static final int res2131886230 = 2131886230;
    public static final int res2131888356 = 2131888356;
    public static final int res2131888493 = 2131888493;
    public static final int res2131888570 = 2131888570;
    public static final int res2131888684 = 2131888684;
    public static final int res2131890217 = 2131890217;
    public static final int res2131890831 = 2131890831;
    public static final int res2131886531 = 2131886531;
    public static final int res2131888368 = 2131888368;
    public static final int res2131888494 = 2131888494;
    public static final int res2131888571 = 2131888571;
    public static final int res2131888685 = 2131888685;
    public static final int res2131890222 = 2131890222;
    public static final int res2131890832 = 2131890832;
    public static final int res2131886571 = 2131886571;
    public static final int res2131888397 = 2131888397;
    public static final int res2131888495 = 2131888495;
    public static final int res2131888576 = 2131888576;
    public static final int res2131888686 = 2131888686;
    public static final int res2131890462 = 2131890462;
    public static final int res2131890833 = 2131890833;
    public static final int res2131886580 = 2131886580;
    public static final int res2131888402 = 2131888402;
    public static final int res2131888496 = 2131888496;
    public static final int res2131888577 = 2131888577;
    public static final int res2131888688 = 2131888688;
    public static final int res2131890526 = 2131890526;
    public static final int res2131890835 = 2131890835;
    public static final int res2131886995 = 2131886995;
    public static final int res2131888404 = 2131888404;
    public static final int res2131888497 = 2131888497;
    public static final int res2131888578 = 2131888578;
    public static final int res2131888689 = 2131888689;
    public static final int res2131890527 = 2131890527;
    public static final int res2131890841 = 2131890841;
    public static final int res2131886996 = 2131886996;
    public static final int res2131888405 = 2131888405;
    public static final int res2131888498 = 2131888498;
    public static final int res2131888581 = 2131888581;
    public static final int res2131888691 = 2131888691;
    public static final int res2131890590 = 2131890590;
    public static final int res2131890844 = 2131890844;
    public static final int res2131887009 = 2131887009;
    public static final int res2131888407 = 2131888407;
    public static final int res2131888499 = 2131888499;
    public static final int res2131888582 = 2131888582;
    public static final int res2131888692 = 2131888692;
    public static final int res2131890593 = 2131890593;
    public static final int res2131890845 = 2131890845;
    public static final int res2131887016 = 2131887016;
    public static final int res2131888408 = 2131888408;
    public static final int res2131888500 = 2131888500;
    public static final int res2131888583 = 2131888583;
    public static final int res2131888693 = 2131888693;
    public static final int res2131890613 = 2131890613;
    public static final int res2131890846 = 2131890846;
    public static final int res2131887033 = 2131887033;
    public static final int res2131888412 = 2131888412;
    public static final int res2131888503 = 2131888503;
    public static final int res2131888584 = 2131888584;
    public static final int res2131888694 = 2131888694;
    public static final int res2131890623 = 2131890623;
    public static final int res2131890847 = 2131890847;
    public static final int res2131887034 = 2131887034;
    public static final int res2131888414 = 2131888414;
    public static final int res2131888507 = 2131888507;
    public static final int res2131888585 = 2131888585;
    public static final int res2131888695 = 2131888695;
    public static final int res2131890624 = 2131890624;
    public static final int res2131890850 = 2131890850;
    public static final int res2131887091 = 2131887091;
    public static final int res2131888415 = 2131888415;
    public static final int res2131888508 = 2131888508;
    public static final int res2131888586 = 2131888586;
    public static final int res2131888697 = 2131888697;
    public static final int res2131890625 = 2131890625;
    public static final int res2131890952 = 2131890952;
    public static final int res2131887133 = 2131887133;
    public static final int res2131888418 = 2131888418;
    /**
     * Because these are constant expressions, they can be used as case labels in a switch, not
     * only in comparisons.
     */
    public static final int res2131888509 = 2131888509;
    public static final int res2131888587 = 2131888587;
    public static final int res2131888700 = 2131888700;
    public static final int res2131890626 = 2131890626;
    public static final int res2131890983 = 2131890983;
    public static final int res2131887134 = 2131887134;
    public static final int res2131888422 = 2131888422;
    public static final int res2131888510 = 2131888510;
    public static final int res2131888588 = 2131888588;
    public static final int res2131888702 = 2131888702;
    public static final int res2131890672 = 2131890672;
    public static final int res2131890996 = 2131890996;
    public static final int res2131887135 = 2131887135;
    public static final int res2131888423 = 2131888423;
    public static final int res2131888511 = 2131888511;
    public static final int res2131888589 = 2131888589;
    public static final int res2131888703 = 2131888703;
    public static final int res2131890680 = 2131890680;
    public static final int res2131891006 = 2131891006;
    public static final int res2131887136 = 2131887136;
    public static final int res2131888424 = 2131888424;
    public static final int res2131888512 = 2131888512;
    public static final int res2131888590 = 2131888590;
    public static final int res2131888707 = 2131888707;
    public static final int res2131890681 = 2131890681;
    public static final int res2131891007 = 2131891007;
    public static final int res2131887140 = 2131887140;
    public static final int res2131888425 = 2131888425;
    public static final int res2131888513 = 2131888513;
    public static final int res2131888593 = 2131888593;
    public static final int res2131888708 = 2131888708;
    public static final int res2131890682 = 2131890682;
    public static final int res2131891013 = 2131891013;
    public static final int res2131887170 = 2131887170;
    public static final int res2131888426 = 2131888426;
    public static final int res2131888514 = 2131888514;
    public static final int res2131888594 = 2131888594;
    public static final int res2131888726 = 2131888726;
    public static final int res2131890716 = 2131890716;
    public static final int res2131891022 = 2131891022;
    public static final int res2131887177 = 2131887177;
    public static final int res2131888427 = 2131888427;
    public static final int res2131888515 = 2131888515;
    public static final int res2131888595 = 2131888595;
    public static final int res2131888785 = 2131888785;
    public static final int res2131890718 = 2131890718;
    public static final int res2131891029 = 2131891029;
    public static final int res2131887205 = 2131887205;
    public static final int res2131888428 = 2131888428;
    public static final int res2131888516 = 2131888516;
    public static final int res2131888596 = 2131888596;
    public static final int res2131888848 = 2131888848;
    public static final int res2131890719 = 2131890719;
    public static final int res2131891030 = 2131891030;
    public static final int res2131887208 = 2131887208;
    public static final int res2131888429 = 2131888429;
    public static final int res2131888517 = 2131888517;
    public static final int res2131888598 = 2131888598;
    public static final int res2131888879 = 2131888879;
    public static final int res2131890720 = 2131890720;
    public static final int res2131891068 = 2131891068;
    public static final int res2131887272 = 2131887272;
    public static final int res2131888430 = 2131888430;
    public static final int res2131888518 = 2131888518;
    public static final int res2131888599 = 2131888599;
    public static final int res2131888881 = 2131888881;
    public static final int res2131890721 = 2131890721;
    public static final int res2131891203 = 2131891203;
    public static final int res2131887297 = 2131887297;
    public static final int res2131888431 = 2131888431;
    public static final int res2131888519 = 2131888519;
    public static final int res2131888603 = 2131888603;
    public static final int res2131888958 = 2131888958;
    public static final int res2131890722 = 2131890722;
    public static final int res2131891454 = 2131891454;
    public static final int res2131887298 = 2131887298;
    public static final int res2131888434 = 2131888434;
    public static final int res2131888520 = 2131888520;
    public static final int res2131888604 = 2131888604;
    public static final int res2131889015 = 2131889015;
    public static final int res2131890723 = 2131890723;
    public static final int res2131891499 = 2131891499;
    public static final int res2131887299 = 2131887299;
    public static final int res2131888451 = 2131888451;
    public static final int res2131888521 = 2131888521;
    public static final int res2131888606 = 2131888606;
    public static final int res2131889101 = 2131889101;
    public static final int res2131890724 = 2131890724;
    public static final int res2131891506 = 2131891506;
    public static final int res2131887300 = 2131887300;
    public static final int res2131888452 = 2131888452;
    public static final int res2131888522 = 2131888522;
    public static final int res2131888622 = 2131888622;
    public static final int res2131889200 = 2131889200;
    public static final int res2131890725 = 2131890725;
    /**
     * The last declaration has no special role; nothing in the class depends on field order, so
     * new ids can be added anywhere.
     */
    public static final int res2131891524 = 2131891524;
    public static final int attachment_title = R.string.ib_attachment_title;
    public static final int image_load_failed = R.string.ib_image_load_failed;
    public static final int image_out_of_memory = R.string.ib_image_out_of_memory;
}
