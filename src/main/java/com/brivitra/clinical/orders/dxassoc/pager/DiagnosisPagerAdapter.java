/*
 * One page a diagnosis item (an order) of the association screen, by the item's id; the pages
 * leave room at the bottom for the page indicator. Pages are kept only while the screen is
 * attached and loaded.
 */
package com.brivitra.clinical.orders.dxassoc.pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brivitra.clinical.orders.dxassoc.DiagnosisPageFragment;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisPagerAdapter extends FragmentStatePagerAdapter {

    public interface PagerAdapterCallbacks {
        boolean isAttachedAndLoaded();

        boolean isLoaded();
    }

    private final List<String> itemIds;
    private final int indicatorHeight;
    private final PagerAdapterCallbacks callbacks;
    private final SparseArray<DiagnosisPageFragment> pages = new SparseArray<>();

    public DiagnosisPagerAdapter(FragmentManager manager, List<String> itemIds, int indicatorHeight, PagerAdapterCallbacks callbacks) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.itemIds = new ArrayList<>(itemIds);
        this.indicatorHeight = indicatorHeight;
        this.callbacks = callbacks;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return DiagnosisPageFragment.newInstance(itemIds.get(position), indicatorHeight);
    }

    @Override
    public int getCount() {
        return itemIds.size();
    }

    /** Pages are dropped once the screen is detached or no longer loaded. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return callbacks.isAttachedAndLoaded() ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        DiagnosisPageFragment page = (DiagnosisPageFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The page shown at the position, or null while it is not made. */
    public DiagnosisPageFragment getFragmentAt(int position) {
        return callbacks.isLoaded() ? pages.get(position) : null;
    }
}
