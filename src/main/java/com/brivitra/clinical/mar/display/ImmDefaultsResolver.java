/*
 * Assembles IMM defaults for one admin by layering three sources in priority order: the patient's
 * lot records whose IMM ID matches the medication's LIM, the scanned barcode's additional info,
 * and the medication's own IMM defaults. Product, manufacturer and expiration are each resolved
 * separately, so one field may come from a lot record while another comes from the order. The
 * method reads the session's patient and system settings and writes only to the new ImmDefaults it
 * returns.
 */
package com.brivitra.clinical.mar.display;

import android.text.TextUtils;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.ImmDefaults;
import com.brivitra.clinical.model.mar.LotRecord;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;
import com.brivitra.util.EpochDateUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class ImmDefaultsResolver {

    /**
     * Builds ImmDefaults for an admin from the scanned order data.
     * Values come from the session's lot records matching the admin's medication, then from the scanned data,
     * then from the order's own defaults.
     * @param admin Admin to get IMM metadata
     * @param orderScanData Crude (unmatched) IMM data.
     * @param scannedNdcCode NDC code from the scanned barcode.
     * @param gtin The value stored as the NDC ID.
     * @param session The current MAR session.
     * @return The built defaults, or null when there is no scanned additional info.
     */
    public static final ImmDefaults buildImmDefaults(
            Admin admin,
            OrderScanData orderScanData,
            String scannedNdcCode,
            String gtin,
            MARSession session) {
        // Without additional info there is nothing scanned to resolve against, so the method
        // returns null instead of an object filled only from the order's defaults.
        if (orderScanData == null || orderScanData.getAdditionalInfo() == null) {
            return null;
        }

        ImmDefaults immDefaults = new ImmDefaults();
        // The scanned NDC code and the gtin are stored as given, without lookup or validation.
        immDefaults.setNdcCode(scannedNdcCode);
        immDefaults.setNdcID(gtin);

        ///Getting lot records from session whose IMM id matches the medication's LIM id
        PatientSettings patientSettings = session.getPatientSettings();
        // The session and its patient settings are dereferenced without null checks, so both must
        // be non-null.
        Iterable<LotRecord> lRecs = patientSettings.getLotNumbers();
        List<LotRecord> lotRecords;
        if (lRecs != null) {
            lotRecords = new ArrayList<>();
            for (LotRecord record : lRecs) {
                // Records with an empty IMM ID are skipped, and for every other record this loop
                // dereferences admin.getMedication(), so a medication is needed here even though
                // later steps allow a null one.
                if (!TextUtils.isEmpty(record.getImmId())
                        && record.getImmId().equals(admin.getMedication().getLIM())) {
                    lotRecords.add(record);
                }
            }
        } else {
            lotRecords = CollectionsKt.emptyList();
        }

        // When the barcode carries a lot number, that number always becomes the lot number, even
        // if no lot record matches it.
        if (!TextUtils.isEmpty(orderScanData.getAdditionalInfo().getLotNum())) {
            //lots with same value
            immDefaults.setLotNumber(orderScanData.getAdditionalInfo().getLotNum());
            List<LotRecord> filteredLR = new ArrayList<>();
            for (LotRecord record : lotRecords) {
                if (Objects.equals(record.getLotNumber(), immDefaults.getLotNumber())) {
                    filteredLR.add(record);
                }
            }
            // Lot details are taken only when exactly one record matches. Zero or several matches
            // leave product, expiration and manufacturer unset, so the later fallbacks decide
            // them.
            if (filteredLR.size() == 1) {
                LotRecord lotRecord = (LotRecord) CollectionsKt.first(filteredLR);
                boolean mthCond1 = TextUtils.isEmpty(lotRecord.getNDCCode());
                boolean mthCond2 = Objects.equals(lotRecord.getNDCCode(), scannedNdcCode);

                // A single match is accepted when the record has no NDC code or its code equals
                // the scanned one. A record with a different NDC code is ignored.
                if (mthCond1 || mthCond2) {
                    immDefaults.setProduct(lotRecord.getProduct());
                    immDefaults.setExpirationDate(lotRecord.getExpiration());
                    immDefaults.setManufacturer(lotRecord.getManufacturer());
                }
            }
        } else if (lotRecords.size() == 1) {
            //if no scanned lot just pick up matching lot
            LotRecord lotRecord = (LotRecord) CollectionsKt.first(lotRecords);
            // Without a scanned lot, the lone record's NDC code must equal the scanned one. Unlike
            // the branch above, a record without an NDC code is not accepted here.
            if (Objects.equals(lotRecord.getNDCCode(), scannedNdcCode)) {
                //we do not consider case when lotRecord's ndc does not match to scannedNdc
                immDefaults.setProduct(lotRecord.getProduct());
                immDefaults.setExpirationDate(lotRecord.getExpiration());
                immDefaults.setManufacturer(lotRecord.getManufacturer());
            }
        }

        // Product precedence is the lot record's product, then the barcode's dispensed product,
        // then the medication's IMM defaults. If none of these is non-empty, the product is set to
        // null.
        if (!TextUtils.isEmpty(immDefaults.getProduct())) {
            //lot defined and has product
        } else if (!TextUtils.isEmpty(orderScanData.getAdditionalInfo().getDispensedProduct())) {
            //only barcode data has product
            immDefaults.setProduct(orderScanData.getAdditionalInfo().getDispensedProduct());
        } else {
            //only order's defaults has product
            Medication medication = admin.getMedication();
            ImmDefaults productImmDefaults = medication != null ? medication.getImmDefaults() : null;
            boolean productEmpty = TextUtils.isEmpty(productImmDefaults != null ? productImmDefaults.getProduct() : null);

            if (!productEmpty) {
                immDefaults.setProduct(admin.getMedication().getImmDefaults().getProduct());
            } else {
                immDefaults.setProduct(null);
            }
        }

        // Manufacturer follows the same precedence. A lot record's manufacturer is kept as is;
        // otherwise the scanned manufacturer ID is resolved through the system settings'
        // manufacturer category list.
        CategoryValue scannedCV = immDefaults.getManufacturer();
        if (scannedCV == null) {
            String manuScannedId = orderScanData.getAdditionalInfo().getManufacturer();
            if (manuScannedId != null && !TextUtils.isEmpty(manuScannedId)) {
                SystemSettings systemSettings = session.getSystemSettings();
                CategoryList manufacturers = systemSettings != null ? systemSettings.getManufacturers() : null;
                // An ID missing from the list, or absent system settings or manufacturers, leaves
                // scannedCV null so the order's default applies below.
                scannedCV = manufacturers != null ? manufacturers.getCategory(manuScannedId) : null;
            }
        }


        if (scannedCV == null) {
            Medication medication = admin.getMedication();
            ImmDefaults orderImmDefaults = medication != null ? medication.getImmDefaults() : null;
            scannedCV = orderImmDefaults != null ? orderImmDefaults.getManufacturer() : null;
        }
        immDefaults.setManufacturer(scannedCV);//taken from the lot record, the scanned data or the order's defaults

        //expiration date
        final String expirDate = orderScanData.getAdditionalInfo().getExpirDate();
        // A null scanned date skips straight to the order default and discards any lot record's
        // expiration. An empty one keeps the lot record's date. Otherwise the scanned text is
        // parsed with EpochDateUtils.parseSerialDay.
        Date scannedExpDate = expirDate != null ?
                (TextUtils.isEmpty(expirDate)
                        ? immDefaults.getExpirationDate()
                        : EpochDateUtils.parseSerialDay(orderScanData.getAdditionalInfo().getExpirDate())) : null;
        // This fallback replaces the date whenever the steps above resolved to null, including
        // when an empty scanned value left no lot record date.
        if (scannedExpDate == null) {
            Medication medication = admin.getMedication();
            ImmDefaults orderImmDefaults = medication != null ? medication.getImmDefaults() : null;
            scannedExpDate = orderImmDefaults != null ? orderImmDefaults.getExpirationDate() : null;
        }
        immDefaults.setExpirationDate(scannedExpDate);
        return immDefaults;
    }
}
