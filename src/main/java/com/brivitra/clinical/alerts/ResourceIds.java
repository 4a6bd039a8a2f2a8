/*
 * Holds integer resource identifiers as static final fields, all set once when the class is
 * initialized. Alerts in this package pass the named fields to Context.getString.
 * pumpDifferenceMessage and subsequentInfusionMessage are used without format arguments. The two
 * subsequentInfusion titles take the medication name as their argument. The pumpAssociation title
 * and message take the superclass title or message as their argument. Every other field is a plain
 * int whose name stays as it stands.
 */
package com.brivitra.clinical.alerts;

/**
 * Final, with only static members, so callers read the fields straight from the class. The fields
 * are blank finals rather than constant expressions, so their values are read from this class at
 * run time rather than copied into callers. For the same reason they cannot be used as switch case
 * labels.
 */
public final class ResourceIds {
	/**
	 * Each field declared here must be assigned exactly once in the static block below. The
	 * compiler rejects a field left unassigned or assigned twice, so adding a field means adding
	 * its assignment too.
	 */
	public static final int string7F120578;
	public static final int string7F120ADC;
	public static final int string7F12100D;
	public static final int string7F1210FC;
	public static final int string7F1205CE;
	public static final int string7F120B0B;
	public static final int string7F12100E;
	public static final int string7F1210FD;
	public static final int string7F1205D9;
	public static final int string7F120B43;
	public static final int string7F12100F;
	public static final int string7F1210FE;
	public static final int string7F120640;
	public static final int string7F120B46;
	public static final int string7F121010;
	public static final int string7F1210FF;
	public static final int string7F120644;
	public static final int string7F120B47;
	public static final int string7F121011;
	public static final int string7F121104;
	public static final int string7F12065C;
	public static final int string7F120B48;
	public static final int string7F121012;
	public static final int string7F121105;
	public static final int string7F12065D;
	public static final int string7F120B49;
	public static final int string7F121018;
	public static final int string7F12110D;
	public static final int string7F120678;
	public static final int string7F120B7A;
	public static final int string7F12101B;
	public static final int string7F12113B;
	public static final int string7F12067A;
	public static final int string7F120BEB;
	public static final int string7F121022;
	/**
	 * Read by PumpDifferenceAlert.getMessage through getString with no format arguments, so any
	 * placeholder in its string would show unfilled.
	 */
	public static final int pumpDifferenceMessage;
	public static final int string7F12067B;
	public static final int string7F120BEE;
	public static final int string7F121074;
	public static final int string7F121174;
	public static final int string7F120681;
	public static final int string7F120BF0;
	public static final int string7F121075;
	public static final int string7F121175;
	public static final int string7F120686;
	public static final int string7F120BF2;
	public static final int string7F121078;
	public static final int string7F121176;
	public static final int string7F120689;
	public static final int string7F120BF3;
	public static final int string7F121079;
	public static final int string7F121177;
	public static final int string7F12068A;
	public static final int string7F120BF4;
	public static final int string7F12107A;
	public static final int string7F12119F;
	public static final int string7F12068B;
	public static final int string7F120BF5;
	public static final int string7F12107B;
	public static final int string7F1211A0;
	public static final int string7F12068E;
	public static final int string7F120BF6;
	public static final int string7F12107D;
	public static final int string7F1211C4;
	public static final int string7F12068F;
	public static final int string7F120BF7;
	public static final int string7F12107E;
	public static final int string7F121233;
	public static final int string7F120694;
	public static final int string7F120BF8;
	public static final int string7F12107F;
	public static final int string7F1212A4;
	public static final int string7F120695;
	public static final int string7F120C32;
	public static final int string7F121080;
	public static final int string7F1212B6;
	public static final int string7F120696;
	public static final int string7F120C58;
	public static final int string7F121081;
	public static final int string7F1212B9;
	public static final int string7F120697;
	public static final int string7F120C5B;
	public static final int string7F121086;
	public static final int string7F1212BA;
	public static final int string7F12069A;
	public static final int string7F120C5C;
	public static final int string7F121087;
	public static final int string7F1212BB;
	public static final int string7F12069B;
	public static final int string7F120C5D;
	public static final int string7F121088;
	public static final int string7F1212BC;
	public static final int string7F12069C;
	public static final int string7F120C5E;
	public static final int string7F1210A3;
	public static final int string7F1212BD;
	public static final int string7F12069D;
	public static final int string7F120C5F;
	public static final int string7F1210A4;
	public static final int string7F1212BE;
	public static final int string7F1206A1;
	public static final int string7F120C62;
	public static final int string7F1210A5;
	public static final int string7F1212BF;
	public static final int string7F12003D;
	public static final int string7F1206A2;
	public static final int string7F120C64;
	public static final int string7F1210A9;
	public static final int string7F1212C0;
	public static final int string7F12004C;
	public static final int string7F1206A4;
	public static final int string7F120C65;
	public static final int string7F1210B9;
	public static final int string7F1212C1;
	public static final int string7F12004D;
	public static final int string7F1206A5;
	public static final int string7F120C66;
	public static final int string7F1210BC;
	public static final int string7F1212C2;
	public static final int string7F120050;
	public static final int string7F1206B3;
	public static final int string7F120C67;
	public static final int string7F1210BD;
	public static final int string7F1212C3;
	public static final int string7F120098;
	public static final int string7F1206DF;
	public static final int string7F120C68;
	public static final int string7F1210BF;
	public static final int string7F1212C6;
	public static final int string7F12018D;
	public static final int string7F1206E0;
	public static final int string7F120C69;
	public static final int string7F1210CA;
	public static final int string7F1212C7;
	public static final int string7F120193;
	public static final int string7F12070F;
	public static final int string7F120C6A;
	public static final int string7F1210CC;
	public static final int string7F1212C8;
	public static final int string7F120194;
	public static final int string7F1207A5;
	public static final int string7F120C98;
	public static final int string7F1210CD;
	public static final int string7F121324;
	public static final int string7F1201AB;
	public static final int string7F1207A6;
	public static final int string7F120CBB;
	public static final int string7F1210CE;
	public static final int string7F121330;
	public static final int string7F1201BA;
	public static final int string7F1208B6;
	public static final int string7F120CBC;
	public static final int string7F1210D3;
	public static final int string7F121331;
	public static final int string7F1201BB;
	public static final int string7F1208B7;
	public static final int string7F120CBD;
	public static final int string7F1210D4;
	public static final int string7F121333;
	public static final int string7F1201BC;
	public static final int string7F1208CA;
	public static final int string7F120CBF;
	public static final int string7F1210D5;
	public static final int string7F1213A6;
	public static final int string7F1201BD;
	public static final int string7F120A5B;
	public static final int string7F120CCA;
	public static final int string7F1210D6;
	public static final int string7F1213C8;
	public static final int string7F120251;
	/**
	 * Used by SubsequentInfusionAlert.getTitle2 when hasReasons() is false, with the medication
	 * name as its single format argument.
	 */
	public static final int subsequentInfusionTitle;
	public static final int string7F120DDE;
	public static final int string7F1210D7;
	public static final int string7F12153E;
	public static final int string7F120279;
	/**
	 * Fetched by SubsequentInfusionAlert.getMessage with no format arguments.
	 */
	public static final int subsequentInfusionMessage;
	public static final int string7F120DEF;
	public static final int string7F1210D8;
	public static final int string7F1215AE;
	public static final int string7F12036D;
	/**
	 * Chosen over subsequentInfusionTitle when hasReasons() is true. It gets the same single
	 * medication-name argument, so both strings have to accept it in the same position.
	 */
	public static final int subsequentInfusionTitleWithReasons;
	public static final int string7F120E10;
	public static final int string7F1210D9;
	public static final int string7F1215AF;
	public static final int string7F120391;
	/**
	 * Formatted by PumpAssociationAlert.getTitle2 with the superclass title as its only argument.
	 */
	public static final int pumpAssociationTitle;
	public static final int string7F120E11;
	public static final int string7F1210DA;
	public static final int string7F1215E9;
	public static final int string7F1203A3;
	/**
	 * Formatted by PumpAssociationAlert.getMessage with the superclass message as its only
	 * argument, so the base text is wrapped rather than replaced.
	 */
	public static final int pumpAssociationMessage;
	public static final int string7F120F3F;
	public static final int string7F1210DB;
	public static final int string7F1215EF;
	public static final int string7F1203A9;
	public static final int string7F120A80;
	public static final int string7F120F46;
	public static final int string7F1210DC;
	public static final int string7F1215F0;
	public static final int string7F1203AA;
	public static final int string7F120A81;
	public static final int string7F120F48;
	public static final int string7F1210DD;
	public static final int string7F1215F6;
	public static final int string7F120558;
	public static final int string7F120A82;
	public static final int string7F120FF6;
	public static final int string7F1210DF;
	public static final int string7F120559;
	public static final int string7F120A83;
	public static final int string7F121005;
	public static final int string7F1210F5;
	public static final int string7F12055A;
	public static final int string7F120A86;
	public static final int string7F121009;
	public static final int string7F1210F8;
	public static final int string7F12055B;
	public static final int string7F120A99;
	public static final int string7F12100A;
	public static final int string7F1210F9;
	public static final int string7F12055C;
	public static final int string7F120A9C;
	public static final int string7F12100B;
	public static final int string7F1210FA;
	public static final int string7F120576;
	public static final int string7F120AC0;
	public static final int string7F12100C;
	public static final int string7F1210FB;

