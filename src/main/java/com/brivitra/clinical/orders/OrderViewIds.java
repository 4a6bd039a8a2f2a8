/*
 * Holds 358 named int constants and nothing else, with no methods and no instance state, so every
 * use is a static read such as OrderViewIds.orderViewA. Each field is public static final with a
 * literal initializer, which makes it a compile-time constant that javac copies into every class
 * that reads it. The names follow a counter of one letter, a to z and then A to Z, with no suffix
 * or a suffix from 0 to 5. The values rise strictly along that counter, which makes all 358
 * distinct. Source order groups each letter with its suffixes, so declaration order is not value
 * order.
 */
package com.brivitra.clinical.orders;

/**
 * Being final, the class cannot be subclassed, and because it declares only these constants it
 * carries no shared mutable state; every value is positive and lies between 2131361837
 * (orderViewa) and 2131366012 (orderViewT5), so a plain int comparison ranks the fields exactly as
 * the name counter does.
 */
public final class OrderViewIds {
    /**
     * In value order the bare lowercase names come before the bare uppercase ones: orderViewz is
     * 2131362044 and this field is 2131362045, exactly one more, so the uppercase block of
     * unsuffixed names continues straight on from the lowercase block.
     */
    public static final int orderViewA = 2131362045;
    /**
     * The same hand-off repeats at each suffix: orderViewz0 is 2131363065 and this is 2131363066,
     * so A0 through Z0 sit directly above a0 through z0 in value.
     */
    public static final int orderViewA0 = 2131363066;
    /**
     * Steps between neighbours are not always one: orderViewz1 is 2131363333 and this is
     * 2131363338, a gap of five, so never derive one constant from another by adding an offset;
     * read the named field instead.
     */
    public static final int orderViewA1 = 2131363338;
    public static final int orderViewA2 = 2131364193;
    public static final int orderViewA3 = 2131364399;
    public static final int orderViewA4 = 2131364687;
    /**
     * The suffix-5 uppercase run starts here at 2131365131, one above orderViewz5 (2131365130),
     * and goes only as far as orderViewT5; the letters U to Z declare no suffix-5 field, so a
     * reference to a name like orderViewU5 does not compile.
     */
    public static final int orderViewA5 = 2131365131;
    /**
     * Bare uppercase letters also step unevenly: orderViewA is 2131362045 and orderViewB is
     * 2131362072, 27 apart, whereas orderViewC and orderViewD further down differ by just one.
     */
    public static final int orderViewB = 2131362072;
    public static final int orderViewB0 = 2131363067;
    public static final int orderViewB1 = 2131363342;
    public static final int orderViewB2 = 2131364195;
    public static final int orderViewB3 = 2131364405;
    public static final int orderViewB4 = 2131364688;
    public static final int orderViewB5 = 2131365164;
    public static final int orderViewC = 2131362091;
    public static final int orderViewC0 = 2131363068;
    public static final int orderViewC1 = 2131363344;
    public static final int orderViewC2 = 2131364196;
    public static final int orderViewC3 = 2131364408;
    public static final int orderViewC4 = 2131364689;
    public static final int orderViewC5 = 2131365263;
    public static final int orderViewD = 2131362092;
    public static final int orderViewD0 = 2131363069;
    /**
     * This value is 149 above orderViewC1 (2131363344), a large step within the suffix-1 uppercase
     * run; ascending order still holds because each value only has to exceed the one before it in
     * the counter.
     */
    public static final int orderViewD1 = 2131363493;
    public static final int orderViewD2 = 2131364205;
    public static final int orderViewD3 = 2131364409;
    public static final int orderViewD4 = 2131364690;
    public static final int orderViewD5 = 2131365265;
    /**
     * This is 120 above orderViewD (2131362092); from here through orderViewK (2131362218) the
     * bare names E to K take seven consecutive values.
     */
    public static final int orderViewE = 2131362212;
    public static final int orderViewE0 = 2131363070;
    public static final int orderViewE1 = 2131363612;
    public static final int orderViewE2 = 2131364209;
    public static final int orderViewE3 = 2131364428;
    public static final int orderViewE4 = 2131364691;
    public static final int orderViewE5 = 2131365289;
    public static final int orderViewF = 2131362213;
    public static final int orderViewF0 = 2131363071;
    public static final int orderViewF1 = 2131363613;
    public static final int orderViewF2 = 2131364210;
    public static final int orderViewF3 = 2131364436;
    public static final int orderViewF4 = 2131364694;
    public static final int orderViewF5 = 2131365301;
    public static final int orderViewG = 2131362214;
    public static final int orderViewG0 = 2131363072;
    public static final int orderViewG1 = 2131363614;
    /**
     * This lies 106 above orderViewF2 (2131364210), after which G2 through Z2 climb almost one at
     * a time up to 2131364336.
     */
    public static final int orderViewG2 = 2131364316;
    public static final int orderViewG3 = 2131364437;
    public static final int orderViewG4 = 2131364695;
    public static final int orderViewG5 = 2131365303;
    public static final int orderViewH = 2131362215;
    public static final int orderViewH0 = 2131363073;
    public static final int orderViewH1 = 2131363615;
    public static final int orderViewH2 = 2131364317;
    public static final int orderViewH3 = 2131364441;
    public static final int orderViewH4 = 2131364696;
    public static final int orderViewH5 = 2131365304;
    /**
     * Because each field is a compile-time constant, it can serve as a case label in a switch on
     * an int; strict ascent along the counter means no two fields share a value, so a switch
     * listing several of them never fails on a duplicate label.
     */
    public static final int orderViewI = 2131362216;
    public static final int orderViewI0 = 2131363074;
    public static final int orderViewI1 = 2131363616;
    public static final int orderViewI2 = 2131364318;
    public static final int orderViewI3 = 2131364443;
    public static final int orderViewI4 = 2131364697;
    public static final int orderViewI5 = 2131365305;
    public static final int orderViewJ = 2131362217;
    public static final int orderViewJ0 = 2131363075;
    public static final int orderViewJ1 = 2131363617;
    public static final int orderViewJ2 = 2131364319;
    public static final int orderViewJ3 = 2131364444;
    public static final int orderViewJ4 = 2131364699;
    public static final int orderViewJ5 = 2131365392;
    public static final int orderViewK = 2131362218;
    public static final int orderViewK0 = 2131363076;
    public static final int orderViewK1 = 2131363619;
    public static final int orderViewK2 = 2131364320;
    public static final int orderViewK3 = 2131364445;
    public static final int orderViewK4 = 2131364700;
    public static final int orderViewK5 = 2131365393;
    public static final int orderViewL = 2131362248;
    public static final int orderViewL0 = 2131363077;
    public static final int orderViewL1 = 2131363620;
    public static final int orderViewL2 = 2131364322;
    public static final int orderViewL3 = 2131364446;
    public static final int orderViewL4 = 2131364735;
    public static final int orderViewL5 = 2131365527;
    public static final int orderViewM = 2131362249;
    public static final int orderViewM0 = 2131363078;
    public static final int orderViewM1 = 2131363621;
    public static final int orderViewM2 = 2131364323;
    public static final int orderViewM3 = 2131364447;
    public static final int orderViewM4 = 2131364736;
    public static final int orderViewM5 = 2131365539;
    /**
     * Changing a literal here does not reach classes already compiled against this one, because
     * javac copies constant values into the reading class; every dependent must be rebuilt, and
     * keeping the values ascending along the counter is what keeps them unique.
     */
    public static final int orderViewN = 2131362322;
    public static final int orderViewN0 = 2131363079;
    public static final int orderViewN1 = 2131363640;
    public static final int orderViewN2 = 2131364324;
    public static final int orderViewN3 = 2131364448;
    public static final int orderViewN4 = 2131364753;
    public static final int orderViewN5 = 2131365556;
    public static final int orderViewO = 2131362323;
    public static final int orderViewO0 = 2131363081;
    public static final int orderViewO1 = 2131363663;
    public static final int orderViewO2 = 2131364325;
    public static final int orderViewO3 = 2131364449;
    public static final int orderViewO4 = 2131364756;
    public static final int orderViewO5 = 2131365557;
    public static final int orderViewP = 2131362328;
    public static final int orderViewP0 = 2131363082;
    public static final int orderViewP1 = 2131363672;
    public static final int orderViewP2 = 2131364326;
    public static final int orderViewP3 = 2131364450;
    public static final int orderViewP4 = 2131364760;
    public static final int orderViewP5 = 2131365558;
    public static final int orderViewQ = 2131362349;
    public static final int orderViewQ0 = 2131363083;
    public static final int orderViewQ1 = 2131363673;
    public static final int orderViewQ2 = 2131364327;
    public static final int orderViewQ3 = 2131364455;
    public static final int orderViewQ4 = 2131364779;
    public static final int orderViewQ5 = 2131365560;
    public static final int orderViewR = 2131362355;
    public static final int orderViewR0 = 2131363084;
    public static final int orderViewR1 = 2131363674;
    public static final int orderViewR2 = 2131364328;
    public static final int orderViewR3 = 2131364458;
    public static final int orderViewR4 = 2131364780;
    public static final int orderViewR5 = 2131365854;
    public static final int orderViewS = 2131362357;
    public static final int orderViewS0 = 2131363085;
    public static final int orderViewS1 = 2131363675;
    public static final int orderViewS2 = 2131364329;
    public static final int orderViewS3 = 2131364459;
    public static final int orderViewS4 = 2131364781;
    public static final int orderViewS5 = 2131365973;
    public static final int orderViewT = 2131362496;
    public static final int orderViewT0 = 2131363086;
    public static final int orderViewT1 = 2131363676;
    public static final int orderViewT2 = 2131364330;
    public static final int orderViewT3 = 2131364460;
    public static final int orderViewT4 = 2131364782;
    /**
     * This is the largest value in the class, and T is the last uppercase letter that has all
     * seven fields, the bare name plus suffixes 0 to 5.
     */
    public static final int orderViewT5 = 2131366012;
    /**
     * From U to Z each letter has six fields, the bare name and suffixes 0 to 4, because the
     * suffix-5 run ends at T5.
     */
    public static final int orderViewU = 2131362509;
    public static final int orderViewU0 = 2131363087;
    public static final int orderViewU1 = 2131363677;
    public static final int orderViewU2 = 2131364331;
    public static final int orderViewU3 = 2131364462;
    public static final int orderViewU4 = 2131364787;
    public static final int orderViewV = 2131362731;
    public static final int orderViewV0 = 2131363088;
    public static final int orderViewV1 = 2131363678;
    public static final int orderViewV2 = 2131364332;
    public static final int orderViewV3 = 2131364466;
    public static final int orderViewV4 = 2131364797;
    /**
     * This value is 65 above orderViewV0 (2131363088), after which X0, Y0 and Z0 are consecutive
     * up to 2131363156.
     */
    public static final int orderViewW = 2131362733;
    public static final int orderViewW0 = 2131363153;
    public static final int orderViewW1 = 2131363683;
    public static final int orderViewW2 = 2131364333;
    public static final int orderViewW3 = 2131364467;
    public static final int orderViewW4 = 2131364799;
    public static final int orderViewX = 2131362734;
    public static final int orderViewX0 = 2131363154;
    public static final int orderViewX1 = 2131363704;
    public static final int orderViewX2 = 2131364334;
    public static final int orderViewX3 = 2131364468;
    public static final int orderViewX4 = 2131364852;
    public static final int orderViewY = 2131362735;
    public static final int orderViewY0 = 2131363155;
    public static final int orderViewY1 = 2131363719;
    public static final int orderViewY2 = 2131364335;
    public static final int orderViewY3 = 2131364469;
    public static final int orderViewY4 = 2131364853;
    public static final int orderViewZ = 2131362736;
    public static final int orderViewZ0 = 2131363156;
    /**
     * This is the top of the suffix-1 range; the next name in the counter, orderViewa2, holds
     * 2131363826, one above it.
     */
    public static final int orderViewZ1 = 2131363825;
    public static final int orderViewZ2 = 2131364336;
    public static final int orderViewZ3 = 2131364470;
    /**
     * This closes the suffix-4 range; orderViewa5 follows at 2131364855, so the lowercase suffix-5
     * run starts directly after it.
     */
    public static final int orderViewZ4 = 2131364854;
    /**
     * This holds the smallest value in the class, and orderViewb is one above it, so the bare
     * lowercase letters begin the whole counter, ahead of every uppercase name and every suffixed
     * one.
     */
    public static final int orderViewa = 2131361837;
    /**
     * This is the first suffix-0 value, 25 above orderViewZ (2131362736), the largest bare value,
     * so every suffix-0 field outranks every unsuffixed field.
     */
    public static final int orderViewa0 = 2131362761;
    public static final int orderViewa1 = 2131363157;
    public static final int orderViewa2 = 2131363826;
    public static final int orderViewa3 = 2131364337;
    public static final int orderViewa4 = 2131364471;
    public static final int orderViewa5 = 2131364855;
    public static final int orderViewb = 2131361838;
    public static final int orderViewb0 = 2131362771;
    public static final int orderViewb1 = 2131363158;
    public static final int orderViewb2 = 2131363879;
    public static final int orderViewb3 = 2131364338;
    public static final int orderViewb4 = 2131364472;
    public static final int orderViewb5 = 2131364858;
    public static final int orderViewc = 2131361865;
    public static final int orderViewc0 = 2131362772;
    public static final int orderViewc1 = 2131363159;
    public static final int orderViewc2 = 2131363883;
    public static final int orderViewc3 = 2131364339;
    public static final int orderViewc4 = 2131364473;
    public static final int orderViewc5 = 2131364863;
    public static final int orderViewd = 2131361870;
    public static final int orderViewd0 = 2131362812;
    public static final int orderViewd1 = 2131363160;
    public static final int orderViewd2 = 2131363901;
    public static final int orderViewd3 = 2131364340;
    public static final int orderViewd4 = 2131364474;
    public static final int orderViewd5 = 2131364873;
    public static final int orderViewe = 2131361871;
    public static final int orderViewe0 = 2131362814;
    public static final int orderViewe1 = 2131363161;
    public static final int orderViewe2 = 2131363903;
    public static final int orderViewe3 = 2131364341;
    public static final int orderViewe4 = 2131364475;
    public static final int orderViewe5 = 2131364878;
    public static final int orderViewf = 2131361873;
    public static final int orderViewf0 = 2131362815;
    public static final int orderViewf1 = 2131363162;
    public static final int orderViewf2 = 2131363904;
    public static final int orderViewf3 = 2131364342;
    public static final int orderViewf4 = 2131364476;
    public static final int orderViewf5 = 2131364879;
    public static final int orderViewg = 2131361908;
    public static final int orderViewg0 = 2131362816;
    public static final int orderViewg1 = 2131363163;
    public static final int orderViewg2 = 2131363905;
    public static final int orderViewg3 = 2131364343;
    public static final int orderViewg4 = 2131364479;
    public static final int orderViewg5 = 2131364884;
    public static final int orderViewh = 2131361913;
    public static final int orderViewh0 = 2131362866;
    public static final int orderViewh1 = 2131363164;
    public static final int orderViewh2 = 2131363906;
    /**
     * This is 2131364345 while orderViewg3 is 2131364343, and no field in the class holds
     * 2131364344, so not every number inside the overall span is used, and falling inside the span
     * does not mean a number belongs to a field here.
     */
    public static final int orderViewh3 = 2131364345;
    public static final int orderViewh4 = 2131364480;
    public static final int orderViewh5 = 2131364885;
    public static final int orderViewi = 2131361922;
    public static final int orderViewi0 = 2131362867;
    public static final int orderViewi1 = 2131363165;
    public static final int orderViewi2 = 2131363907;
    public static final int orderViewi3 = 2131364367;
    public static final int orderViewi4 = 2131364481;
    public static final int orderViewi5 = 2131364886;
    public static final int orderViewj = 2131361927;
    public static final int orderViewj0 = 2131362893;
    public static final int orderViewj1 = 2131363166;
    public static final int orderViewj2 = 2131363908;
    public static final int orderViewj3 = 2131364369;
    public static final int orderViewj4 = 2131364482;
    public static final int orderViewj5 = 2131364888;
    public static final int orderViewk = 2131361930;
    public static final int orderViewk0 = 2131362896;
    public static final int orderViewk1 = 2131363167;
    public static final int orderViewk2 = 2131363910;
    public static final int orderViewk3 = 2131364370;
    public static final int orderViewk4 = 2131364483;
    public static final int orderViewk5 = 2131364952;
    public static final int orderViewl = 2131361936;
    public static final int orderViewl0 = 2131362897;
    public static final int orderViewl1 = 2131363168;
    public static final int orderViewl2 = 2131363920;
    public static final int orderViewl3 = 2131364377;
    public static final int orderViewl4 = 2131364484;
    public static final int orderViewl5 = 2131364976;
    public static final int orderViewm = 2131361952;
    public static final int orderViewm0 = 2131362920;
    public static final int orderViewm1 = 2131363169;
    public static final int orderViewm2 = 2131363921;
    public static final int orderViewm3 = 2131364378;
    public static final int orderViewm4 = 2131364485;
    public static final int orderViewm5 = 2131364977;
    public static final int orderViewn = 2131361969;
    public static final int orderViewn0 = 2131362921;
    public static final int orderViewn1 = 2131363171;
    public static final int orderViewn2 = 2131363922;
    public static final int orderViewn3 = 2131364379;
    public static final int orderViewn4 = 2131364486;
    public static final int orderViewn5 = 2131364982;
    public static final int orderViewo = 2131362000;
    public static final int orderViewo0 = 2131362922;
    public static final int orderViewo1 = 2131363172;
    public static final int orderViewo2 = 2131363923;
    public static final int orderViewo3 = 2131364380;
    public static final int orderViewo4 = 2131364488;
    public static final int orderViewo5 = 2131364991;
    public static final int orderViewp = 2131362001;
    public static final int orderViewp0 = 2131362924;
    public static final int orderViewp1 = 2131363173;
    public static final int orderViewp2 = 2131363924;
    public static final int orderViewp3 = 2131364381;
    public static final int orderViewp4 = 2131364490;
    public static final int orderViewp5 = 2131364998;
    /**
     * From here orderViewq through orderVieww take the consecutive values 2131362034 to
     * 2131362040, then orderViewx skips to 2131362042.
     */
    public static final int orderViewq = 2131362034;
    public static final int orderViewq0 = 2131362926;
    public static final int orderViewq1 = 2131363174;
    public static final int orderViewq2 = 2131363925;
    public static final int orderViewq3 = 2131364382;
    public static final int orderViewq4 = 2131364491;
    public static final int orderViewq5 = 2131365004;
    public static final int orderViewr = 2131362035;
    public static final int orderViewr0 = 2131362929;
    public static final int orderViewr1 = 2131363176;
    public static final int orderViewr2 = 2131363926;
    public static final int orderViewr3 = 2131364384;
    public static final int orderViewr4 = 2131364502;
    public static final int orderViewr5 = 2131365008;
    public static final int orderViews = 2131362036;
    public static final int orderViews0 = 2131362930;
    public static final int orderViews1 = 2131363203;
    public static final int orderViews2 = 2131363927;
    public static final int orderViews3 = 2131364385;
    public static final int orderViews4 = 2131364503;
    public static final int orderViews5 = 2131365023;
    public static final int orderViewt = 2131362037;
    public static final int orderViewt0 = 2131363022;
    public static final int orderViewt1 = 2131363239;
    public static final int orderViewt2 = 2131363932;
    public static final int orderViewt3 = 2131364386;
    public static final int orderViewt4 = 2131364507;
    public static final int orderViewt5 = 2131365029;
    public static final int orderViewu = 2131362038;
    public static final int orderViewu0 = 2131363023;
    public static final int orderViewu1 = 2131363250;
    public static final int orderViewu2 = 2131363972;
    public static final int orderViewu3 = 2131364387;
    public static final int orderViewu4 = 2131364508;
    public static final int orderViewu5 = 2131365042;
    public static final int orderViewv = 2131362039;
    public static final int orderViewv0 = 2131363061;
    public static final int orderViewv1 = 2131363329;
    /**
     * This is 113 above orderViewu2 (2131363972); the suffix-2 lowercase tail widens here before
     * w2, x2 and y2 narrow back toward z2 at 2131364188.
     */
    public static final int orderViewv2 = 2131364085;
    public static final int orderViewv3 = 2131364388;
    public static final int orderViewv4 = 2131364524;
    public static final int orderViewv5 = 2131365071;
    public static final int orderVieww = 2131362040;
    public static final int orderVieww0 = 2131363062;
    public static final int orderVieww1 = 2131363330;
    public static final int orderVieww2 = 2131364156;
    public static final int orderVieww3 = 2131364389;
    public static final int orderVieww4 = 2131364601;
    public static final int orderVieww5 = 2131365072;
    public static final int orderViewx = 2131362042;
    public static final int orderViewx0 = 2131363063;
    public static final int orderViewx1 = 2131363331;
    public static final int orderViewx2 = 2131364175;
    public static final int orderViewx3 = 2131364391;
    public static final int orderViewx4 = 2131364657;
    public static final int orderViewx5 = 2131365073;
    public static final int orderViewy = 2131362043;
    public static final int orderViewy0 = 2131363064;
    public static final int orderViewy1 = 2131363332;
    public static final int orderViewy2 = 2131364187;
    public static final int orderViewy3 = 2131364392;
    public static final int orderViewy4 = 2131364670;
    public static final int orderViewy5 = 2131365112;
    /**
     * This is the largest bare lowercase value, and orderViewA at 2131362045 is its successor in
     * the counter.
     */
    public static final int orderViewz = 2131362044;
    public static final int orderViewz0 = 2131363065;
    public static final int orderViewz1 = 2131363333;
    public static final int orderViewz2 = 2131364188;
    public static final int orderViewz3 = 2131364397;
    public static final int orderViewz4 = 2131364671;
    /**
     * This ends the lowercase suffix-5 run, which starts at orderViewa5 (2131364855), and
     * orderViewA5 at 2131365131 is the next value after it.
     */
    public static final int orderViewz5 = 2131365130;

