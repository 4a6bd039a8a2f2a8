/*
 * Orders version strings with nulls first and hands non-null pairs to
 * VersionUtils.compareVersions, keeping that method's sign.
 */
package com.brivitra.util;

import java.io.Serializable;
import java.util.Comparator;

class VersionComparator implements Comparator<String>, Serializable {
    @Override
    public int compare(String o1, String o2) {
        if (o1 == o2) return 0;
        if (o1 == null) return -1;
        if (o2 == null) return 1;

        return VersionUtils.compareVersions(o1,o2);
    }
}
