/*
 * Chains comparators in list order: compare returns the first nonzero result, so later comparators
 * only break ties, and items that tie on every comparator, or any pair when the list is empty,
 * compare as 0.
 */
package com.brivitra.clinical.todolist.sorting;

import java.util.Comparator;
import java.util.List;

public class CompositeComparator<T> implements Comparator<T> {
    private List<Comparator<T>> comparators;

    public CompositeComparator(List<Comparator<T>> comparators) {
        this.comparators = comparators;
    }

    @Override
    public int compare(T o1, T o2) {
        for(Comparator<T> comparator : comparators) {
            int res = comparator.compare(o1, o2);
            if(res != 0) {
                return res;
            }
        }
        return 0;
    }
}
