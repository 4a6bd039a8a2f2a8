/*
 * Checks that VersionUtils compares versions by numeric parts, with null or missing parts counting
 * as zero, and that isNewerVersion reports the second argument being newer.
 */
package com.brivitra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionUtilsTest {
    @Test
    public void comparesNumericPartsAndTreatsMissingPartsAsZero() {
        assertEquals(0, VersionUtils.compareVersions("10.2", "10.2.0.0"));
        assertEquals(0, VersionUtils.compareVersions(null, "0"));
        // The result is positive when the second argument is newer: 10 beats 9 as a number, so
        // "1.10" is newer than "1.9" and the call gives 1.
        assertEquals(1, VersionUtils.compareVersions("1.9", "1.10"));
        assertEquals(-1, VersionUtils.compareVersions("2.0.0.1", "2"));
        assertTrue(VersionUtils.isNewerVersion("9.8.1", "9.8.2"));
        assertFalse(VersionUtils.isNewerVersion("9.8.2", "9.8.2"));
    }
}
