/*
 * Blood group and special message constants in two families, ISBT and Codabar, each holding its
 * code strings. Static helpers list each family as a fresh array, test ISBT membership and map
 * ISBT ABO/Rh types to their Codabar counterparts. They also build an internal code string through
 * the matching BloodTypeData entry, which getBloodTypeData finds by scanning BloodTypeData.
 */
package app.donation.model;

import java.util.ArrayList;
import java.util.Arrays;

public enum BloodType {
    /**
     * The ABO and ABO/Rh constants carry eight strings each, and getList returns them in this
     * declared order.
     */
    IsbtORhNeg("95", "91", "92", "93", "94", "96", "97", "98"),
    IsbtORhPos("51", "47", "48", "49", "50", "52", "53", "54"),

    IsbtARhNeg("06", "02", "03", "04", "05", "07", "08", "09"),
    IsbtARhPos("62", "58", "59", "60", "61", "63", "64", "65"),

    IsbtBRhNeg("17", "13", "14", "15", "16", "18", "19", "20"),
    IsbtBRhPos("73", "69", "70", "71", "72", "74", "75", "76"),

    IsbtABRhNeg("28", "24", "25", "26", "27", "29", "30", "31"),
    IsbtABRhPos("84", "80", "81", "82", "83", "85", "86", "87"),

    IsbtO("55", "P2", "P3", "P4", "P5", "P7", "P8", "P9"),
    IsbtA("66", "A2", "A3", "A4", "A5", "A7", "A8", "A9"),
    IsbtB("77", "B2", "B3", "B4", "B5", "B7", "B8", "B9"),
    IsbtAB("88", "C2", "C3", "C4", "C5", "C7", "C8", "C9"),

    IsbtParaBombayRhNeg("D6", "D2", "D3", "D4", "D5", "D7", "D8", "D9"),
    IsbtParaBombayRhPos("E6", "E2", "E3", "E4", "E5", "E7", "E8", "E9"),

    IsbtBombayRhNeg("G6", "G2", "G3", "G4", "G5", "G7", "G8", "G9"),
    IsbtBombayRhPos("H6", "H2", "H3", "H4", "H5", "H7", "H8", "H9"),

    IsbtOParaBombayRhNeg("I6", "I2", "I3", "I4", "I5", "I7", "I8", "I9"),
    IsbtOParaBombayRhPos("J6", "J2", "J3", "J4", "J5", "J7", "J8", "J9"),

    IsbtAParaBombayRhNeg("K6", "K2", "K3", "K4", "K5", "K7", "K8", "K9"),
    IsbtAParaBombayRhPos("N6", "N2", "N3", "N4", "N5", "N7", "N8", "N9"),

    IsbtBParaBombayRhNeg("L6", "L2", "L3", "L4", "L5", "L7", "L8", "L9"),
    IsbtBParaBombayRhPos("O6", "O2", "O3", "O4", "O5", "O7", "O8", "O9"),

    IsbtABParaBombayRhNeg("M6", "M2", "M3", "M4", "M5", "M7", "M8", "M9"),
    IsbtABParaBombayRhPos("Q6", "Q2", "Q3", "Q4", "Q5", "Q7", "Q8", "Q9"),

    /**
     * The special message constants carry a single string each.
     */
    IsbtSpecialMessageAPooledRh("A0"),
    IsbtSpecialMessageBPooledRh("B0"),
    IsbtSpecialMessageABPooledRh("C0"),
    IsbtSpecialMessageOPooledRh("D0"),
    IsbtSpecialMessagePooledABORhPos("E0"),
    IsbtSpecialMessagePooledABORhNeg("F0"),
    IsbtSpecialMessagePooledABOPooledRh("G0"),
    IsbtSpecialMessagePooledABORHNotSpec("H0"),
    IsbtSpecialMessageA1("I0"),
    IsbtSpecialMessageA2("J0"),
    IsbtSpecialMessageA1B("K0"),
    IsbtSpecialMessageA2B("L0"),
    IsbtSpecialMessageAutologousCollection("Ma"),
    IsbtSpecialMessageBiohazard("Mb"),
    IsbtSpecialMessageDiscard("Md"),
    IsbtSpecialMessageFractionationUseOnly("Mf"),
    IsbtSpecialMessageQuarantineHold("Mq"),
    IsbtSpecialMessageResearchUseOnly("Mr"),
    IsbtSpecialMessageNotForTransfusion("Mx"),
    IsbtSpecialMessageNoInformationAvailable("00"),