    /** The diagnosis row's views (DiagnosisItemView), by resource id. */
    public static final int code = com.brivitra.rover.R.id.code;
    public static final int code_container = com.brivitra.rover.R.id.code_container;
    public static final int code_set = com.brivitra.rover.R.id.code_set;
    public static final int diagnosis_name = com.brivitra.rover.R.id.diagnosis_name;

    /** The advisory screen's accept and ignore menu items (the menu BpaFragment inflates). */
    public static final int acceptManualActionsItem = app.bpa.BpaIds.acceptMenuItem;
    public static final int ignoreManualActionsItem = app.bpa.BpaIds.ignoreMenuItem;

    /** The diagnosis search's views (DxSearchFragment). */
    public static final int empty_view = com.brivitra.rover.R.id.empty_view;
    public static final int progress_bar = com.brivitra.rover.R.id.progress_bar;
    public static final int results_list = com.brivitra.rover.R.id.results_list;
    public static final int search_toolbar = com.brivitra.rover.R.id.search_toolbar;

    /** The vitals check alerts screen's views (VitalsCheckAlertFragment). */
    public static final int vitals_check_alert_list = com.brivitra.rover.R.id.vitals_check_alert_list;
    public static final int vitals_check_cancel = com.brivitra.rover.R.id.vitals_check_cancel;
    public static final int vitals_check_save = com.brivitra.rover.R.id.vitals_check_save;

