/*
 * Page flags a pager adapter reports for each page: the primary state shows the tab's icon and
 * the secondary state its badge.
 */
package com.brivitra.clinical.controls.ViewPager;

public interface PageStateProvider {
    boolean hasPrimaryState(int position);

    boolean hasSecondaryState(int position);
}
