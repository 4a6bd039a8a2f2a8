/*
 * Checks whether a scanned package fits an administration's packaging. It classifies both the scan
 * and the admin's original package as split syringe, split bag, other or undefined, then maps
 * mismatches to a ScanValidationResult. Besides returning a result it changes its inputs. When no
 * packaging is established yet, it records the subsequent match and package count on the admin. On
 * any error it marks the scan info invalid.
 */
package com.brivitra.clinical.mar.medadmin;

import android.text.TextUtils;

import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;

public class ScanValidator
{
    public enum ScanValidationResult
    {
        NoError,
        LatestDispenseMismatch,
        OriginalIsSinglePackage,
        ScannedSinglePackage,
        ScannedDispenseMismatch,
        OriginalIsSplitSyringe,
        ScannedSplitSyringe
    }

    /**
     * Undefined means nothing could be classified; for the scan, that is a null or invalid scan
     * info.
     */
    private enum PackageType
    {
        Undefined,
        Other,
        SplitSyringe,
        SplitBag,
    }

    public static ScanValidationResult validateScan(Admin admin, AdditionalInfo scanAdditionalInfo, boolean includesScan) {
        ScanValidationResult alert = ScanValidationResult.NoError;
        // With no admin there is nothing to compare, so the result is NoError with no side
        // effects.
        if(admin == null) {
            return alert;
        }

        PackageType scannedPackage = PackageType.Undefined;
        if (scanAdditionalInfo != null && !scanAdditionalInfo.getIsInvalidScan())
        {
            // Scans required is checked before package count, so a scan with both above 1 is
            // treated as a split syringe.
            if (scanAdditionalInfo.getScansRequired() > 1)
            {
                scannedPackage = PackageType.SplitSyringe;
            }
            else if (scanAdditionalInfo.getSubsequentPackageCount() > 1)
            {
                scannedPackage = PackageType.SplitBag;
            }
            else
            {
                scannedPackage = PackageType.Other;
            }
        }

        PackageType originalPackage = PackageType.Undefined;
        // A scan is expected only when this call does not already include one and the admin is
        // neither an addendum nor being unpended.
        boolean scanExpected = !includesScan && !admin.isAddendum() && !admin.isBeingUnpended();

        if(admin.requiredScanCount() > 1) {
            originalPackage = PackageType.SplitSyringe;
        } else if ((!scanExpected || !TextUtils.isEmpty(admin.getSubsequentMatch())) && admin.getSubsequentPackageCount() > 1) {
            originalPackage = PackageType.SplitBag;
        } else {
            // Otherwise the first valid additional info other than the current scan object
            // decides. Example: one invalid info followed by a valid one with package count 3
            // gives SplitBag.
            for(AdditionalInfo additionalInfo : admin.getAdditionalInfo()) {
                if(!additionalInfo.getIsInvalidScan()
                        && additionalInfo != scanAdditionalInfo) {

                    if(additionalInfo.getSubsequentPackageCount() > 1) {
                        originalPackage = PackageType.SplitBag;
                    } else {
                        originalPackage = PackageType.Other;
                    }
                    break;
                }
            }
        }

        //if we don't have a serverside split bag or syringe, or another scan, add the scan info both for use throughout this process, as well as for upload
        if(originalPackage == PackageType.Undefined)
        {
            if (scanExpected)
            {
                if (scanAdditionalInfo != null)
                {
                    if (scanAdditionalInfo.getSubsequentPackageCount() > 1)
                    {
                        admin.setSubsequentMatch(scanAdditionalInfo.getSubsequentMatch());
                        admin.setSubsequentPackageCount(scanAdditionalInfo.getSubsequentPackageCount());
                    }
                    else
                    {
                        // A single space is not empty to TextUtils.isEmpty, so this records a
                        // match with package count 1.
                        admin.setSubsequentMatch(" ");
                        admin.setSubsequentPackageCount(1);
                    }
                }
                else if (admin.getMedication().getSubsequentPackageCount() > 1)
                {
                    // An empty match keeps TextUtils.isEmpty true, so a later validation that sees
                    // a split bag can take the match from its scan at the end of this method.
                    admin.setSubsequentMatch("");
                    admin.setSubsequentPackageCount(admin.getMedication().getSubsequentPackageCount());
                }
                else
                {
                    admin.setSubsequentMatch(" ");
                    admin.setSubsequentPackageCount(1);
                }
                // When packaging was just seeded from this scan or the medication, there is
                // nothing to compare against yet.
                return alert;
            }

            // No original packaging and no scan expected: the original is treated as a single
            // package.
            originalPackage = PackageType.Other;
        }

        //if the original med is a split bag
        if(originalPackage == PackageType.SplitBag)
        {
            //if something was scanned that isn't a split bag...
            if(scannedPackage == PackageType.SplitSyringe)
            {
                alert = ScanValidationResult.ScannedSplitSyringe;
            }
            else if(scannedPackage == PackageType.Other)
            {
                alert = ScanValidationResult.ScannedSinglePackage;
            }
            //we scanned a split bag against a split bag
            else if(scannedPackage == PackageType.SplitBag)
            {
                //a recorded subsequent match must equal the scanned one
                if(!TextUtils.isEmpty(admin.getSubsequentMatch()))
                {
                    // scanAdditionalInfo is non-null here, because the scan is only classed as a
                    // split bag when it is present.
                    if(!admin.getSubsequentMatch().equals(scanAdditionalInfo.getSubsequentMatch()))
                    {
                        alert = ScanValidationResult.ScannedDispenseMismatch;
                    }

                }
                //compare against latest package scan
                else if(admin.getSubsequentPackageCount() != scanAdditionalInfo.getSubsequentPackageCount())
                {
                    // Example: an admin recorded with 3 packages and a scan reporting 2 gives
                    // LatestDispenseMismatch.
                    alert = ScanValidationResult.LatestDispenseMismatch;
                }
            }
        }
        else if(scannedPackage == PackageType.SplitBag)
        {
            // This branch runs when the original is not a split bag; scanning a split bag against
            // a single package or a split syringe is an error.
            if(originalPackage == PackageType.Other)
            {
                alert = ScanValidationResult.OriginalIsSinglePackage;
            } else if(originalPackage == PackageType.SplitSyringe)
            {
                alert = ScanValidationResult.OriginalIsSplitSyringe;
            } else if(originalPackage == PackageType.SplitBag)
            {
                //fail since the most recent bag doesn't have the same package count
                if(admin.getSubsequentPackageCount() != scanAdditionalInfo.getSubsequentPackageCount())
                {
                    alert = ScanValidationResult.LatestDispenseMismatch;
                }
            }
        }

        if(alert == ScanValidationResult.NoError) {
            //if the original med is a split bag without a subsequent match yet, take it from this scan
            if(originalPackage == PackageType.SplitBag && TextUtils.isEmpty(admin.getSubsequentMatch()) && scanAdditionalInfo != null) {
                admin.setSubsequentMatch(scanAdditionalInfo.getSubsequentMatch());
                admin.setSubsequentPackageCount(scanAdditionalInfo.getSubsequentPackageCount());
            }
        } else {
            // Every error case needs a classified scan, so scanAdditionalInfo is non-null here.
            scanAdditionalInfo.setIsInvalidScan(true);
        }

        return alert;
    }
}