    /**
     * Codabar constants reuse strings that also appear on ISBT constants; for example, both
     * IsbtORhNeg and CodabarORhNeg hold "95". A string alone therefore cannot pick the constant,
     * and the family has to be known.
     */
    CodabarORhPos("51"),
    CodabarARhPos("62"),
    CodabarBRhPos("73"),
    CodabarABRhPos("84"),
    CodabarORhNeg("95"),
    CodabarARhNeg("06"),
    CodabarBRhNeg("17"),
    CodabarABRhNeg("28"),

    CodabarO("55"),
    CodabarA("66"),
    CodabarB("77"),
    CodabarAB("88"),

    CodabarHold("39"),
    CodabarAutologous("40"),
    /**
     * These three Codabar constants carry a second string after the first.
     */
    CodabarNotForTx("47", "4-"),
    CodabarBiohazard("58", "5$"),
    CodabarEmergencyUse("71", "7+"),
    CodabarIrradiated("44"),
    CodabarFromTherPhleb("21"),

    /**
     * Unknown is built with no arguments, so its list is empty.
     */
    Unknown;

    /**
     * Filled once by the constructor and never changed afterwards; getList hands out copies, so
     * callers cannot alter it.
     */
    private final ArrayList<String> _list;

    BloodType(String... items) {
        _list = new ArrayList<String>();
        _list.addAll(Arrays.asList(items));
    }

    /**
     * Returns "" for null. Otherwise it takes the first internal code of the matching
     * BloodTypeData. It appends "00" for types listed by getIsbtBloodTypes and "0" for all others,
     * Unknown included. For example, a first code "X" gives "X00" for an ISBT type and "X0"
     * otherwise. get(0) needs that code list to be non-empty.
     */
    public static String convertToInternalBloodType(BloodType bloodType) {
        String retCode = "";
        if (bloodType != null) {
            BloodTypeData data = bloodType.getBloodTypeData();
            if (isISBTBloodType(bloodType)) {
                retCode = String.format("%s00", data.getInternalCodes().get(0));
            } else {
                retCode = String.format("%s0", data.getInternalCodes().get(0));
            }
        }
        return retCode;
    }

    /**
     * Builds a new array on each call, so a caller may change it without affecting others. The
     * order groups each ABO letter with its Rh forms, followed by the message types.
     */
    public static BloodType[] getCodabarBloodTypes() {
        return new BloodType[]{
                CodabarO,
                CodabarORhPos,
                CodabarORhNeg,
                CodabarA,
                CodabarARhPos,
                CodabarARhNeg,
                CodabarB,
                CodabarBRhPos,
                CodabarBRhNeg,
                CodabarAB,
                CodabarABRhPos,
                CodabarABRhNeg,
                CodabarAutologous,
                CodabarBiohazard,
                CodabarEmergencyUse,
                CodabarFromTherPhleb,
                CodabarHold,
                CodabarIrradiated,
                CodabarNotForTx
        };
    }

