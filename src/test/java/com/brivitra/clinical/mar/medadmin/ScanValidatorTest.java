/*
 * A scanned package against the admin's packaging: the first scan of an admin with none sets the
 * bag key and count on it; a later bag must carry the same key, and a single package where bags
 * are expected is refused, the refused scan being marked invalid.
 */
package com.brivitra.clinical.mar.medadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.clinical.mar.medadmin.ScanValidator.ScanValidationResult;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScanValidatorTest {
    @Test
    public void theFirstBagSetsTheKeyAndLaterBagsMustMatchIt() {
        Admin admin = new Admin();
        assertEquals(ScanValidationResult.NoError, ScanValidator.validateScan(admin, bag("K1", 2), false));
        assertEquals("K1", admin.getSubsequentMatch());
        assertEquals(2, admin.getSubsequentPackageCount());

        assertEquals(ScanValidationResult.NoError, ScanValidator.validateScan(admin, bag("K1", 2), false));
        AdditionalInfo other = bag("K2", 2);
        assertEquals(ScanValidationResult.ScannedDispenseMismatch, ScanValidator.validateScan(admin, other, false));
        assertTrue(other.getIsInvalidScan());
        AdditionalInfo single = bag(null, 1);
        assertEquals(ScanValidationResult.ScannedSinglePackage, ScanValidator.validateScan(admin, single, false));
        assertTrue(single.getIsInvalidScan());
        assertFalse(bag("K1", 2).getIsInvalidScan());
    }

    private static AdditionalInfo bag(String key, int count) {
        AdditionalInfo info = new AdditionalInfo();
        set(info, "subsequentMatch", key);
        set(info, "subsequentPackageCount", count);
        return info;
    }

    private static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
