/*
 * Data entry that offers a list of category names as choices, built from either immunization
 * categories or a CategoryList, with an optional limit. Constructors copy the names into options
 * and then check the initial value against them; a value not in the list becomes the detail text.
 * Value changes reach the listener through applyValue and setDetail, and updateValue keeps the
 * newest value at the head of options.
 */
package com.brivitra.clinical.mar.dataentry;

import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.IImmunizationCategory;
import com.brivitra.model.CategoryList;

import java.util.ArrayList;
import java.util.List;

public class CategoryDataEntry extends DataEntry {

    /**
     * Holds names in source order with duplicates kept; getOptions returns this same instance, so
     * callers see later edits made by updateValue.
     */
    private final ArrayList<String> options = new ArrayList<>();
    private Integer limit;
    /**
     * Separate from the value held by DataEntry: setValue writes the base field, while getValue,
     * applyValue and updateValue read or write this one.
     */
    private String value;
    private String detail;

    public CategoryDataEntry(
            String id,
            String title,
            List<? extends IImmunizationCategory> options,
            String value,
            DataRequirement dataRequirement,
            DataEntryListener listener) {

        super(id, title, value, dataRequirement, listener);

        if (options != null) {
            for (int i = 0; i < options.size(); i ++) {

                IImmunizationCategory c = options.get(i);
                this.options.add(c.getName());
            }
        }

        // Runs after the options are filled, so the check sees the full list; the listener can be
        // called from here during construction.
        addOptionIfMissing(value);
    }

    private void addOptionIfMissing(String value) {

        // indexOf uses equals, so a null value matches only a null option. During construction
        // getValue is still null, so only setDetail runs; for example options [A, B] with value C
        // give detail C.
        if (options.indexOf(value) == -1) {

            if (getValue() != null) {
                applyValue(getValue());
            }

            setDetail(value);
        }
    }

    public int getKind() {
        return MarLayouts.data_entry_category;
    }

    @Override
    public void applyValue(String value) {

        // A null value always passes and is reported again; a non-null one is reported only when
        // it differs from this class's value field, which this method does not update itself.
        if (value == null || !value.equals(this.value)) {

            setValue(value);

            getListener().onValueChanged(value);
        }
    }

    public Integer getLimit() {
        return limit;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getValue() {
        return value;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Null is ignored. If the first option equals the current value it is overwritten, else the
     * new value is inserted at the front. Example: options [X, A] with value X, updated to Y, give
     * [Y, A]; with value Z instead they give [Y, X, A].
     */
    public void updateValue(String value) {

        if (value != null) {

            if (options.size() > 0 && options.get(0) != null && options.get(0).equals(this.value)) {
                // The previous value heads the list; replace it in place.
                options.set(0, value);
            } else {
                options.add(0, value);
            }

            this.value = value;

            // When the base display value is not among the options, it is moved into the detail,
            // which notifies the listener, and the base value is then set to the new value.
            if(getDisplayValue() != null && getOptions().indexOf(getDisplayValue()) == -1) {
                setDetail(getDisplayValue());
                setValue(value);
            }
        }
    }

    public void setDetail(String detail) {

        // Every call notifies, even when the detail is unchanged, and the listener receives the
        // detail rather than the value.
        this.detail = detail;

        // Trigger change for this.
        getListener().onValueChanged(detail);
    }

    public CategoryDataEntry(String id,
                             String title,
                             CategoryList categories,
                             String value,
                             DataRequirement dataRequirement,
                             DataEntryListener listener) {

        super(id, title, value, dataRequirement, listener);

        // Null titles are skipped, unlike the immunization constructor, which adds every name.
        if (categories != null && categories.getList() != null) {
            for (int i = 0; i < categories.getList().size(); i ++) {

                if (categories.getList().get(i).getTitle() != null) {
                    this.options.add(categories.getList().get(i).getTitle());
                }
            }
        }

        addOptionIfMissing(value);
    }

    public CategoryDataEntry(
            String id,
            String title,
            CategoryList options,
            String value,
            DataRequirement dataRequirement,
            Integer limit,
            DataEntryListener listener) {

        // The limit is set after delegation, so it is still null while the delegated constructor
        // may notify the listener.
        this(id, title, options, value, dataRequirement, listener);
        this.limit = limit;
    }

    public CategoryDataEntry(
            String id,
            String title,
            List<? extends IImmunizationCategory> options,
            String value,
            DataRequirement dataRequirement,
            Integer limit,
            DataEntryListener listener) {

        this(id, title, options, value, dataRequirement, listener);
        this.limit = limit;
    }

}
