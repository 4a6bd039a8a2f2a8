/*
 * Holds a fixed table of named int constants and nothing else, with no methods, no changing state
 * and no required call order. Each value is a compile-time constant, so Java copies it into every
 * class that reads it when that class is compiled. Read in the order a to z, A to Z, then the same
 * letters with suffix 0 and then suffix 1, the values rise strictly, so no two fields in the class
 * share a value.
 */
package app.res;

/**
 * The class is final, so it cannot be subclassed, and its fields are static, so they are read as
 * ViewIds.viewIdA without any instance. Because each field is inlined where it is read, a changed
 * value reaches other classes only after they are recompiled as well.
 */
public final class ViewIds {
	/**
	 * The source groups the plain, 0 and 1 forms of one letter, but the values follow a different
	 * order: viewIdA = 2131362908 comes right after viewIdz = 2131362907, and viewIdA0 lies above
	 * every lowercase 0 form.
	 */
	public static final int viewIdA = 2131362908;
	public static final int viewIdA0 = 2131363701;
	public static final int viewIdA1 = 2131365631;

	public static final int viewIdB = 2131362910;
	public static final int viewIdB0 = 2131363702;
	public static final int viewIdB1 = 2131365634;

	public static final int viewIdC = 2131362911;
	public static final int viewIdC0 = 2131363797;
	public static final int viewIdC1 = 2131365722;

	public static final int viewIdD = 2131362912;
	public static final int viewIdD0 = 2131363806;
	public static final int viewIdD1 = 2131365865;

	public static final int viewIdE = 2131362941;
	public static final int viewIdE0 = 2131363807;
	public static final int viewIdE1 = 2131365867;

	public static final int viewIdF = 2131362994;
	public static final int viewIdF0 = 2131363839;
	public static final int viewIdF1 = 2131365868;

	public static final int viewIdG = 2131363098;
	public static final int viewIdG0 = 2131363861;
	public static final int viewIdG1 = 2131365972;

	public static final int viewIdH = 2131363100;
	public static final int viewIdH0 = 2131363890;
	public static final int viewIdH1 = 2131366039;

	public static final int viewIdI = 2131363108;
	public static final int viewIdI0 = 2131364143;
	public static final int viewIdI1 = 2131366049;

	/**
	 * From J on, the uppercase letters have only a plain and a 0 form, so the 1 series here ends
	 * at viewIdI1 = 2131366049. That is the largest value in the class and is well under
	 * Integer.MAX_VALUE.
	 */
	public static final int viewIdJ = 2131363109;
	public static final int viewIdJ0 = 2131364178;

	public static final int viewIdK = 2131363113;
	public static final int viewIdK0 = 2131364182;

	public static final int viewIdL = 2131363201;
	public static final int viewIdL0 = 2131364199;

	/**
	 * The values are not evenly spaced, so no id can be reached by adding an offset to another. M
	 * through Z run from 2131363454 to 2131363468, yet S = 2131363460 is followed by T =
	 * 2131363462.
	 */
	public static final int viewIdM = 2131363454;
	public static final int viewIdM0 = 2131364499;

	public static final int viewIdN = 2131363455;
	public static final int viewIdN0 = 2131364803;

	public static final int viewIdO = 2131363456;
	public static final int viewIdO0 = 2131364809;

	public static final int viewIdP = 2131363457;
	public static final int viewIdP0 = 2131364810;

	public static final int viewIdQ = 2131363458;
	public static final int viewIdQ0 = 2131364811;

	public static final int viewIdR = 2131363459;
	public static final int viewIdR0 = 2131364812;

	public static final int viewIdS = 2131363460;
	public static final int viewIdS0 = 2131364813;

	public static final int viewIdT = 2131363462;
	public static final int viewIdT0 = 2131364814;

	public static final int viewIdU = 2131363463;
	public static final int viewIdU0 = 2131364815;

	public static final int viewIdV = 2131363464;
	public static final int viewIdV0 = 2131364816;

	public static final int viewIdW = 2131363465;
	public static final int viewIdW0 = 2131364817;

	public static final int viewIdX = 2131363466;
	public static final int viewIdX0 = 2131364818;

	public static final int viewIdY = 2131363467;
	public static final int viewIdY0 = 2131364820;

	public static final int viewIdZ = 2131363468;
	/**
	 * viewIdZ0 = 2131364821 and viewIda1 = 2131364822 are adjacent, which links the uppercase 0
	 * run to the lowercase 1 run.
	 */
	public static final int viewIdZ0 = 2131364821;

