/*
 * Decodes scanned or typed label text into ParsedValue results, covering the Isbt data structures
 * (DIN, product code, blood group, dates and compound messages) and their Codabar counterparts
 * (unit number, product code, registration, blood group and dates). parse runs the Isbt dispatcher
 * first and falls back to parseAny, which tries the Codabar decoders in a fixed order; parseByType
 * decodes text entered for a field that is already known. Most decoders are static and build a
 * fresh ParsedValue. The WBN and registration decoders are instance methods that store a charset
 * mode, a prefix and a registration prefix in fields, and formatWbn reads those fields, so how a
 * WBN is displayed depends on earlier parses on the same instance.
 */
package app.res.scan;

import android.text.TextUtils;

import app.barcode.scan.ScanUtils;
import app.donation.model.BarcodeType;
import app.donation.model.BarcodeType2;
import app.donation.model.BloodType;
import app.donation.model.BloodTypeData;
import app.donation.model.CharsetType;
import app.donation.model.CodeLookup;
import app.donation.model.FieldType;
import app.donation.model.ParsedValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static methods keep no state. The instance methods read and write the five fields below, so the
 * same WBN can be formatted differently after a registration or an alpha WBN has been parsed on
 * this object.
 */
public class BarcodeParser {

    /**
     * After an alpha WBN is parsed from typed text, this holds the leading digits plus "Z"; a
     * framed WBN empties it. formatWbn drops its last character to get the digits it shows before
     * the letter pair.
     */
    private String prefix;
    /**
     * Charset from the last WBN parse: typed text sets Numeric or Alpha, and a framed WBN resets
     * it to Unknown. setMode overrides it, and whenever it is not Unknown it takes precedence over
     * defaultMode.
     */
    private CharsetType mode = CharsetType.Unknown;
    /**
     * Fallback charset that resolveMode uses while mode is Unknown. A framed registration sets it
     * to Numeric or Alpha from its first digit, and a typed registration resets it to Unknown.
     */
    private CharsetType defaultMode = CharsetType.Unknown;
    /**
     * Must be set through setOptions before a framed registration whose first digit is not 0 is
     * parsed, because that path calls lookupDescription on it.
     */
    private CodeLookup options;
    /**
     * Text looked up for the last alpha registration. An alpha WBN shows it before the letter pair
     * when prefix is empty; it may be null, which formatWbn turns into "".
     */
    private String registrationPrefix;

    /**
     * Code points of the boundary characters, used to convert between check characters and indexes
     * 0 to 36.
     */
    private static final int charZero = "0".charAt(0);
    private static final int charNine = "9".charAt(0);
    private static final int charA = "A".charAt(0);
    private static final int charZ = "Z".charAt(0);
    private static final int charStar = "*".charAt(0);

    // Compute the modulus 37 check character of a DIN
    private static String computeCheckChar(String din13) {
        int ch;
        int total;
        int i;
        int mod;

        // Each character's index is weighted by a power of two counted from the right: the last
        // character by 2, the one before by 4, and the first of thirteen by 8192. The largest
        // total is 36 × 16382 = 589752, which fits in an int.
        total = 0;
        for (i = 1; i <= din13.length(); i++) {
            // Weighted sum of the character values
            ch = charToIndex(din13.charAt(din13.length() - i));
            total += Math.pow(2.0, i) * ch;
        }
        // Modulus 37 arithmetic
        mod = (38 - total % 37) % 37;
        // The index (38 - total mod 37) mod 37 always lies between 0 and 36. A remainder of 1
        // gives 0, shown as '0'; a remainder of 0 gives 1, shown as '1'; a remainder of 2 gives
        // 36, shown as '*'.
        return String.format("%c", indexToChar(mod));
    }

    /**
     * Maps 0-9 to '0'-'9', 10-35 to 'A'-'Z' and 36 to '*', and returns -1 for anything else; for
     * example, 12 gives 'A' + 2 = 'C'.
     */
    private static int indexToChar(int index) {
        if (index < 0 || index > 36)
            return -1;
        else if (index <= 9)
            return charZero + index;
        else if (index <= 35)
            return charA + index - 10;
        else {
            return charStar;
        }
    }

    /**
     * Inverse of indexToChar: 'C' gives 2 + 10 = 12. Lowercase letters and any other character
     * give -1, which is why parseDin uppercases typed text before it computes a check character.
     */
    private static int charToIndex(int ch) {
        if (ch >= charZero && ch <= charNine) {
            return ch - charZero;
        } else if (ch >= charA && ch <= charZ) {
            return ch - charA + 10;
        } else if (ch == charStar) {
            return 36;
        } else {
            return -1;
        }
    }

    /**
     * Codabar decoding runs only when the Isbt result has type Unknown. isCompound is passed down
     * unchanged to the compound and DIN decoders.
     */
    public ParsedValue parse(String code, boolean isCompound) {
        ParsedValue result = parseIsbt(code, isCompound);
        if (result.getType() != BarcodeType.Unknown) {
            return result;
        }
        return parseAny(code);
    }

