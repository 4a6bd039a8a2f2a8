/*
 * A category list: its entries in order, found by value.
 */
package com.brivitra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CategoryList implements Serializable {
    private List<CategoryValue> list = new ArrayList<>();

    public List<CategoryValue> getList() {
        return list;
    }

    public void setList(List<CategoryValue> list) {
        this.list = list == null ? new ArrayList<CategoryValue>() : list;
    }

    public void add(CategoryValue value) {
        list.add(value);
    }

    // The entry with the value, or null.
    public CategoryValue getCategory(String value) {
        for (CategoryValue category : list) {
            if (Objects.equals(category.getValue(), value)) return category;
        }
        return null;
    }

    // Entries by value, in list order; a repeated value keeps the first entry.
    public Map<String, CategoryValue> getAllValues() {
        final Map<String, CategoryValue> values = new LinkedHashMap<>();
        for (CategoryValue category : list) {
            if (!values.containsKey(category.getValue())) values.put(category.getValue(), category);
        }
        return values;
    }
}
