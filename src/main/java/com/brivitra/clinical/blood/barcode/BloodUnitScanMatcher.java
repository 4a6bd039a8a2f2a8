/*
 * Intercepts medication scans when advanced blood matching is on, parses each scan as a blood
 * barcode, and accumulates a unit number, registration number and product code across successive
 * scans in scanResult2. After each accepted scan, the accumulated fields are checked against the
 * patient's assigned blood orders. Those orders are fetched once asynchronously and cached in
 * adiOrders, and a BloodUnit result listing the matching orders is reported. Text that does not
 * parse as valid falls back to the inherited medication matching, while recognised but unhandled
 * barcode types report a BloodNone result. Calling reset drops the accumulated fields so the next
 * scan starts a new unit, but the cached orders are kept.
 */
package com.brivitra.clinical.blood.barcode;

import android.text.TextUtils;

import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.blood.BloodLookupOrdRes;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.Command;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.CallContext;

import app.res.scan.BarcodeParser;
import app.res.scan.ResultMatcher;
import app.donation.model.BarcodeType;
import app.donation.model.BarcodeType2;
import app.donation.model.ParsedValue;
import app.donation.model.FieldType;
import app.donation.model.BloodType;
import app.donation.model.UnitDetails;

import java.util.ArrayList;

public class BloodUnitScanMatcher extends BarcodeMatcher {

    /**
     * Parser built lazily by getRegistrationLookup from the registration-number map in the system
     * settings; reset nulls it so the next use rebuilds it from the current settings.
     */
    private BarcodeParser registrationLookup;
    /**
     * Accumulator of scanned fields that persists across scans until a repeated field, a format
     * change or reset clears it.
     */
    private ScanResult scanResult2;
    /**
     * Value being applied by the current scan; for a compound message it is replaced in turn by
     * its DIN part and its product-code part, which the apply methods then read.
     */
    private ParsedValue currentMatch;


    /**
     * Assigned blood orders for the current patient, loaded once and then reused for matching.
     */
    private ArrayList<UnitDetails> adiOrders;

    public BloodUnitScanMatcher(BarcodeMatchingCaller caller, MARSession session, CallContext context) {
        super(caller, BarcodeScanContext.MAR, session, context);
    }

    /**
     * Drops each stored field whose barcode format differs from the current scan, so fields of
     * different formats are not kept together here. applyCurrentScan snapshots the unit number and
     * product code before this runs, so the mixed-format setting can restore them afterwards.
     */
    private void clearMismatchedFields() {
        if ((scanResult2.getUnitNumber() != null) && (currentMatch.getBarcodeType() != scanResult2.getUnitNumber().getBarcodeType())) {
            scanResult2.setUnitNumber(null);
        }

        if (scanResult2.getRegistrationNumber() != null && (currentMatch.getBarcodeType() != scanResult2.getRegistrationNumber().getBarcodeType())) {
            scanResult2.setRegistrationNumber(null);
        }

        if (scanResult2.getProductCode() != null && (currentMatch.getBarcodeType() != scanResult2.getProductCode().getBarcodeType())) {
            scanResult2.setProductCode(null);
        }
    }

    /**
     * The first call fetches the orders and builds the result in the response callback; later
     * calls build straight from the cache. Because adiOrders stays null after a failed fetch, the
     * next scan tries the fetch again.
     */
    private void refreshScanResult() {
        if (adiOrders == null) {
            loadAssignedOrders();
        }
        else {
            buildBloodUnitResult();
        }
    }