	/**
	 * viewIda = 2131361970 is the smallest value in the class, and the lowercase plain forms a
	 * through z all lie below every uppercase one.
	 */
	public static final int viewIda = 2131361970;
	public static final int viewIda0 = 2131363469;
	public static final int viewIda1 = 2131364822;

	public static final int viewIdb = 2131361977;
	public static final int viewIdb0 = 2131363470;
	public static final int viewIdb1 = 2131364823;

	public static final int viewIdc = 2131361979;
	public static final int viewIdc0 = 2131363471;
	public static final int viewIdc1 = 2131364824;

	public static final int viewIdd = 2131361987;
	public static final int viewIdd0 = 2131363472;
	public static final int viewIdd1 = 2131364825;

	public static final int viewIde = 2131361988;
	public static final int viewIde0 = 2131363473;
	public static final int viewIde1 = 2131364826;

	public static final int viewIdf = 2131362031;
	public static final int viewIdf0 = 2131363474;
	public static final int viewIdf1 = 2131364827;

	public static final int viewIdg = 2131362310;
	public static final int viewIdg0 = 2131363475;
	public static final int viewIdg1 = 2131364858;

	public static final int viewIdh = 2131362359;
	public static final int viewIdh0 = 2131363476;
	public static final int viewIdh1 = 2131364859;

	public static final int viewIdi = 2131362360;
	public static final int viewIdi0 = 2131363477;
	public static final int viewIdi1 = 2131364860;

	public static final int viewIdj = 2131362361;
	public static final int viewIdj0 = 2131363478;
	public static final int viewIdj1 = 2131364861;

	public static final int viewIdk = 2131362362;
	public static final int viewIdk0 = 2131363479;
	public static final int viewIdk1 = 2131364981;

	public static final int viewIdl = 2131362364;
	public static final int viewIdl0 = 2131363480;
	public static final int viewIdl1 = 2131365110;

	public static final int viewIdm = 2131362365;
	public static final int viewIdm0 = 2131363481;
	public static final int viewIdm1 = 2131365123;

	public static final int viewIdn = 2131362367;
	public static final int viewIdn0 = 2131363482;
	public static final int viewIdn1 = 2131365197;

	public static final int viewIdo = 2131362368;
	public static final int viewIdo0 = 2131363483;
	public static final int viewIdo1 = 2131365223;

	public static final int viewIdp = 2131362472;
	public static final int viewIdp0 = 2131363484;
	public static final int viewIdp1 = 2131365366;

	public static final int viewIdq = 2131362687;
	public static final int viewIdq0 = 2131363485;
	public static final int viewIdq1 = 2131365367;

	public static final int viewIdr = 2131362708;
	/**
	 * In the lowercase 0 series, a0 through q0 are consecutive (2131363469 to 2131363485), and
	 * then r0 jumps to 2131363688.
	 */
	public static final int viewIdr0 = 2131363688;
	public static final int viewIdr1 = 2131365431;

	public static final int viewIds = 2131362709;
	public static final int viewIds0 = 2131363689;
	public static final int viewIds1 = 2131365611;

	public static final int viewIdt = 2131362710;
	public static final int viewIdt0 = 2131363690;
	public static final int viewIdt1 = 2131365615;

	public static final int viewIdu = 2131362711;
	public static final int viewIdu0 = 2131363691;
	public static final int viewIdu1 = 2131365616;

	public static final int viewIdv = 2131362715;
	public static final int viewIdv0 = 2131363692;
	public static final int viewIdv1 = 2131365617;

	public static final int viewIdw = 2131362716;
	public static final int viewIdw0 = 2131363693;
	public static final int viewIdw1 = 2131365618;

	public static final int viewIdx = 2131362905;
	public static final int viewIdx0 = 2131363694;
	public static final int viewIdx1 = 2131365620;

	public static final int viewIdy = 2131362906;
	public static final int viewIdy0 = 2131363695;
	public static final int viewIdy1 = 2131365622;

	public static final int viewIdz = 2131362907;
	public static final int viewIdz0 = 2131363696;
	/**
	 * viewIdz1 = 2131365626 stays below viewIdA1 = 2131365631, so the ascending order holds across
	 * the last change from lowercase to uppercase.
	 */
	public static final int viewIdz1 = 2131365626;

	/**
	 * The record search dialog's search field.
	 */
	public static final int search_text = com.brivitra.rover.R.id.search_text;

	/**
	 * The care plan editable text view's text and its edit icon.
	 */
	public static final int editable_text = com.brivitra.rover.R.id.editable_text;
	public static final int edit_icon = com.brivitra.rover.R.id.edit_icon;

}
