/*
 * The orders the patient list can be sorted in. Each has the value the server uses for the list's
 * sort, the id of its item in the sort menu, and a comparator over the list's patients in the
 * direction the display metadata holds (names compared in the formatter's locale, empty values
 * last). The user's last choice is kept on the device.
 */
package com.brivitra.patientmanagement.sort;

import android.content.Context;
import android.preference.PreferenceManager;

import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.SortablePatient;
import com.brivitra.patientmanagement.ResourceIds;
import com.brivitra.patientmanagement.patientlist.PatientListItemType;
import com.brivitra.util.ValueHolder;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Sort orders of the patient list, each pairing the value used for the server's sort with the id
 * of its sort-menu item. fromMenuId maps a tapped menu item back to its order. getValueOnDisc and
 * setValueOnDisc keep the user's last choice in the default shared preferences under the order's
 * enum name. instantiateComparator builds a comparator over SortablePatient for this order; it
 * reads the direction and the location source from the display metadata once, when the comparator
 * is built.
 */
public enum PatientListFilter implements ValueHolder<Integer> {
    ByName(1, ResourceIds.sortByName),
    ByLocation(2, ResourceIds.sortByLocation),
    ByNewResults(3, ResourceIds.sortByNewResults),
    ByNewNotes(4, ResourceIds.sortByNewNotes),
    ByNextDue(5, ResourceIds.sortByNextDue);

    private static final String PREFERENCE_KEY = "com.brivitra.patientmanagement.PatientListFilter";

    private final int value;
    private final int menuId;

    PatientListFilter(int value, int menuId) {
        this.value = value;
        this.menuId = menuId;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    public int getMenuId() {
        return menuId;
    }

    /**
     * @return the filter of that sort menu item, or null when the item is no sort order.
     */
    public static PatientListFilter fromMenuId(int menuId) {
        // Scans in declaration order, so if two orders shared a menu id, the first declared would
        // win.
        for (PatientListFilter filter : values()) {
            if (filter.menuId == menuId) {
                return filter;
            }
        }
        return null;
    }

    /**
     * @return the order last saved on this device, ByName when none was.
     */
    public static PatientListFilter getValueOnDisc(Context context) {
        // The choice is stored by enum name, so renaming a constant loses a saved choice; a
        // missing entry reads as ByName.
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_KEY, ByName.name());
        for (PatientListFilter filter : values()) {
            if (filter.name().equals(name)) {
                return filter;
            }
        }
        // A stored name that matches no constant also falls back to ByName.
        return ByName;
    }

    public static void setValueOnDisc(PatientListFilter filter, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFERENCE_KEY, filter.name()).apply();
    }

    public Comparator<SortablePatient> instantiateComparator(DateFormatter dateFormatter, final PatientListDisplayMetadata displayMetadata) {
        // Text keys compare in the formatter's locale, or in the device default locale when no
        // formatter is given.
        final Collator collator = Collator.getInstance(dateFormatter != null ? dateFormatter.getLocale() : Locale.getDefault());
        // Without metadata the order is ascending, and ByLocation uses the location rather than
        // the service unit.
        final boolean ascending = displayMetadata == null || displayMetadata.ascending;
        final boolean serviceUnit = displayMetadata != null && displayMetadata.showServiceUnit;
        return new Comparator<SortablePatient>() {
            @Override
            public int compare(SortablePatient lhs, SortablePatient rhs) {
                int result;
                // The keys stay null for the two status orders, so both sides count as missing
                // there and the result is always flipped by direction.
                Object lhsKey = null;
                Object rhsKey = null;
                switch (PatientListFilter.this) {
                    case ByLocation:
                        lhsKey = serviceUnit ? lhs.getServiceUnit() : lhs.getLocation();
                        rhsKey = serviceUnit ? rhs.getServiceUnit() : rhs.getLocation();
                        result = compareText(collator, (String) lhsKey, (String) rhsKey);
                        break;
                    case ByNewResults:
                        result = compareStatus(lhs, rhs, PatientListItemType.Results);
                        break;
                    case ByNewNotes:
                        result = compareStatus(lhs, rhs, PatientListItemType.Notes);
                        break;
                    case ByNextDue:
                        lhsKey = lhs.getTimeNextDue();
                        rhsKey = rhs.getTimeNextDue();
                        result = compareDates((Date) lhsKey, (Date) rhsKey);
                        break;
                    default:
                        lhsKey = lhs.getName();
                        rhsKey = rhs.getName();
                        result = compareText(collator, (String) lhsKey, (String) rhsKey);
                        break;
                }
                // When exactly one key is missing, the result is returned unflipped, so empty
                // values sort last in both directions. Example, descending ByName: "" against
                // "Ann" gives 1 from compareText and is returned as 1, so the empty name still
                // comes after; "Ann" against "Bob" gives a negative result, which is flipped to
                // positive.
                if (isMissing(lhsKey) != isMissing(rhsKey)) {
                    return result;
                }
                return ascending ? result : -result;
            }
        };
    }

    /**
     * An empty string counts as missing, just like null.
     */
    private static boolean isMissing(Object value) {
        return value == null || "".equals(value);
    }

    private static int compareText(Collator collator, String lhs, String rhs) {
        boolean lhsEmpty = lhs == null || lhs.isEmpty();
        boolean rhsEmpty = rhs == null || rhs.isEmpty();
        if (lhsEmpty || rhsEmpty) {
            // Boolean.compare puts the empty side after the other: empty against "Ann" gives 1,
            // and two empty values give 0.
            return Boolean.compare(lhsEmpty, rhsEmpty);
        }
        return collator.compare(lhs, rhs);
    }

    // Patients flagged with the higher status come first.
    private static int compareStatus(SortablePatient lhs, SortablePatient rhs, PatientListItemType type) {
        // The arguments are swapped, so an ascending sort runs by descending status: status 2
        // against 0 gives -1.
        return Integer.compare(rhs.getStatusValue(type.getValue()), lhs.getStatusValue(type.getValue()));
    }

    private static int compareDates(Date lhs, Date rhs) {
        if (lhs == null || rhs == null) {
            // Null dates sort last: null against a date gives 1, and two nulls give 0.
            return Boolean.compare(lhs == null, rhs == null);
        }
        return lhs.compareTo(rhs);
    }
}