    /**
     * Filters the cached orders through matchesOrder using the current scan result, which
     * tryBloodMatching has just set to scanResult2. It then replaces that result with a new
     * BloodUnit result that copies the three scanned fields and lists the matching orders.
     */
    private void buildBloodUnitResult() {
        ArrayList<UnitDetails> matchingOrders = new ArrayList<UnitDetails>();

        for(UnitDetails unit : adiOrders) {
            if (matchesOrder(unit)) {
                matchingOrders.add(unit);
            }
        }

        ScanResult scanResult = new ScanResult();
        scanResult.setResultType(ScanResultType.BloodUnit);
        scanResult.setBloodOrders(matchingOrders);
        scanResult.setNumberOfOrders(matchingOrders.size());

        if (getScanResult() != null) {
            scanResult.setUnitNumber(getScanResult().getUnitNumber());
            scanResult.setRegistrationNumber(getScanResult().getRegistrationNumber());
            scanResult.setProductCode(getScanResult().getProductCode());
        }

        setScanResult(scanResult);
        reportSuccess(ScanResultType.BloodUnit, true);
    }

    private BarcodeParser getRegistrationLookup() {
        if (registrationLookup == null) {
            registrationLookup = new BarcodeParser();
            registrationLookup.setOptions(getSession().getSystemSettings().getBloodRegistrationNumberMap());
        }

        return  registrationLookup;

    }

    /**
     * An order matches when its unit number parses to the same format as the current scan and it
     * agrees with every field scanned so far; a field not yet scanned imposes no restriction. For
     * example, with only a unit number scanned, every order with exactly that unit number text and
     * the same format matches.
     */
    private boolean matchesOrder(UnitDetails order) {
        boolean warnOnMisread = getSession().getSystemSettings().isCheckCharacterRequired();
        // The order's unit number is parsed as a UnitNumber field only to learn its format for the
        // comparison below.
        ParsedValue comment = getRegistrationLookup().parseByType(FieldType.UnitNumber, order.getUnitNumber(), null, BloodType.Unknown, warnOnMisread, BarcodeType2.Unknown, getSession().getSystemSettings().getAcceptIsbtUnitAndCodabarProductCode()
        );

        // A Codabar product code may be paired with an ISBT unit number, so the formats need not agree
        if (getSession().getSystemSettings().getAcceptIsbtUnitAndCodabarProductCode() && currentMatch.getType() == BarcodeType.CodabarProductCode) {
            // The format check is skipped in this case
        }
        else if (comment.getBarcodeType() != currentMatch.getBarcodeType()) {
            return false;
        }


        String scanUnit = getScanResult().getUnitNumber() != null ? getScanResult().getUnitNumber().getValue() : "";
        if (!TextUtils.isEmpty(scanUnit) && !order.getUnitNumber().equals(scanUnit)) {
            return false;
        }

        // The registration number rejects an order only when compareCodes reports Mismatch against
        // the order's registration number as formatted by formatUnitNumber; any other FieldMatch
        // result keeps the order.
        String scanReff = getScanResult().getRegistrationNumber() != null ? getScanResult().getRegistrationNumber().getValue() : "";
        if (!TextUtils.isEmpty(scanReff) && ResultMatcher.compareCodes(scanReff, ResultMatcher.formatUnitNumber((order).getDonorId())) == ResultMatcher.FieldMatch.Mismatch) {
            return false;
        }

        String scanCode = getScanResult().getProductCode() != null ? getScanResult().getProductCode().getValue() : "";
        // The product code rejects an order only when both the scan and the order have one and the
        // texts differ.
        if (TextUtils.isEmpty(scanCode) || TextUtils.isEmpty((order).getEmail()) || (order).getEmail().equals(scanCode)) {
            return true;
        }

        return false;
    }

    /**
     * Asynchronous; the callback runs later with the command result. On error it reports failure
     * with ScanResultType.None and leaves the cache unset. On success it caches only the matches
     * whose EptId and EptDat equal the MAR state's EptID and EptDAT, then builds the result.
     */
    private void loadAssignedOrders() {
        BloodLookupOrdRes.loadAllAssignedRes(this.getConnection(), this.getSession().getMarState(),
                new ResponseDelegate<BloodLookupOrdRes.Request, BloodLookupOrdRes.Response>() {
                    @Override
                    public void commandDidFinish(final CallContext context, final Command<? extends BloodLookupOrdRes.Request, ? extends BloodLookupOrdRes.Response> command) {
                        if (command.hasError()) {
                            reportFailure(ScanResultType.None);
                        }
                        else {
                            adiOrders = new ArrayList<UnitDetails>();
                            for(UnitDetails unit : command.getResponse().getAdiMatches()) {
                                if (unit.getEptId().equals(getSession().getMarState().getEptID()) && unit.getEptDat().equals(getSession().getMarState().getEptDAT())) {
                                    adiOrders.add(unit);
                                }
                            }
                            buildBloodUnitResult();
                        }
                    }
                }, this.commandHost);
    }