	static {
		// Assignments follow the declaration order above, one per field. This block runs during
		// class initialization, so the first read of any field from another class runs the whole
		// block.
		string7F120578 = 2131887480;
		string7F120ADC = 2131888860;
		string7F12100D = 2131890189;
		string7F1210FC = 2131890428;
		string7F1205CE = 2131887566;
		string7F120B0B = 2131888907;
		string7F12100E = 2131890190;
		string7F1210FD = 2131890429;
		string7F1205D9 = 2131887577;
		string7F120B43 = 2131888963;
		string7F12100F = 2131890191;
		string7F1210FE = 2131890430;
		string7F120640 = 2131887680;
		string7F120B46 = 2131888966;
		string7F121010 = 2131890192;
		string7F1210FF = 2131890431;
		string7F120644 = 2131887684;
		string7F120B47 = 2131888967;
		string7F121011 = 2131890193;
		string7F121104 = 2131890436;
		string7F12065C = 2131887708;
		string7F120B48 = 2131888968;
		string7F121012 = 2131890194;
		string7F121105 = 2131890437;
		string7F12065D = 2131887709;
		string7F120B49 = 2131888969;
		string7F121018 = 2131890200;
		string7F12110D = 2131890445;
		string7F120678 = 2131887736;
		string7F120B7A = 2131889018;
		string7F12101B = 2131890203;
		string7F12113B = 2131890491;
		string7F12067A = 2131887738;
		string7F120BEB = 2131889131;
		string7F121022 = 2131890210;
		// Named fields are assigned in the same block as the rest; renaming one means changing
		// both its declaration and this assignment.
		pumpDifferenceMessage = 2131890531;
		string7F12067B = 2131887739;
		string7F120BEE = 2131889134;
		string7F121074 = 2131890292;
		string7F121174 = 2131890548;
		string7F120681 = 2131887745;
		string7F120BF0 = 2131889136;
		string7F121075 = 2131890293;
		string7F121175 = 2131890549;
		string7F120686 = 2131887750;
		string7F120BF2 = 2131889138;
		string7F121078 = 2131890296;
		string7F121176 = 2131890550;
		string7F120689 = 2131887753;
		string7F120BF3 = 2131889139;
		string7F121079 = 2131890297;
		string7F121177 = 2131890551;
		string7F12068A = 2131887754;
		string7F120BF4 = 2131889140;
		string7F12107A = 2131890298;
		string7F12119F = 2131890591;
		string7F12068B = 2131887755;
		string7F120BF5 = 2131889141;
		string7F12107B = 2131890299;
		string7F1211A0 = 2131890592;
		string7F12068E = 2131887758;
		string7F120BF6 = 2131889142;
		string7F12107D = 2131890301;
		string7F1211C4 = 2131890628;
		string7F12068F = 2131887759;
		string7F120BF7 = 2131889143;
		string7F12107E = 2131890302;
		string7F121233 = 2131890739;
		string7F120694 = 2131887764;
		string7F120BF8 = 2131889144;
		string7F12107F = 2131890303;
		string7F1212A4 = 2131890852;
		string7F120695 = 2131887765;
		string7F120C32 = 2131889202;
		string7F121080 = 2131890304;
		string7F1212B6 = 2131890870;
		string7F120696 = 2131887766;
		string7F120C58 = 2131889240;
		string7F121081 = 2131890305;
		string7F1212B9 = 2131890873;
		string7F120697 = 2131887767;
		string7F120C5B = 2131889243;
		string7F121086 = 2131890310;
		string7F1212BA = 2131890874;
		string7F12069A = 2131887770;
		string7F120C5C = 2131889244;
		string7F121087 = 2131890311;
		string7F1212BB = 2131890875;
		string7F12069B = 2131887771;
		string7F120C5D = 2131889245;
		string7F121088 = 2131890312;
		string7F1212BC = 2131890876;
		string7F12069C = 2131887772;
		string7F120C5E = 2131889246;
		string7F1210A3 = 2131890339;
		string7F1212BD = 2131890877;
		string7F12069D = 2131887773;
		string7F120C5F = 2131889247;
		string7F1210A4 = 2131890340;
		string7F1212BE = 2131890878;
		string7F1206A1 = 2131887777;
		string7F120C62 = 2131889250;
		string7F1210A5 = 2131890341;
		string7F1212BF = 2131890879;
		string7F12003D = 2131886141;
		string7F1206A2 = 2131887778;
		string7F120C64 = 2131889252;
		string7F1210A9 = 2131890345;
		string7F1212C0 = 2131890880;
		string7F12004C = 2131886156;
		string7F1206A4 = 2131887780;
		string7F120C65 = 2131889253;
		string7F1210B9 = 2131890361;
		string7F1212C1 = 2131890881;
		string7F12004D = 2131886157;
		string7F1206A5 = 2131887781;
		string7F120C66 = 2131889254;
		string7F1210BC = 2131890364;
		string7F1212C2 = 2131890882;
		string7F120050 = 2131886160;
		string7F1206B3 = 2131887795;
		string7F120C67 = 2131889255;
		string7F1210BD = 2131890365;
		string7F1212C3 = 2131890883;
		string7F120098 = 2131886232;
		string7F1206DF = 2131887839;
		string7F120C68 = 2131889256;
		string7F1210BF = 2131890367;
		string7F1212C6 = 2131890886;
		string7F12018D = 2131886477;
		string7F1206E0 = 2131887840;
		string7F120C69 = 2131889257;
		string7F1210CA = 2131890378;
		string7F1212C7 = 2131890887;
		string7F120193 = 2131886483;
		string7F12070F = 2131887887;
		string7F120C6A = 2131889258;
		string7F1210CC = 2131890380;
		string7F1212C8 = 2131890888;
		string7F120194 = 2131886484;
		string7F1207A5 = 2131888037;
		string7F120C98 = 2131889304;
		string7F1210CD = 2131890381;
		string7F121324 = 2131890980;
		string7F1201AB = 2131886507;
		string7F1207A6 = 2131888038;
		string7F120CBB = 2131889339;
		string7F1210CE = 2131890382;
		string7F121330 = 2131890992;
		string7F1201BA = 2131886522;
		string7F1208B6 = 2131888310;
		string7F120CBC = 2131889340;
		string7F1210D3 = 2131890387;
		string7F121331 = 2131890993;
		string7F1201BB = 2131886523;
		string7F1208B7 = 2131888311;
		string7F120CBD = 2131889341;
		string7F1210D4 = 2131890388;
		string7F121333 = 2131890995;
		string7F1201BC = 2131886524;
		string7F1208CA = 2131888330;
		string7F120CBF = 2131889343;
		string7F1210D5 = 2131890389;
		string7F1213A6 = 2131891110;
		string7F1201BD = 2131886525;
		string7F120A5B = 2131888731;
		string7F120CCA = 2131889354;
		string7F1210D6 = 2131890390;
		string7F1213C8 = 2131891144;
		string7F120251 = 2131886673;
		// Each assignment is an independent literal, so the order of these lines has no effect on
		// the resulting values.
		subsequentInfusionTitle = 2131888751;
		string7F120DDE = 2131889630;
		string7F1210D7 = 2131890391;
		string7F12153E = 2131891518;
		string7F120279 = 2131886713;
		subsequentInfusionMessage = 2131888752;
		string7F120DEF = 2131889647;
		string7F1210D8 = 2131890392;
		string7F1215AE = 2131891630;
		string7F12036D = 2131886957;
		subsequentInfusionTitleWithReasons = 2131888753;
		string7F120E10 = 2131889680;
		string7F1210D9 = 2131890393;
		string7F1215AF = 2131891631;
		string7F120391 = 2131886993;
		pumpAssociationTitle = 2131888754;
		string7F120E11 = 2131889681;
		string7F1210DA = 2131890394;
		string7F1215E9 = 2131891689;
		string7F1203A3 = 2131887011;
		pumpAssociationMessage = 2131888755;
		string7F120F3F = 2131889983;
		string7F1210DB = 2131890395;
		string7F1215EF = 2131891695;
		string7F1203A9 = 2131887017;
		string7F120A80 = 2131888768;
		string7F120F46 = 2131889990;
		string7F1210DC = 2131890396;
		string7F1215F0 = 2131891696;
		string7F1203AA = 2131887018;
		string7F120A81 = 2131888769;
		string7F120F48 = 2131889992;
		string7F1210DD = 2131890397;
		string7F1215F6 = 2131891702;
		string7F120558 = 2131887448;
		string7F120A82 = 2131888770;
		string7F120FF6 = 2131890166;
		string7F1210DF = 2131890399;
		string7F120559 = 2131887449;
		string7F120A83 = 2131888771;
		string7F121005 = 2131890181;
		string7F1210F5 = 2131890421;
		string7F12055A = 2131887450;
		string7F120A86 = 2131888774;
		string7F121009 = 2131890185;
		string7F1210F8 = 2131890424;
		string7F12055B = 2131887451;
		string7F120A99 = 2131888793;
		string7F12100A = 2131890186;
		string7F1210F9 = 2131890425;
		string7F12055C = 2131887452;
		string7F120A9C = 2131888796;
		string7F12100B = 2131890187;
		string7F1210FA = 2131890426;
		string7F120576 = 2131887478;
		string7F120AC0 = 2131888832;
		string7F12100C = 2131890188;
		// After this last assignment every field holds its value for the life of the class, since
		// final fields cannot be reassigned.
		string7F1210FB = 2131890427;
	}
}