    /**
     * The first decoder whose result is valid wins, in this order: product code, WBN,
     * registration, blood group, expiration date, collection date. If none is valid, the invalid
     * collection-date result is returned.
     */
    private ParsedValue parseAny(String code) {
        ParsedValue d;
        ParsedValue w;

        // When the text is framed as a WBN, this call already clears prefix and mode.
        w = parseWbn(code, true);
        if (w.isValid() && parseProductCode(code, true).isValid()) {
            // A code that decodes both as a WBN and as a product code is reported as ambiguous
            w.setType(BarcodeType.CodabarAmbiguousUnitProduct);
            w.setValue(code);
            return w;
        } else {
            d = parseProductCode(code, true);
            if (d.isValid()) {
                return d;
            } else {
                w = parseWbn(code, true);
                if (w.isValid()) {
                    return w;
                } else {
                    d = parseRegistration(code, true);
                    if (d.isValid()) {
                        return d;
                    } else {
                        d = parseBloodGroup(code, true);
                        if (d.isValid()) {
                            return d;
                        } else {
                            d = parseExpirationDate(code, true);
                            if (d.isValid()) {
                                return d;
                            } else {
                                return parseCollectionDate(code, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With noModulus, the input must be 'a', then seven digits starting with 0 and ending with 3,
     * then 'b', with the letters matched case-insensitively; the value is the five digits between
     * the fixed ones, so "a0123453b" gives "12345". Without noModulus, exactly five digits are
     * taken as they are. Input that does not match returns a fresh ParsedValue with nothing set.
     */
    public static ParsedValue parseProductCode(String code, boolean noModulus) {
        ParsedValue decoded = new ParsedValue();
        if (noModulus) {
            if (matchesPattern(code, "a", "b", "0", "3", 7)) {
                decoded.setType(BarcodeType.CodabarProductCode);
                decoded.setValid(true);
                if (code.length() == 9) {
                    decoded.setValue(code.substring(2, 7));
                } else {
                    decoded.setValue(code.substring(1, 6));
                }
                decoded.setDisplayValue(decoded.getValue());
            }
        } else if (isLengthOnly(code, 5)) {
            decoded.setType(BarcodeType.CodabarProductCode);
            decoded.setValid(true);
            decoded.setValue(code);
            decoded.setDisplayValue(decoded.getValue());
        }
        return decoded;
    }

    /**
     * forceDecoded expects eleven characters: 'a', nine digits starting with 0 or 1 and ending
     * with 1, then 'b'. The value keeps the nine digits and the display shows the seven after the
     * first, so "a012345671b" gives value "012345671" and display "1234567". Without framing,
     * seven digits d give value "*" + d + "1". Both paths change defaultMode, which affects how
     * later WBNs are formatted.
     */
    public ParsedValue parseRegistration(String code, boolean forceDecoded) {
        ParsedValue decoded = new ParsedValue();
        if (forceDecoded) {
            if (matchesPattern(code, "a", "b", "0", "1", 9) || matchesPattern(code, "a", "b", "1", "1", 9)) {
                decoded.setType(BarcodeType.CodabarRegistrationNumber);
                decoded.setValid(true);
                if (code.length() == 11) {
                    decoded.setValue(code.substring(1, 10));
                } else {
                    decoded.setValue(code);
                }
                // A first digit of 0 selects the numeric charset. Any other first digit selects
                // alpha, and digits 1 to 7 are resolved through options into registrationPrefix.
                if (isZero(decoded.getValue().substring(0, 1))) {
                    defaultMode = CharsetType.Numeric;
                } else {
                    defaultMode = CharsetType.Alpha;
                    registrationPrefix = options.lookupDescription(decoded.getValue().substring(1, 8));
                }
                decoded.setDisplayValue(decoded.getValue().substring(1, 8));
            }
        } else {
            // The default charset is cleared before the length test, so even a typed registration
            // that fails to match changes later WBN formatting.
            defaultMode = CharsetType.Unknown;
            if (isLengthOnly(code, 7)) {
                decoded.setType(BarcodeType.CodabarRegistrationNumber);
                decoded.setValid(true);
                decoded.setValue(String.format("*%s1", code));
                decoded.setDisplayValue(code);
            }
        }
        return decoded;
    }

    private static boolean isZero(String value) {
        return "0".equals(value);
    }

    /**
     * Input is accepted in three ways: framed 'd' + three digits ending in 0 + 'b' when noModulus;
     * three bare digits ending in 0 otherwise; or one of the fixed literals in isBloodGroupCode.
     * Five-character input loses its frame. The first two kept characters must be an internal
     * Codabar blood type code, or the result becomes Unknown and invalid; for example, "d620b"
     * keeps "620" and looks up "62".
     */
    public static ParsedValue parseBloodGroup(String value, boolean noModulus) {
        ParsedValue p = new ParsedValue();
        boolean codabarMatch = noModulus && matchesPattern(value, "d", "b", "", "0", 3);
        boolean isbtMatch = !noModulus && matchesPattern(value, "", "", "", "0", 3);
        boolean isbtOld = isBloodGroupCode(value, noModulus);
        if (codabarMatch || isbtMatch || isbtOld) {
            p.setType(BarcodeType.CodabarBloodGroup);
            p.setValid(true);
            if (value.length() == 5) {
                p.setValue(value.substring(1, 4));
            } else {
                p.setValue(value.substring(0, 3));
            }
            p.setBloodType(findCodabarBloodType(p.getValue().substring(0, 2)));
            if (p.getBloodType() == BloodType.Unknown) {
                p.setType(BarcodeType.Unknown);
                p.setValid(false);
            }
        }
        return p;
    }

    /**
     * Linear search over every Codabar blood type and its internal codes. The first exact match
     * wins, and no match gives Unknown.
     */
    private static BloodType findCodabarBloodType(String code) {
        for (BloodTypeData b : BloodTypeData.getCodabarBloodTypeDatas()) {
            for (String c : b.getInternalCodes()) {
                if (c.equals(code)) {
                    return b.getBloodType();
                }
            }
        }
        return BloodType.Unknown;
    }

    /**
     * The value is the seven-digit WBN. The last five digits are always kept, and the first two
     * are rendered according to resolveMode. Alpha: "2312345" with prefix "12Z" gives "12FG
     * 12345". Numeric: "23 12345", or just "12345" when the pair is "00". Unknown: "** 12345".
     */
    private String formatWbn(String value) {
        String format;

        if (TextUtils.isEmpty(value)) {
            return "";
        } else if (resolveMode() == CharsetType.Alpha) {
            // Dropping the last character removes the "Z" that parseWbn appended. An empty prefix
            // falls back to the registration's looked-up text.
            String p = !TextUtils.isEmpty(prefix) ? prefix.substring(0, prefix.length() - 1) : registrationPrefix;
            if (p == null) {
                p = "";
            }
            format = String.format("%s%s %s", p, toAlphaPair(value.substring(0, 2)), value.substring(value.length() - 5));
        } else if (resolveMode() == CharsetType.Numeric) {
            String p = value.substring(0, 2);
            if (!p.equals("00")) {
                p = String.format("%s ", p);
            } else {
                p = "";
            }
            format = String.format("%s%s", p, value.substring(value.length() - 5));
        } else {
            format = String.format("** %s", value.substring(value.length() - 5));
        }
        return format;
    }

    // Replaces the first character with the digit of the current mode ("1" alpha, "0" otherwise)
    public String applyModeFlag(String value) {
        // Null or empty input gives "". For example, "0123" in alpha mode gives "1123".
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return (resolveMode() == CharsetType.Alpha ? "1" : "0") + value.substring(1);
    }

    /**
     * An explicit or scan-derived mode wins; defaultMode is used only while mode is Unknown.
     */
    private CharsetType resolveMode() {
        return mode != CharsetType.Unknown ? mode : defaultMode;
    }

    /**
     * Turns digits 00-99 into two characters: value / 20 indexes " FGKL" and value % 20 indexes
     * the twenty-letter table. "23" gives 'F' and 'G', so "FG"; "05" gives " J" with a leading
     * space. Input that is not exactly two digits gives "".
     */
    private static String toAlphaPair(String numericPair) {
        if (numericPair.length() == 2 && ScanUtils.isDigitsOnly(numericPair)) {
            int value;

            value = Integer.parseInt(numericPair);
            return String.format("%s%s",
                    " FGKL".charAt(value / 20), "CEFGHJKLMNPQRSTVWXYZ".charAt(value % 20));
        } else {
            return "";
        }
    }

    /**
     * Builds a valid result directly from a chosen blood type without parsing any text. The type
     * follows BloodType.isISBTBloodType, and the value is the type's internal code.
     */
    private static ParsedValue decodedBloodGroup(BloodType bloodType) {
        ParsedValue decoded = new ParsedValue();
        decoded.setValid(true);
        if (BloodType.isISBTBloodType(bloodType)) {
            decoded.setType(BarcodeType.IsbtBloodGroup);
        } else {
            decoded.setType(BarcodeType.CodabarBloodGroup);
        }
        decoded.setValue(BloodType.convertToInternalBloodType(bloodType));
        decoded.setBloodType(bloodType);
        return decoded;
    }

    /**
     * The framed path (noModulus) takes 'd' + seven digits + 'd' and keeps the digits. It clears
     * prefix and mode so the display falls back to defaultMode, and it flags needsDefaultMode when
     * no charset is known at all. The typed path is handled below.
     */
    public ParsedValue parseWbn(String inputCode, boolean noModulus) {
        String check;
        ParsedValue decoded = new ParsedValue();
        String code = "";

        if (noModulus) {
            if (matchesPattern(inputCode, "d", "d", "", "", 7)) {
                decoded.setType(BarcodeType.CodabarWBN);
                decoded.setValid(true);
                if (inputCode.length() == 9) {
                    decoded.setValue(inputCode.substring(1, 8));
                } else {
                    decoded.setValue(inputCode);
                }
                // Clearing state here is what lets a framed WBN be displayed using the charset of
                // the last registration.
                prefix = "";
                mode = CharsetType.Unknown;
                decoded.setDisplayValue(decoded.getValue());
                decoded.setNeedsDefaultMode(needsDefaultMode(decoded.getValue()));
                decoded.setDisplayValue(formatWbn(decoded.getValue()));
            }
            return decoded;
        }
        // Typed text has spaces removed and is uppercased, and it must be 5 to 9 characters long
        // to match anything.
        String code2 = inputCode.trim().replace(" ", "").toUpperCase();
        decoded.setNeedsDefaultMode(false);
        boolean isNumeric;
        boolean isAlpha;

        if (code2.length() <= 9 && code2.length() >= 5) {
            isNumeric = isLengthOnly(code2, 7);
            isAlpha = isLengthOnly(code2, 5);
            if (isNumeric || isAlpha) {
                // All-digit forms: seven digits are kept as they are, and five digits are padded
                // to "00" + digits. Both set mode to Numeric, which later calls will see.
                if (isNumeric) {
                    decoded.setValue(code2);
                } else {
                    decoded.setValue(String.format("00%s", code2));
                }
                decoded.setType(BarcodeType.CodabarWBN);
                decoded.setValid(true);
                mode = CharsetType.Numeric;
                decoded.setDisplayValue(formatWbn(decoded.getValue()));
            } else {
                // A five-character input that is not all digits has no room for letters plus five
                // digits.
                if (code2.length() == 5 ) {
                    return decoded;
                }
                // The last five characters must be digits. They are kept in check and appended
                // again after the leading letters are converted.
                check = code2.substring(code2.length() - 5, code2.length());
                if (!ScanUtils.isDigitsOnly(check)) {
                    return decoded;
                }
                // Up to seven characters means one or two letters followed by five digits. Eight
                // or nine characters means two leading digits come first; for example, "12FG12345"
                // gives code "12", letters "FG" and check "12345".
                if (code2.length() <= 7) {
                    code2 = code2.substring(0, code2.length() - 5);
                } else {
                    code = code2.substring(0, 2);
                    code2 = code2.substring(2, code2.length() - 5);
                }
                if (!TextUtils.isEmpty(code) && !ScanUtils.isDigitsOnly(code)) {
                    return decoded;
                }
                // The letters become two digits: "FG" gives 23, so the value becomes "2312345".
                // Letters that are not in the tables give "", and the input is rejected.
                code2 = fromAlphaPair(code2);
                if (TextUtils.isEmpty(code2)) {
                    return decoded;
                }
                decoded.setType(BarcodeType.CodabarWBN);
                decoded.setValid(true);
                decoded.setValue(code2 + check);
                // prefix stores the leading digits plus "Z" (here "12Z"), which formatWbn turns
                // back into "12FG 12345". Mode Alpha stays set for later calls.
                prefix = code + "Z";
                mode = CharsetType.Alpha;
                decoded.setDisplayValue(formatWbn(decoded.getValue()));
                decoded.setNeedsDefaultMode(false);
            }
        }
        return decoded;
    }

    /**
     * Inverse of toAlphaPair: the first letter's position in " FGKL" times 20, plus the second
     * letter's position in the twenty-letter table. A single letter is padded with a space, which
     * is position 0. "FG" gives 1×20+3 = 23, and "J" gives 5, written as "05". Longer input or
     * letters outside the tables give "".
     */
    private static String fromAlphaPair(String aplphaPair) {
        char c1;
        int p1;
        char c2;
        int p2;
        int value;

        if (aplphaPair.length() == 1) {
            aplphaPair = " " + aplphaPair;
        }
        if (aplphaPair.length() > 2) {
            return "";
        } else {
            c1 = aplphaPair.charAt(0);
            c2 = aplphaPair.charAt(aplphaPair.length() - 1);
            p1 = " FGKL".indexOf(c1);
            if (p1 == -1) {
                return "";
            }
            p2 = "CEFGHJKLMNPQRSTVWXYZ".indexOf(c2);
            if (p2 == -1) {
                return "";
            }
            value = p1 * 20 + p2;
            if (value > 100) {
                return "";
            }
            // Adding each digit to '0' writes values 0 to 99 as exactly two ASCII digits.
            return String.format("%c%c", (value / 10) + '0', (value % 10) + '0');
        }
    }

    /**
     * True only when neither mode nor defaultMode is known and there is a value, which is exactly
     * the case where formatWbn prints "**" for the pair.
     */
    private boolean needsDefaultMode(String code) {
        return resolveMode() == CharsetType.Unknown && !TextUtils.isEmpty(code);
    }

    // Overrides the mode derived from scanned codes
    public void setMode(CharsetType mode) {
        // The next parseWbn call replaces this value again: a framed WBN resets it to Unknown, and
        // typed text sets Numeric or Alpha.
        this.mode = mode;
    }

    public CharsetType getMode() {
        return mode;
    }

    // Mode used while no mode has been set
    public void setDefaultMode(CharsetType mode) {
        // Any later registration parse overwrites this value.
        this.defaultMode = mode;
    }

    public CharsetType getDefaultMode() {
        return defaultMode;
    }

    // Lookup used to resolve the prefix of registration numbers
    /**
     * Takes the registration numbers' prefixes (seven-digit registration number to prefix) as the
     * options.
     */
    public void setOptions(Map<String, String> registrationPrefixes) {
        CodeLookup lookup = new CodeLookup();
        lookup.setLongCodes(registrationPrefixes);
        setOptions(lookup);
    }

    public void setOptions(CodeLookup options) {
        this.options = options;
    }


    /**
     * Maps each template number to the exact ordered child types a compound message must contain.
     * Numbers 1-4 and 8-40 are keys, which are exactly the nonzero numbers parseIsbtCompound lets
     * through. A new map is built on every call.
     */
    private static HashMap<Integer, BarcodeType[]> templates() {
        HashMap<Integer, BarcodeType[]> data;

        data = new HashMap<>();
        data.put(1, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtProductCode});
        data.put(2, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup});
        data.put(3, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime});
        data.put(4, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime});
        data.put(8, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtProductCode, BarcodeType.IsbtCollectionDateTime});
        data.put(9, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS010});
        data.put(10, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS012});
        data.put(11, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS029});
        data.put(12, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS029});
        data.put(13, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS029, BarcodeType.IsbtDS030});
        data.put(14, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtDS027});
        data.put(15, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS014});
        data.put(16, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS015, BarcodeType.IsbtDS016});
        data.put(17, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS015, BarcodeType.IsbtDS016, BarcodeType.IsbtDS027, BarcodeType.IsbtDS029});
        data.put(18, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS015, BarcodeType.IsbtDS016, BarcodeType.IsbtDS027});
        data.put(19, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtCollectionDate});
        data.put(20, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS030});
        data.put(21, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtDS030});
        data.put(22, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtDS029});
        data.put(23, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS010, BarcodeType.IsbtDS029});
        data.put(24, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtProductCode, BarcodeType.IsbtCollectionDate});
        data.put(25, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtCollectionDateTime});
        data.put(26, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtCollectionDate, BarcodeType.IsbtDS012, BarcodeType.IsbtDS029});
        data.put(27, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtCollectionDateTime, BarcodeType.IsbtDS010});
        data.put(28, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtCollectionDate, BarcodeType.IsbtDS010, BarcodeType.IsbtDS029});
        data.put(29, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtCollectionDateTime, BarcodeType.IsbtDS017, BarcodeType.IsbtDS018, BarcodeType.IsbtDS027, BarcodeType.IsbtDS029, BarcodeType.IsbtDS030});
        data.put(30, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtCollectionDateTime, BarcodeType.IsbtDS014, BarcodeType.IsbtDS017, BarcodeType.IsbtDS018, BarcodeType.IsbtDS027, BarcodeType.IsbtDS029});
        data.put(31, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtCollectionDateTime, BarcodeType.IsbtDS010, BarcodeType.IsbtDS017, BarcodeType.IsbtDS018, BarcodeType.IsbtDS027, BarcodeType.IsbtDS029});
        data.put(32, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtDS012});
        data.put(33, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtProductCode, BarcodeType.IsbtCollectionDateTime, BarcodeType.IsbtDS024, BarcodeType.IsbtDS025});
        data.put(34, new BarcodeType[]{BarcodeType.IsbtDS034, BarcodeType.IsbtDS032, BarcodeType.IsbtDIN});
        data.put(35, new BarcodeType[]{BarcodeType.IsbtDS034, BarcodeType.IsbtDS032, BarcodeType.IsbtDIN, BarcodeType.IsbtExpirationDate});
        data.put(36, new BarcodeType[]{BarcodeType.IsbtDS034, BarcodeType.IsbtDS032, BarcodeType.IsbtDIN, BarcodeType.IsbtDS008});
        data.put(37, new BarcodeType[]{BarcodeType.IsbtDS034, BarcodeType.IsbtDS032, BarcodeType.IsbtDIN, BarcodeType.IsbtExpirationDate, BarcodeType.IsbtDS008});
        data.put(38, new BarcodeType[]{BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtDS012});
        data.put(39, new BarcodeType[]{BarcodeType.IsbtDIN, BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtExpirationDateTime, BarcodeType.IsbtDS010, BarcodeType.IsbtDS012, BarcodeType.IsbtDS014});
        data.put(40, new BarcodeType[]{BarcodeType.IsbtBloodGroup, BarcodeType.IsbtProductCode, BarcodeType.IsbtDS014});
        return data;
    }

    /**
     * A compound matches when it has as many children as the template and each child's type equals
     * the template entry at the same position, so order matters. Template 2, for example, needs a
     * DIN child followed by a blood-group child.
     */
    private static boolean matchesDecodeTemplate(ParsedValue p, int template) {
        HashMap<Integer, BarcodeType[]> data;
        BarcodeType[] info;

        data = templates();
        info = data.get(template);
        if (info.length == p.getChildren().size()) {
            for (int index = 0; index < p.getChildren().size(); index++) {
                if (!p.getChildren().get(index).getType().equals(info[index]) ) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts only three fixed literals, compared after uppercasing: framed with 'D' and 'B' when
     * noModulus, bare otherwise. Null or empty input gives false.
     */
    private static boolean isBloodGroupCode(String code, boolean noModulus) {
        String check;

        if (TextUtils.isEmpty(code)) {
            return false;
        }
        check = code.toUpperCase();

        if (noModulus && (check.equals("D4-0B") || check.equals("D5$0B") || check.equals("D7+0B"))) {
            return true;
        } else if (noModulus) {
            return false;
        } else if (check.equals("4-0") || check.equals("5$0") || check.equals("7+0")) {
            return true;
        }
        return false;
    }

    /**
     * With noModulus, the text is used as it is and must be exactly 15 characters; only the first
     * 13 are kept and no check character is compared. Otherwise spaces are removed, letters are
     * uppercased, and 13 or 14 characters are allowed, with the 14th taken as the check character.
     */
    public static ParsedValue parseDin(String value, boolean noModulus, boolean required) {
        ParsedValue d;
        String code;
        String check;

        d = new ParsedValue();
        if (TextUtils.isEmpty(value)) {
            return d;
        }
        code = value;
        check = "";
        if (!noModulus) {
            code = code.trim().replace(" ", "").toUpperCase();
        }
        if (noModulus) {
            if (code.length() != 15) {
                return d;
            }
        } else {
            if (code.length() == 14 || code.length() == 13) {
                if (code.length() == 14) {
                    check = code.substring(code.length() - 1);
                }
            } else {
                return d;
            }
        }
        code = code.substring(0, 13);
        if (!DIN_REGEX.matcher(code).matches()) {
            return d;
        }
        // The type is set before the check-character tests. A DIN that fails only on its check
        // character therefore still reports IsbtDIN, with valid false and a flag set, and
        // parseByType does not go on to try it as a WBN.
        d.setType(BarcodeType.IsbtDIN);
        if (!noModulus) {
            // When required and no check character is present, the result is flagged as missing. A
            // check character that is present must equal computeCheckChar of the 13 characters, or
            // a mismatch is flagged. If it is neither required nor present, the DIN passes.
            if (required || !TextUtils.isEmpty(check)) {
                if (TextUtils.isEmpty(check)) {
                    if (required) {
                        d.setMissingCheckChar(true);
                        return d;
                    }
                } else {
                    if (!computeCheckChar(code).equals(check)) {
                        d.setCheckCharMismatch(true);
                        return d;
                    }
                }
            }
        }
        d.setValid(true);
        d.setValue(code);
        // The display groups 5, 2 and 6 characters and appends the computed check character, so
        // one is shown even when none was scanned; "A999912345678" gives "A9999 12 345678 "
        // followed by its check character.
        d.setDisplayValue(String.format("%s %s %s %s",
                code.substring(0, 5), code.substring(5, 7), code.substring(7, 13), BarcodeParser.computeCheckChar(code)));
        return d;
    }

    /**
     * Works only when extended. It expects 'c' + five digits + 'd', and parseDateString reads the
     * digits as month, day and one year digit, so "c12315d" gives month 12, day 31 and year digit
     * 5. A month above 12 or a day above 31 leaves the result Unknown and invalid. No range check
     * against the ScanUtils bounds is made here.
     */
    private static ParsedValue parseCollectionDate(String code, boolean extended) {
        ParsedValue d;
        Date date;

        d = new ParsedValue();
        if (!extended) {
            return d;
        } else if (!matchesPattern(code, "c", "d", "", "", 5)) {
            return d;
        } else {
            d.setType(BarcodeType.CodabarCollectionDate);
            if (code.length() == 5) {
                d.setValue(code);
            } else if (code.length() == 7) {
                d.setValue(code.substring(1, 6));
            }
            date = parseDateString(d.getValue());
            if (date == null) {
                d.setType(BarcodeType.Unknown);
                d.setValid(false);
                return d;
            } else {
                d.setValid(true);
                d.setDate(date);
                return d;
            }
        }
    }

    /**
     * Framed input only: 'a' + five or six digits + 'c', so "a123125c" gives month 12, day 31 and
     * two-digit year 25. The date must also lie between ScanUtils.minDate and maxDate, or the
     * result is reset to Unknown.
     */
    private static ParsedValue parseExpirationDate(String code, boolean noModulus) {
        Date date;
        ParsedValue d;

        d = new ParsedValue();
        if (!noModulus) {
            return d;
        }
        if (!matchesPattern(code, "a", "c", "", "", 5) && !matchesPattern(code, "a", "c", "", "", 6)) {
            return d;
        }
        d.setType(BarcodeType.CodabarExpirationDate);
        if (code.length() == 5) {
            d.setValue(code);
        } else if (code.length() == 6) {
            d.setValue(code);
        } else if (code.length() == 7) {
            d.setValue(code.substring(1, 6));
        } else if (code.length() == 8) {
            d.setValue(code.substring(1, 7));
        }
        date = parseDateString(d.getValue());
        if (date == null) {
            d.setType(BarcodeType.Unknown);
            d.setValid(false);
            return d;
        } else {
            d.setValid(isWithinRange(date));
            if (d.isValid()) {
                d.setDate(date);
            } else {
                d.setType(BarcodeType.Unknown);
            }
        }
        return d;
    }

    /**
     * Reads MMDD followed by one or two year digits. The only checks are month ≤ 12 and day ≤ 31,
     * otherwise null. A year part of any other length leaves year at -1. The time is set to
     * 23:59:59.000 on that day.
     */
    private static Date parseDateString(String value) {
        String twoDigitMonth = value.substring(0, 2);
        String twoDigitDay = value.substring(2, 4);
        String restYear = value.substring(4);
        if (Integer.parseInt(twoDigitMonth) <= 12 && Integer.parseInt(twoDigitDay) <= 31) {
            Calendar c = GregorianCalendar.getInstance();
            int checkYear = Integer.parseInt(restYear);
            int year = -1;
            // A single year digit is placed in the current decade, moved back ten years when it is
            // more than 4 ahead of the current year's last digit, and forward when it is more than
            // 5 behind. With a current year ending in 3, digit 9 falls in the previous decade and
            // 7 stays; with a current year ending in 8, digit 1 moves to the next decade.
            if (restYear.length() == 1) {
                // getYear counts from 1900, so adding 1900 gives the calendar year, and because
                // 1900 ends in 0, getYear() % 10 is that year's last digit.
                year = (c.getTime().getYear() + 1900) / 10 * 10;
                int yearDigit = c.getTime().getYear() % 10;
                if (checkYear - yearDigit > 4) {
                    year -= 10;
                } else if (yearDigit - checkYear > 5) {
                    year += 10;
                }
                year += checkYear;
            } else if (restYear.length() == 2) {
                year = (c.getTime().getYear() + 1900) / 100 * 100;
                int twoDigitYear = (c.getTime().getYear() + 1900) % 100;
                if (checkYear - twoDigitYear > 49) {
                    year -= 100;
                } else if (twoDigitYear - checkYear > 50) {
                    year += 100;
                }
                year += checkYear;
            }
            c.set(GregorianCalendar.MILLISECOND, 0);
            c.set(GregorianCalendar.SECOND, 59);
            c.set(GregorianCalendar.HOUR_OF_DAY, 23);
            c.set(GregorianCalendar.MINUTE, 59);
            c.set(GregorianCalendar.DATE, Integer.parseInt(twoDigitDay));
            c.set(GregorianCalendar.MONTH, Integer.parseInt(twoDigitMonth) - 1);
            c.set(GregorianCalendar.YEAR, year);
            return c.getTime();
        } else {
            return null;
        }
    }

    /**
     * These five predicates use matches(), so the whole string must fit the pattern.
     * isProductCodeValid combines them.
     */
    public static boolean isNewUnitNumber(String value) {
        return NEW_UNIT_REGEX.matcher(value).matches();
    }

    public static boolean isEfNumber(String value) {
        return EF_NUMBER_REGEX.matcher(value).matches();
    }

    public static boolean isWbnNumber(String value) {
        return WBN_NUMBER_REGEX.matcher(value).matches();
    }

    public static boolean isSpecialNumber(String value) {
        return SPECIAL_NUMBER_REGEX.matcher(value).matches();
    }

    public static boolean isOldUnitNumber(String value) {
        return OLD_UNIT_REGEX.matcher(value).matches();
    }

    /**
     * Exactly length digits with no frame or fixed digits; isLengthOnly("12345", 5) is true.
     */
    private static boolean isLengthOnly(String value, int length) {
        return matchesPattern(value, "", "", "", "", length);
    }

    /**
     * The total length must equal length plus both frame lengths. Frame characters compare
     * case-insensitively, while startsWith and endsWith must match the inner text exactly, and the
     * inner text must pass ScanUtils.isDigitsOnly; an empty string turns a check off. For
     * ("a0123453b", "a", "b", "0", "3", 7), the length is 9 = 7+1+1 and the inner "0123453" fits,
     * so the result is true.
     */
    private static boolean matchesPattern(String value, String prefix, String suffix, String startsWith, String endsWith, int length) {
        if (value.length() == length + prefix.length() + suffix.length()) {
            String head = value.substring(0, prefix.length()).toUpperCase();
            String tail = value.substring(value.length() - suffix.length(), value.length()).toUpperCase();
            if (head.equals(prefix.toUpperCase()) && tail.equals(suffix.toUpperCase())) {
                String data = value.substring(prefix.length(), value.length() - suffix.length());
                if (startsWith.length() != 0 && !data.substring(0, startsWith.length()).equals(startsWith)) {
                    return false;
                } else if (endsWith.length() != 0 && !data.substring(data.length() - endsWith.length()).equals(endsWith)) {
                    return false;
                } else {
                    if (ScanUtils.isDigitsOnly(data)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * With the two-character prefix "&<", only the WBN-number and old-unit shapes pass. Any other
     * non-empty prefix allows only the EF, new-unit and special shapes, and a null or empty prefix
     * allows all five.
     */
    private static boolean isProductCodeValid(String value, String prefix) {
        if (!TextUtils.isEmpty(prefix)) {
            if ("&<".equals(prefix)) {
                return isWbnNumber(value) || isOldUnitNumber(value);
            } else {
                return isEfNumber(value) || isNewUnitNumber(value) || isSpecialNumber(value);
            }
        }
        return isWbnNumber(value) || isOldUnitNumber(value) || isEfNumber(value) || isNewUnitNumber(value) || isSpecialNumber(value);
    }

    /**
     * Both bounds are inclusive.
     */
    private static boolean isWithinRange(Date d) {
        return !d.before(ScanUtils.minDate()) && !d.after(ScanUtils.maxDate());
    }

    /**
     * The first two characters choose the type through BarcodeType.getIsbtBarcodeType, and the
     * rest is the content; a product code keeps those two characters as its prefix. A DIN receives
     * everything after the first character with noModulus true, so it must be 15 characters long.
     * Other recognised types are only length-checked and returned valid with no value.
     */
    private static ParsedValue parseIsbt(String value, boolean isCompound) {
        BarcodeType d;
        ParsedValue p;
        String code;

        if (value.length() < 2) {
            return new ParsedValue();
        } else {
            d = BarcodeType.getIsbtBarcodeType(value);
            code = value.substring(2);
            if (d.equals(BarcodeType.IsbtBloodGroup)) {
                return parseIsbtBloodGroup(code, true);
            } else if (d.equals(BarcodeType.IsbtProductCode)) {
                return parseProductCodeWithType(code, value.substring(0, 2));
            } else if (d.equals(BarcodeType.IsbtExpirationDate)) {
                return parseIsbtExpirationDate(code, true, false);
            } else if (d.equals(BarcodeType.IsbtExpirationDateTime)) {
                return parseIsbtExpirationDate(code, true, true);
            } else if (d.equals(BarcodeType.IsbtCollectionDate)) {
                return parseIsbtCollectionDate(code, false);
            } else if (d.equals(BarcodeType.IsbtCollectionDateTime)) {
                return parseIsbtCollectionDate(code, true);
            } else if (d == BarcodeType.IsbtCompoundMessage) {
                return parseIsbtCompound(code, isCompound);
            } else if (d.equals(BarcodeType.IsbtDIN)) {
                return parseDin(value.substring(1), true, isCompound);
            } else {
                if (d == BarcodeType.IsbtDS035 || d == BarcodeType.IsbtDS036 || d == BarcodeType.IsbtDS037) {
                    // For these three types the content begins one character later.
                    code = value.substring(3);
                }
                if (BarcodeType.isValidIsbtLength(code, d)) {
                    p = new ParsedValue();
                    p.setValid(true);
                    p.setType(d);
                    return p;
                } else {
                    return new ParsedValue();
                }
            }
        }
    }

    /**
     * When needsFB is true, the text is used as it is and prefix restricts the allowed shapes.
     * Typed codes, with needsFB false and no prefix, have their spaces removed and may match any
     * of the five shapes.
     */
    private static ParsedValue parseIsbtProductCodeInternal(String code, boolean needsFB, String prefix) {
        ParsedValue d = new ParsedValue();
        if (TextUtils.isEmpty(code)) {
            return d;
        } else {
            if (!needsFB) {
                code = code.trim().replace(" ", "");
            }
            if (isProductCodeValid(code, prefix)) {
                d.setType(BarcodeType.IsbtProductCode);
                d.setValid(true);
                d.setValue(code);
                d.setDisplayValue(code);
            }
            return d;
        }
    }

    public static ParsedValue parseIsbtProductCode(String code) {
        return parseIsbtProductCodeInternal(code, false, null);
    }

    public static ParsedValue parseProductCodeWithType(String code, String fb) {
        return parseIsbtProductCodeInternal(code, true, fb);
    }

    /**
     * With time, ten digits are read as a three-digit year, a three-digit day of year, the hour
     * and the minute; "0451231530" gives year 045, day 123, 15:30. Without time, six digits are
     * read. The day must be 1 to 366 and the date must lie within the ScanUtils bounds, or an
     * empty result is returned.
     */
    private static ParsedValue parseIsbtExpirationDate(String code, boolean isExpiration, boolean time) {
        ParsedValue d;
        int h;
        int m;
        int s;
        Date date;

        d = new ParsedValue();
        if (TextUtils.isEmpty(code)) {
            return d;
        }
        if (!isExpiration) {
            return d;
        }
        if (time) {
            if (code.length() != 10 || !ScanUtils.isDigitsOnly(code)) {
                return d;
            } else {
                h = Integer.parseInt(code.substring(6, 8));
                m = Integer.parseInt(code.substring(code.length() - 2));
                // Only hours up to 23 and minutes up to 59 are accepted; since the input is all
                // digits, neither can be negative.
                if (h > 23 || m > 59) {
                    return d;
                }
            }
            s = 0;
        } else {
            // A date without time expires at the last second of that day
            if (code.length() != 6 || !ScanUtils.isDigitsOnly(code)) {
                return d;
            }
            s = 59;
            h = 23;
            m = 59;
        }
        int checkYear = Integer.parseInt(code.substring(0, 3));
        int checkDay = Integer.parseInt(code.substring(3, 6));
        if (checkDay <= 366 && checkDay != 0) {
            int currentYear = GregorianCalendar.getInstance().get(Calendar.YEAR);
            // For example, when the current year modulo 1000 is 30, a year of 600 exceeds 530 and
            // lands in the previous millennium, while 045 stays in the current one.
            int millennium = currentYear / 1000;
            // Three-digit years more than 500 ahead of the current one belong to the previous millennium
            int year = (checkYear > currentYear % 1000 + 500 ? millennium - 1 : millennium) * 1000 + checkYear;
            Calendar cal = GregorianCalendar.getInstance();
            cal.set(Calendar.DAY_OF_YEAR, checkDay);
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.HOUR_OF_DAY, h);
            cal.set(Calendar.MINUTE, m);
            cal.set(Calendar.SECOND, s);
            cal.set(Calendar.MILLISECOND, 0);
            date = cal.getTime();
            ParsedValue result = new ParsedValue();
            result.setValid(isWithinRange(date));
            if (result.isValid()) {
                if (time) {
                    result.setType(BarcodeType.IsbtExpirationDateTime);
                } else {
                    result.setType(BarcodeType.IsbtExpirationDate);
                }
                result.setValue(code);
                result.setDate(date);
                return result;
            }
        }
        return d;
    }

    /**
     * Wraps a date that is already known as a valid expiration result, without any range check.
     * isIsbt chooses between the Isbt date types, and otherwise the Codabar type is used.
     */
    public static ParsedValue expirationResult(Date value, boolean isIsbt, boolean isTime) {
        ParsedValue d;

        d = new ParsedValue();
        d.setValid(true);
        if (isIsbt) {
            if (isTime) {
                d.setType(BarcodeType.IsbtExpirationDateTime);
            } else {
                d.setType(BarcodeType.IsbtExpirationDate);
            }
        } else {
            d.setType(BarcodeType.CodabarExpirationDate);
        }
        d.setDate(value);
        return d;
    }

    /**
     * Only length and digits are checked: ten for date-time and six for date. No calendar values
     * are validated and no Date is set. The type is set before the digit test, so non-digit input
     * comes back typed but invalid.
     */
    private static ParsedValue parseIsbtCollectionDate(String value, boolean isTime) {
        ParsedValue d;

        d = new ParsedValue();
        if (isTime) {
            if (value.length() != 10) {
                return d;
            } else {
                d.setType(BarcodeType.IsbtCollectionDateTime);
            }
        } else {
            if (value.length() != 6) {
                return d;
            } else {
                d.setType(BarcodeType.IsbtCollectionDate);
            }
        }
        if (!ScanUtils.isDigitsOnly(value)) {
            return d;
        }
        d.setValid(true);
        d.setValue(value);
        d.setDisplayValue(value);
        return d;
    }

    /**
     * When isIsbt is false, an empty result is always returned. Otherwise the value must match
     * BLOOD_GROUP_ISBT_REGEX, and its first two characters must be an internal Isbt blood type
     * code; all four characters are kept as the value.
     */
    public static ParsedValue parseIsbtBloodGroup(String value, boolean isIsbt) {
        ParsedValue d;
        BloodType b;

        d = new ParsedValue();
        if (isIsbt) {
            if (TextUtils.isEmpty(value)) {
                return d;
            } else if (!BLOOD_GROUP_ISBT_REGEX.matcher(value).matches()) {
                return d;
            } else {
                b = findIsbtBloodType(value.substring(0, 2));
                if (b == BloodType.Unknown) {
                    return d;
                } else {
                    d.setType(BarcodeType.IsbtBloodGroup);
                    d.setValid(true);
                    d.setBloodType(b);
                    d.setValue(value);
                }
            }
        }
        return d;
    }

    /**
     * Same first-match search as findCodabarBloodType, run over the Isbt table.
     */
    private static BloodType findIsbtBloodType(String code) {
        for (BloodTypeData b : BloodTypeData.getIsbtBloodTypeDatas()) {
            for (String c : b.getInternalCodes()) {
                if (c.equals(code)) {
                    return b.getBloodType();
                }
            }
        }
        return BloodType.Unknown;
    }

    /**
     * Splits the content so that each '=' or '&' starts a new piece and remains its first
     * character: "02001=ABC&DEF" gives "02001", "=ABC" and "&DEF". The first piece is the header,
     * and every other piece is decoded recursively by parseIsbt.
     */
    private static ParsedValue parseIsbtCompound(String value, boolean noModulus) {
        ArrayList<String> list;
        String buf;
        ParsedValue child;
        int opCodeLength;
        int opCodeNumber;
        ParsedValue result;

        result = new ParsedValue();
        result.setValid(true);
        list = new ArrayList<>();
        buf = "";
        for (int index = 0; index < value.length(); index++) {
            char ch = value.charAt(index);
            if (ch == '=' || ch == '&') {
                list.add(buf);
                buf = "";
            }
            buf = String.format("%s%c", buf, ch);
            if (index == value.length() - 1 ) {
                list.add(buf);
                break;
            }
        }
        buf = list.isEmpty() ? "" : list.remove(0);
        if (buf.length() != 5) {
            result.setValid(false);
            return result;
        } else if (!TextUtils.isDigitsOnly(buf)) {
            result.setValid(false);
            return result;
        } else {
            // The header is five digits: the first two give the number of messages and the last
            // three the template number, so "02001" means two messages in template 1 (DIN, then
            // product code). A count of zero, templates 5-7 and templates above 40 are rejected
            // immediately.
            opCodeLength = Integer.parseInt(buf.substring(2,5));
            opCodeNumber = Integer.parseInt(buf.substring(0, 2));
            if (opCodeNumber <= 0 || opCodeLength == 5 || opCodeLength == 6 || opCodeLength == 7
                    || opCodeLength > 40 || opCodeLength < 0) {
                result.setValid(false);
                return result;
            } else {
                // The first child that is Unknown or invalid stops the loop and invalidates the
                // result; children already added stay attached.
                for (String message : list) {
                    child = parseIsbt(message, noModulus);
                    if (child.getType() == BarcodeType.Unknown || !child.isValid()) {
                        result.setValid(false);
                        break;
                    } else {
                        result.addChild(child);
                    }
                }
                // The child count must equal the header count. Template 0 skips the type-order
                // check.
                if (result.getChildren().size() != opCodeNumber) {
                    result.setValid(false);
                }
                if (opCodeLength != 0 && !matchesDecodeTemplate(result, opCodeLength)) {
                    result.setValid(false);
                }
                // The compound type is set only when every check has passed.
                if (result.isValid()) {
                    result.setType(BarcodeType.IsbtCompoundMessage);
                }
                return result;
            }
        }
    }

    /**
     * Decodes text entered for a known field. compoundMessageType limits which symbology is tried:
     * Unknown allows both, with Isbt tried first, while ISBT or Codabar allows only that one.
     */
    public ParsedValue parseByType(FieldType fieldType, String value, Date date, BloodType bloodType, boolean required, BarcodeType2 compoundMessageType, boolean needFbAllowed) {
        ParsedValue result;

        result = new ParsedValue();
        switch(fieldType) {
            case UnitNumber :
                // A typed DIN is tried first, with its check character required when required is
                // set. A WBN is tried only if the DIN result's type is still Unknown, so a DIN
                // with a bad or missing check character is returned as it is.
                if (compoundMessageType == BarcodeType2.Unknown || compoundMessageType == BarcodeType2.ISBT) {
                    result = parseDin(value, false, required);
                }
                if (result.getType() == BarcodeType.Unknown && (compoundMessageType == BarcodeType2.Unknown || compoundMessageType == BarcodeType2.Codabar)) {
                    result = parseWbn(value, false);
                }
                return result;
            case ProductCode :
                if (compoundMessageType == BarcodeType2.Unknown || compoundMessageType == BarcodeType2.ISBT) {
                    result = parseIsbtProductCode(value);
                }
                // The five-digit Codabar product code is the fallback, and it stays allowed for
                // ISBT-only messages when needFbAllowed is set; && binds tighter than || here.
                if (result.getType() == BarcodeType.Unknown && (compoundMessageType == BarcodeType2.Unknown || compoundMessageType == BarcodeType2.Codabar || compoundMessageType == BarcodeType2.ISBT && needFbAllowed)) {
                    result = parseProductCode(value, false);
                }
                return result;
            case BloodType:
                // value and date are ignored; the result is built only from bloodType.
                return decodedBloodGroup(bloodType);
            case Expiration:
                // The given date is passed through. It is treated as Isbt unless the message type
                // is Codabar, and always as a date-time.
                return expirationResult(date, compoundMessageType == BarcodeType2.Codabar ? false : true, true);
            case Registration:
                // Typed path: seven digits are expected, and defaultMode is reset.
                return parseRegistration(value, false);
            default:
                return result;
        }
    }

    /**
     * Eight characters: A-D, then four uppercase letters or digits, one letter of either case or a
     * digit, one uppercase letter or digit, and one lowercase letter or digit.
     */
    private static final String NEW_UNIT_PATTERN = "\\b^[A-D][A-Z0-9]{4}[A-Za-z0-9][A-Z0-9][a-z0-9]$\\b";
    private static final Pattern NEW_UNIT_REGEX = Pattern.compile(NEW_UNIT_PATTERN);

    /**
     * Eight characters: E or F, four uppercase letters or digits, one character from 0-6 or the
     * listed letters, then "00" or an uppercase letter followed by a lowercase letter or 0.
     */
    private static final String EF_NUMBERS_REGEX = "\\b^[EF][A-Z0-9]{4}+[[0-6]ACDEFLPQRSTVXdrs](00|[A-Z][a-z0])$\\b";
    private static final Pattern EF_NUMBER_REGEX = Pattern.compile(EF_NUMBERS_REGEX);

    /**
     * Eight characters: N, four digits, then three letters or digits.
     */
    private static final String WBN_NUMBER_PATTERN = "^N[0-9]{4}[A-Za-z0-9]{3}$";
    private static final Pattern WBN_NUMBER_REGEX = Pattern.compile(WBN_NUMBER_PATTERN);

    /**
     * X0, then a three-digit number from 001 to 999, followed by the same last three positions as
     * the EF pattern.
     */
    private static final String SPECIAL_NUMBER_PATTERN = "\\b^X0(00[1-9]|0[1-9][0-9]|[1-9][0-9][0-9])[[0-6]ACDEFLPQRSTVXdrs](00|[A-Z][a-z0])$\\b";
    private static final Pattern SPECIAL_NUMBER_REGEX = Pattern.compile(SPECIAL_NUMBER_PATTERN);

    /**
     * Like the new-unit pattern, except that positions 2-5 must be digits, so every old-unit match
     * is also a new-unit match.
     */
    private static final String OLD_UNIT_PATTERN = "\\b^[A-D][0-9]{4}[A-Za-z0-9][A-Z0-9][a-z0-9]$\\b";
    private static final Pattern OLD_UNIT_REGEX = Pattern.compile(OLD_UNIT_PATTERN);

    /**
     * Thirteen characters: first a letter other than O or a digit 1-9, then two letters other than
     * O or digits, then ten digits; "A999912345678" matches.
     */
    private static final String DIN_PATTERN = "\\b^[A-NP-Z1-9][A-NP-Z0-9]{2}+[0-9]{10}+$\\b";
    private static final Pattern DIN_REGEX = Pattern.compile(DIN_PATTERN);

    /**
     * Four characters: two letters of either case or digits, one uppercase letter or digit, then
     * 0.
     */
    private static final String BLOOD_GROUP_ISBT_PATTERN = "\\b^[A-Za-z0-9]{2}+[A-Z0-9]0$\\b";
    private static final Pattern BLOOD_GROUP_ISBT_REGEX = Pattern.compile(BLOOD_GROUP_ISBT_PATTERN);
}