    /**
     * Returns false only when the text does not parse as a valid blood barcode, which lets
     * matchMedication fall back to the inherited matching. Every other outcome, including a
     * BloodNone report, returns true.
     */
    private boolean tryBloodMatching(String scanText) {
        currentMatch = getRegistrationLookup().parse(scanText, getSession().getSystemSettings().isCheckCharacterRequired());
        if (scanResult2 == null) {
            scanResult2 = new ScanResult();
        }

        // Needed on each scan because buildBloodUnitResult replaces the current scan result, and
        // matchesOrder and the field copy read the scanned fields through getScanResult.
        setScanResult(scanResult2);
        if (!currentMatch.isValid()) {
            return false;
        }
        // CMP is a special case where we need to look at multiple fields within the compound message
        else if (currentMatch.getType() == BarcodeType.IsbtCompoundMessage) {
            // A compound message with neither part falls through to applyCurrentScan(false), where
            // applyScanByType finds no parts and reports BloodNone.
            boolean hasDIN = currentMatch.hasPart(BarcodeType.IsbtDIN);
            boolean hasProductCode = currentMatch.hasPart(BarcodeType.IsbtProductCode);
            if (hasDIN || hasProductCode) {
                boolean didScan = true;
                ParsedValue din = currentMatch.getPart(BarcodeType.IsbtDIN);
                ParsedValue pc = currentMatch.getPart(BarcodeType.IsbtProductCode);

                // The DIN part is applied before the product code, and the product code is applied
                // only if that succeeded. Both use compound mode, so the product code does not
                // clear the unit number just stored from the same message.
                if (hasDIN) {
                    currentMatch = din;
                    didScan = applyCurrentScan(true);
                }

                if (hasProductCode && didScan) {
                    currentMatch = pc;
                    didScan = applyCurrentScan(true);
                }

                if (didScan) {
                    refreshScanResult();
                }

                return true;
            }
        }

        if (applyCurrentScan(false)) {
            refreshScanResult();
        }

        return true;
    }

