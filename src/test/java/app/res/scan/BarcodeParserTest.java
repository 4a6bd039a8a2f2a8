/*
 * Pins down how BarcodeParser classifies scanned text and how ResultMatcher formats and compares
 * unit numbers. Text starting with "=" is read as ISBT 128, where the characters after it choose
 * the kind of value. Other text falls back to Codabar and otherwise comes out Unknown. parseByType
 * handles typed input for a given field and reports check character problems through flags on the
 * result instead of throwing.
 */
package app.res.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.donation.model.BarcodeType;
import app.donation.model.BarcodeType2;
import app.donation.model.BloodType;
import app.donation.model.FieldType;
import app.donation.model.ParsedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a blood product scan rests on: ISBT 128 and Codabar label parsing (BarcodeParser) and
 * the unit number rules of the blood bank match (ResultMatcher).
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeParserTest {

    @Test
    public void isbtLabelsParseByTheirDataIdentifier() {
        BarcodeParser parser = new BarcodeParser();

        // Of the 15 characters after "=", the value keeps the first 13; the display splits those
        // 5, 2 and 6 and appends the check character R.
        ParsedValue din = parser.parse("=A99991234567800", false);
        assertEquals(BarcodeType.IsbtDIN, din.getType());
        assertTrue(din.isValid());
        assertEquals("A999912345678", din.getValue());
        assertEquals("A9999 12 345678 R", din.getDisplayValue());

        // "=%" selects the blood group; the result also records ISBT as its barcode family.
        ParsedValue group = parser.parse("=%5100", false);
        assertEquals(BarcodeType.IsbtBloodGroup, group.getType());
        assertEquals(BloodType.IsbtORhPos, group.getBloodType());
        assertEquals(BarcodeType2.ISBT, group.getBarcodeType());

        ParsedValue product = parser.parse("=<E0678V00", false);
        assertEquals(BarcodeType.IsbtProductCode, product.getType());
        assertEquals("E0678V00", product.getValue());

        // Template 1: a DIN followed by a product code; the parts in the wrong order are refused
        ParsedValue compound = parser.parse("=+02001=A99991234567800=<E0678V00", false);
        // The "=+" message carries template 02001; its two children are reached by type through
        // getPart, and hasPart is false for a type it lacks.
        assertEquals(BarcodeType.IsbtCompoundMessage, compound.getType());
        assertEquals(2, compound.getChildren().size());
        assertEquals("A999912345678", compound.getPart(BarcodeType.IsbtDIN).getValue());
        assertFalse(compound.hasPart(BarcodeType.IsbtBloodGroup));
        // Same two parts with the product code before the DIN: the parse gives an invalid result.
        assertFalse(parser.parse("=+02001=<E0678V00=A99991234567800", false).isValid());
    }

    @Test
    public void typedDinChecksItsCheckCharacter() {
        BarcodeParser parser = new BarcodeParser();
        // Lower case and spaces in typed input are accepted: the grouped display form with check
        // character r validates.
        ParsedValue good = parser.parseByType(FieldType.UnitNumber, "a9999 12 345678 r", null, null, true, BarcodeType2.Unknown, false);
        assertTrue(good.isValid());

        // A wrong check character still parses as a DIN, but invalid and with the mismatch flag
        // set.
        ParsedValue wrong = parser.parseByType(FieldType.UnitNumber, "A999912345678Q", null, null, false, BarcodeType2.Unknown, false);
        assertEquals(BarcodeType.IsbtDIN, wrong.getType());
        assertFalse(wrong.isValid());
        assertTrue(wrong.isCheckCharMismatch());

        // With the fifth argument true, a DIN typed without its check character is invalid and
        // flagged as missing it.
        ParsedValue missing = parser.parseByType(FieldType.UnitNumber, "A999912345678", null, null, true, BarcodeType2.Unknown, false);
        assertFalse(missing.isValid());
        assertTrue(missing.isMissingCheckChar());
    }

    @Test
    public void codabarLabelsAreTheFallback() {
        BarcodeParser parser = new BarcodeParser();
        // No "=" prefix, so the Codabar rules apply; the value comes back as 12345 and the family
        // as Codabar.
        ParsedValue product = parser.parse("a0123453b", false);
        assertEquals(BarcodeType.CodabarProductCode, product.getType());
        assertEquals("12345", product.getValue());
        assertEquals(BarcodeType2.Codabar, product.getBarcodeType());

        ParsedValue group = parser.parse("d620b", false);
        assertEquals(BarcodeType.CodabarBloodGroup, group.getType());
        assertEquals(BloodType.CodabarARhPos, group.getBloodType());

        // Text neither scheme accepts gives an Unknown result rather than an error.
        assertEquals(BarcodeType.Unknown, parser.parse("hello", false).getType());
    }

    @Test
    public void unitNumbersCompareWithWildcards() {
        // A 7-digit unit number becomes nine characters led by a * wildcard; the 9-character input
        // gives the empty string.
        assertEquals("*12345671", ResultMatcher.formatUnitNumber("1234567"));
        assertEquals("", ResultMatcher.formatUnitNumber("212345671"));
        assertEquals(ResultMatcher.FieldMatch.Match, ResultMatcher.compareCodes("012345671", "012345671"));
        // With * first in one code and last in the other, the result is SecondNull, not Match.
        assertEquals(ResultMatcher.FieldMatch.SecondNull, ResultMatcher.compareCodes("*12345671", "01234567*"));
        assertEquals(ResultMatcher.FieldMatch.Mismatch, ResultMatcher.compareCodes("012345671", "012345679"));
        // An empty first code gives FirstNull.
        assertEquals(ResultMatcher.FieldMatch.FirstNull, ResultMatcher.compareCodes("", "012345671"));
    }
}