    /** The frame that the diagnosis picker and calculator screens build in code for their fragment. */
    public static final int contentFrame = com.brivitra.rover.R.id.orders_content_frame;

    /** The diagnosis association screen: its content, pager, menu items and the rows of its pages and picker. */
    public static final int contentBody = com.brivitra.rover.R.id.orders_content_body;
    public static final int titleHint = com.brivitra.rover.R.id.orders_title_hint;
    public static final int diagnosisPager = com.brivitra.rover.R.id.orders_diagnosis_pager;
    public static final int discardChanges = com.brivitra.rover.R.id.orders_discard_changes;
    public static final int addDiagnosis = com.brivitra.rover.R.id.orders_add_diagnosis;
    public static final int diagnosisName = com.brivitra.rover.R.id.orders_diagnosis_list_name;
    public static final int pageDiagnoses = com.brivitra.rover.R.id.orders_page_diagnoses;
    public static final int orderClassSpinner = com.brivitra.rover.R.id.orders_order_class_spinner;
    public static final int interaction_list = com.brivitra.rover.R.id.orders_interaction_list;
    public static final int interactions_accept = com.brivitra.rover.R.id.orders_interactions_accept;
    public static final int interactions_quit = com.brivitra.rover.R.id.orders_interactions_quit;
    public static final int encounter_header = com.brivitra.rover.R.id.orders_encounter_header;
    public static final int pharmacy_section = com.brivitra.rover.R.id.orders_pharmacy_section;
    public static final int pharmacy_container = com.brivitra.rover.R.id.orders_pharmacy_container;
    public static final int pharmacy_name = com.brivitra.rover.R.id.orders_pharmacy_name;
    public static final int pharmacy_address = com.brivitra.rover.R.id.orders_pharmacy_address;
    public static final int pharmacy_phone = com.brivitra.rover.R.id.orders_pharmacy_phone;
    public static final int pharmacy_missing_indicator = com.brivitra.rover.R.id.orders_pharmacy_missing_indicator;
    public static final int pharmacy_progress = com.brivitra.rover.R.id.orders_pharmacy_progress;
    public static final int pharmacy_directions = com.brivitra.rover.R.id.orders_pharmacy_directions;
    public static final int order_items_container = com.brivitra.rover.R.id.orders_order_items_container;
    public static final int review_fragment_container = com.brivitra.rover.R.id.orders_review_fragment_container;
    public static final int orders_scroll_view = com.brivitra.rover.R.id.orders_scroll_view;
    public static final int order_item_title = com.brivitra.rover.R.id.orders_order_item_title;
    public static final int order_item_diagnoses = com.brivitra.rover.R.id.orders_order_item_diagnoses;
    public static final int dx_select_search = com.brivitra.rover.R.id.orders_dx_select_search;
    public static final int calculator_match = com.brivitra.rover.R.id.orders_calculator_match;
    public static final int page_search_diagnosis = com.brivitra.rover.R.id.orders_page_search_diagnosis;
    public static final int composer_title = com.brivitra.rover.R.id.orders_composer_title;
    public static final int composer_replaces = com.brivitra.rover.R.id.orders_composer_replaces;
    public static final int composer_instructions = com.brivitra.rover.R.id.orders_composer_instructions;
    public static final int composer_definition = com.brivitra.rover.R.id.orders_composer_definition;
    public static final int composer_previous = com.brivitra.rover.R.id.orders_composer_previous;
    public static final int composer_save = com.brivitra.rover.R.id.orders_composer_save;
    public static final int sig_prescribed = com.brivitra.rover.R.id.orders_sig_prescribed;
    public static final int sig_reported = com.brivitra.rover.R.id.orders_sig_reported;
    public static final int sig_as_prescribed = com.brivitra.rover.R.id.orders_sig_as_prescribed;
    public static final int sig_as_reported = com.brivitra.rover.R.id.orders_sig_as_reported;
    public static final int alternatives_title = com.brivitra.rover.R.id.orders_alternatives_title;
    public static final int alternatives_list = com.brivitra.rover.R.id.orders_alternatives_list;
    public static final int alternatives_reorder = com.brivitra.rover.R.id.orders_alternatives_reorder;
    public static final int alternatives_keep = com.brivitra.rover.R.id.orders_alternatives_keep;
    public static final int pharmacy_association_row = com.brivitra.rover.R.id.orders_pharmacy_association_row;
    public static final int best_practice_advisories_row = com.brivitra.rover.R.id.orders_best_practice_advisories_row;
    public static final int diagnosis_association_row = com.brivitra.rover.R.id.orders_diagnosis_association_row;
    public static final int interaction_alerts_row = com.brivitra.rover.R.id.orders_interaction_alerts_row;
    public static final int provider_selection_row = com.brivitra.rover.R.id.orders_provider_selection_row;
    public static final int order_validation_row = com.brivitra.rover.R.id.orders_order_validation_row;
    public static final int authentication_row = com.brivitra.rover.R.id.orders_authentication_row;
    public static final int sign_order_row = com.brivitra.rover.R.id.orders_sign_order_row;
    public static final int sign_progress = com.brivitra.rover.R.id.orders_sign_progress;
    public static final int sign_error_container = com.brivitra.rover.R.id.orders_sign_error_container;
    public static final int sign_validation_messages = com.brivitra.rover.R.id.orders_sign_validation_messages;
    public static final int sign_validation_continue = com.brivitra.rover.R.id.orders_sign_validation_continue;
    public static final int sign_validation_cancel = com.brivitra.rover.R.id.orders_sign_validation_cancel;
    public static final int provider_authorizing = com.brivitra.rover.R.id.orders_provider_authorizing;
    public static final int provider_supervising = com.brivitra.rover.R.id.orders_provider_supervising;
    public static final int provider_supervision_type = com.brivitra.rover.R.id.orders_provider_supervision_type;
    public static final int provider_continue = com.brivitra.rover.R.id.orders_provider_continue;
    public static final int provider_cancel = com.brivitra.rover.R.id.orders_provider_cancel;
    public static final int pharmacy_confirm_name = com.brivitra.rover.R.id.orders_pharmacy_confirm_name;
    public static final int pharmacy_confirm_address = com.brivitra.rover.R.id.orders_pharmacy_confirm_address;
    public static final int pharmacy_confirm_use = com.brivitra.rover.R.id.orders_pharmacy_confirm_use;
    public static final int pharmacy_confirm_change = com.brivitra.rover.R.id.orders_pharmacy_confirm_change;
    public static final int pharmacy_selection_list = com.brivitra.rover.R.id.orders_pharmacy_selection_list;
    public static final int pharmacy_selection_skip = com.brivitra.rover.R.id.orders_pharmacy_selection_skip;
}