    /**
     * Only the twelve ISBT ABO and ABO/Rh types have a counterpart. Every other constant, and
     * null, returns null, so callers must check the result.
     */
    public static BloodType getEquivalentCodabarBloodType(BloodType bloodType) {
        BloodType bloodType2 = null;

        if (bloodType != null) {
            switch (bloodType) {
                case IsbtO:
                    bloodType2 = CodabarO;
                    break;

                case IsbtB:
                    bloodType2 = CodabarB;
                    break;

                case IsbtA:
                    bloodType2 = CodabarA;
                    break;

                case IsbtAB:
                    bloodType2 = CodabarAB;
                    break;

                case IsbtORhNeg:
                    bloodType2 = CodabarORhNeg;
                    break;

                case IsbtBRhNeg:
                    bloodType2 = CodabarBRhNeg;
                    break;

                case IsbtARhNeg:
                    bloodType2 = CodabarARhNeg;
                    break;

                case IsbtABRhNeg:
                    bloodType2 = CodabarABRhNeg;
                    break;

                case IsbtORhPos:
                    bloodType2 = CodabarORhPos;
                    break;

                case IsbtBRhPos:
                    bloodType2 = CodabarBRhPos;
                    break;

                case IsbtARhPos:
                    bloodType2 = CodabarARhPos;
                    break;

                case IsbtABRhPos:
                    bloodType2 = CodabarABRhPos;
            }
        }

        return bloodType2;
    }

    /**
     * The membership of this array is what isISBTBloodType tests. An ISBT constant left out of
     * this list makes isISBTBloodType false for it and switches convertToInternalBloodType to the
     * single "0" suffix.
     */
    public static BloodType[] getIsbtBloodTypes() {
        return new BloodType[]{
                IsbtO,
                IsbtORhPos,
                IsbtORhNeg,
                IsbtA,
                IsbtARhPos,
                IsbtARhNeg,
                IsbtB,
                IsbtBRhPos,
                IsbtBRhNeg,
                IsbtAB,
                IsbtABRhPos,
                IsbtABRhNeg,
                IsbtSpecialMessageAPooledRh,
                IsbtSpecialMessageBPooledRh,
                IsbtSpecialMessageABPooledRh,
                IsbtSpecialMessageOPooledRh,
                IsbtSpecialMessagePooledABORhPos,
                IsbtSpecialMessagePooledABORhNeg,
                IsbtSpecialMessagePooledABOPooledRh,
                IsbtSpecialMessagePooledABORHNotSpec,
                IsbtSpecialMessageA1,
                IsbtSpecialMessageA2,
                IsbtSpecialMessageA1B,
                IsbtSpecialMessageA2B,
                IsbtOParaBombayRhPos,
                IsbtOParaBombayRhNeg,
                IsbtAParaBombayRhPos,
                IsbtAParaBombayRhNeg,
                IsbtBParaBombayRhPos,
                IsbtBParaBombayRhNeg,
                IsbtABParaBombayRhPos,
                IsbtABParaBombayRhNeg,
                IsbtBombayRhPos,
                IsbtBombayRhNeg,
                IsbtParaBombayRhPos,
                IsbtParaBombayRhNeg,
                IsbtSpecialMessageAutologousCollection,
                IsbtSpecialMessageBiohazard,
                IsbtSpecialMessageDiscard,
                IsbtSpecialMessageFractionationUseOnly,
                IsbtSpecialMessageQuarantineHold,
                IsbtSpecialMessageResearchUseOnly,
                IsbtSpecialMessageNotForTransfusion,
                IsbtSpecialMessageNoInformationAvailable
        };
    }

    /**
     * Linear search over a freshly built array. Null returns false, since the array holds no null.
     */
    public static boolean isISBTBloodType(BloodType bloodType) {
        return Arrays.asList(getIsbtBloodTypes()).contains(bloodType);
    }

    /**
     * Returns the first BloodTypeData whose getBloodType() is this constant, or
     * BloodTypeData.Unknown when none matches. Each call rescans all BloodTypeData values.
     */
    public BloodTypeData getBloodTypeData() {
        for (BloodTypeData type : Arrays.asList(BloodTypeData.values())) {
            if (type.getBloodType() == this) {
                return type;
            }
        }
        return BloodTypeData.Unknown;
    }

    /**
     * Returns a new copy on each call, so changing the returned list leaves the constant's strings
     * untouched.
     */
    public ArrayList<String> getList() {
        return new ArrayList<String>(_list);
    }
}
