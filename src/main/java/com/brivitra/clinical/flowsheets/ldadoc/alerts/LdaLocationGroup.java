package com.brivitra.clinical.flowsheets.ldadoc.alerts;

import android.content.Context;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.CustomListItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SuggestedLdaPropertyEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LdaLocationGroup implements Serializable {

    public static class LdaLocationItem implements Serializable{

        private final String displayName;
        private final String value;

        public LdaLocationItem(final String displayName, final String value) {
            this.displayName = displayName;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof  LdaLocationItem) {
                LdaLocationItem other = (LdaLocationItem) obj;
                return getValue().equals(other.getValue());
            } else {
                return false;
            }
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public int hashCode() {
            return getValue().hashCode();
        }
    }

    private final List<LdaLocationItem> items = new ArrayList<>();
    private final String key;
    private final String abbreviation;
    private final boolean multiSelect;

    public LdaLocationGroup(final String key, final String abbreviation, final boolean multiSelect) {
        this.key = key;
        this.abbreviation = abbreviation;
        this.multiSelect = multiSelect;
    }

    public static List<SuggestedLdaPropertyEntity> toSuggestedLdaProperties(final Map<String, List<LdaLocationItem>> selected) {
        final List<SuggestedLdaPropertyEntity> selectedProperties = new ArrayList<>();
        for (final String key : selected.keySet()) {
            final SuggestedLdaPropertyEntity result = new SuggestedLdaPropertyEntity();
            final StringBuilder value = new StringBuilder();
            for (final LdaLocationItem item: selected.get(key)) {
                if (value.length() > 0) {
                    value.append(";");
                }
                value.append(item.getValue());
            }
            result.rowID = key;
            result.value = value.toString();
            selectedProperties.add(result);
        }
        return selectedProperties;
    }

    public static ArrayList<LdaLocationGroup> buildGroups(
            final List<SuggestedLdaPropertyEntity> ldaProperties,
            final FlowsheetsSession session,
            final ColumnEntity column,
            final Context context,
            final DateFormatter dateFormatter) {
        final ArrayList<LdaLocationGroup> tapTargetRows = new ArrayList<>();

        for (final SuggestedLdaPropertyEntity ldaProperty : ldaProperties) {
            final RowEntity row = session.getRowDef(ldaProperty.rowID, column.columnKey);
            final LdaLocationGroup group = new LdaLocationGroup(ldaProperty.rowID, row.abbreviation, row.multiSelect);

            final String[] responses = ldaProperty.value.split("\u0007");
            for (final String response : responses) {
                final CustomListItemEntity customListItem = RowEntity.getListItemFromRootValue(row, response);
                String friendlyValue;
                if (customListItem != null && customListItem.pickerDisplayName != null) {
                    friendlyValue = customListItem.pickerDisplayName;
                } else {
                    friendlyValue = response;
                }
                group.getItems().add(new LdaLocationItem(friendlyValue, response));
            }

            tapTargetRows.add(group);
        }

        Collections.sort(tapTargetRows, new Comparator<LdaLocationGroup>() {
            @Override
            public int compare(final LdaLocationGroup lhs, final LdaLocationGroup rhs) {
                return lhs.getAbbreviation().compareTo(rhs.getAbbreviation());
            }
        });

        return tapTargetRows;
    }

    public List<LdaLocationItem> getItems() {
        return items;
    }

    public String getKey() {
        return key;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof LdaLocationGroup) {
            final LdaLocationGroup other = (LdaLocationGroup) o;
            return getKey().equals(other.getKey());
        } else {
            return false;
        }
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
