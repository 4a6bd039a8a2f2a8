/*
 * Compares dotted version strings of up to four numeric parts, treating missing parts and null or
 * empty strings as zero.
 */
package com.brivitra.util;

import java.util.regex.Pattern;

public class VersionUtils {

    private static final int[] ZERO_PARTS = new int[] { 0, 0, 0, 0 };

    /**
     * Parts beyond the fourth are ignored and a non-numeric part throws NumberFormatException;
     * ZERO_PARTS is shared, so callers must not modify the returned array.
     */
    private static int[] parseParts(String version){
        int[] version_nums = new int[] { 0, 0, 0, 0 };
        if (version == null || version.length() == 0)
            return ZERO_PARTS;
        String[] version_split = version.split(Pattern.quote("."));
        // each case falls through to fill the lower parts as well
        switch (version_split.length){
            default: version_nums[3] = Integer.parseInt(version_split[3]);
            case 3: version_nums[2] = Integer.parseInt(version_split[2]);
            case 2: version_nums[1] = Integer.parseInt(version_split[1]);
            case 1: version_nums[0] = Integer.parseInt(version_split[0]);
        }
        return version_nums;
    }


    public static int compareVersions(String v1, String v2) {
        int[] v1_parts = parseParts(v1);
        int[] v2_parts = parseParts(v2);

        for (int i = 0; i<4; ++i) {
            if (v1_parts[i] != v2_parts[i]) {
                if (v1_parts[i] > v2_parts[i])
                    return -1;
                else if (v1_parts[i] < v2_parts[i])
                    return 1;
            }
        }
        return 0;
    }

    public static boolean isNewerVersion(String v1, String v2) {
        return compareVersions(v1,v2)>0;
    }
}