    /**
     * Stores currentMatch into the accumulator according to its barcode type; unitNumber and
     * productCode are the values held before clearMismatchedFields ran. A repeated field of the
     * same kind clears all fields first, starting a new unit. Returns true when the scan was
     * stored. An unlisted type, or a compound message with no DIN or product-code part, instead
     * replaces the result with BloodNone, reports it and returns false.
     */
    private boolean applyScanByType(ParsedValue unitNumber, ParsedValue productCode, BarcodeType type, boolean compoundMessage) {
        switch (type) {
            case CodabarWBN:
                if (scanResult2.getUnitNumber() != null) {
                    clearScanResult();
                }

                scanResult2.setUnitNumber(currentMatch);
                return true;
            case IsbtCompoundMessage:
                boolean hasDIN = currentMatch.hasPart(BarcodeType.IsbtDIN);
                boolean hasProductCode = currentMatch.hasPart(BarcodeType.IsbtProductCode);
                if (hasDIN || hasProductCode) {

                    if (hasDIN) {
                        applyUnitNumber(productCode);
                    }

                    if (hasProductCode) {
                        applyProductCode(true);
                    }

                    return true;
                }

                break;
            case CodabarRegistrationNumber:
                if (scanResult2.getRegistrationNumber() != null) {
                    clearScanResult();
                }

                scanResult2.setRegistrationNumber(currentMatch);
                // A unit number flagged by needsDefaultMode (its charset comes from the registration)
                // is re-parsed from its own text once a registration number is stored, replacing the
                // earlier parsed value.
                if (scanResult2.getUnitNumber() != null && scanResult2.getUnitNumber().needsDefaultMode()) {
                    scanResult2.setUnitNumber(getRegistrationLookup().parse(scanResult2.getUnitNumber().getValue(), getSession().getSystemSettings().isCheckCharacterRequired()));
                }

                return true;
            case IsbtProductCode:
                applyProductCode(compoundMessage);
                return true;
            case CodabarProductCode:
                if (scanResult2.getProductCode() != null) {
                    clearScanResult();
                }
                else if (unitNumber != null && getSession().getSystemSettings().getAcceptIsbtUnitAndCodabarProductCode() && unitNumber.getBarcodeType() == BarcodeType2.ISBT) {
                    // With the mixed-format setting on, an ISBT unit number removed by
                    // clearMismatchedFields is restored to pair with this Codabar product code,
                    // and the registration number is dropped.
                    scanResult2.setUnitNumber(unitNumber);
                    scanResult2.setRegistrationNumber(null);
                    scanResult2.setProductCode(null);
                }

                scanResult2.setProductCode(currentMatch);
                return true;

            case IsbtDIN:
                applyUnitNumber(productCode);
                return true;
        }

        setScanResult(new ScanResult());
        getScanResult().setResultType(ScanResultType.BloodNone);
        this.reportSuccess(getScanResult().getResultType(), true);
        return false;
    }

    private void clearScanResult() {
        scanResult2.setUnitNumber(null);
        scanResult2.setRegistrationNumber(null);
        scanResult2.setProductCode(null);
    }

    /**
     * pc is the product code held before clearMismatchedFields ran. If a unit number was already
     * stored, everything is cleared for a new unit. Otherwise, with the mixed-format setting on, a
     * Codabar product code that was removed because of its format is restored beside this unit
     * number.
     */
    private void applyUnitNumber(ParsedValue pc) {
        if (scanResult2.getUnitNumber() != null) {
            clearScanResult();
        }
        else if (pc != null && getSession().getSystemSettings().getAcceptIsbtUnitAndCodabarProductCode() && pc.getBarcodeType() == BarcodeType2.Codabar) {
            scanResult2.setUnitNumber(null);
            scanResult2.setRegistrationNumber(null);
            scanResult2.setProductCode(pc);
        }
        scanResult2.setUnitNumber(currentMatch);
    }

    /**
     * In compound mode an existing product code is overwritten without clearing, which keeps the
     * unit number applied from the same message.
     */
    private void applyProductCode(boolean compound) {

        if (scanResult2.getProductCode() != null && !compound) {
            clearScanResult();
        }

        scanResult2.setProductCode(currentMatch);
    }

    private boolean applyCurrentScan(boolean compound) {
        ParsedValue unitNumber = scanResult2.getUnitNumber();
        ParsedValue pc = scanResult2.getProductCode();
        clearMismatchedFields();
        return applyScanByType(unitNumber, pc, currentMatch.getType(), compound);
    }

    /**
     * Only the accumulated fields and the parser are dropped; adiOrders and currentMatch are kept,
     * so the assigned orders are not fetched again.
     */
    public void reset() {
        scanResult2 = null;
        registrationLookup = null;
    }

    public boolean hasProductCode() {
        return scanResult2 != null && scanResult2.getProductCode() != null;
    }

    public boolean hasUnitNumber() {
        return scanResult2 != null && scanResult2.getUnitNumber() != null;
    }

    @Override
    protected void matchMedication(final String scanText, ArrayList<String> matchText) {
        // Both conditions are needed: the setting turns blood parsing on, and tryBloodMatching
        // returns false for text that is not a valid blood barcode.
        if (getSession().getSystemSettings().isEnableAdvancedBloodMatching() && tryBloodMatching(scanText)) {
            return;
        }

        super.matchMedication(scanText, matchText);
    }





}
