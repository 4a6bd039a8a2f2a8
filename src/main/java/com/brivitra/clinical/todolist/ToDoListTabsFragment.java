package com.brivitra.clinical.todolist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.google.android.material.tabs.TabLayout;

public class ToDoListTabsFragment extends BaseFragment
{

    private ToDoPagerAdapter pagerAdapter;
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setTitle(ToDoListStringIds.title);
        // The content view is set before calling super, and super's return value becomes the
        // fragment's view.
        setContentView(inflater.inflate(ToDoListLayoutIds.tabsLayout, container, false));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(ToDoListViewIds.pager);

        // Keeps one page on each side of the current one alive, so moving to a neighbouring tab
        // does not recreate it.
        viewPager.setOffscreenPageLimit(1);
        // The child fragment manager nests the page fragments inside this fragment, and the
        // adapter is also kept in a field.
        viewPager.setAdapter(pagerAdapter = new ToDoPagerAdapter(getChildFragmentManager()));

        TabLayout tabLayout = view.findViewById(ToDoListViewIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(androidx.appcompat.widget.ThemeUtils.getThemeAttrColor(getContext(), ToDoListAttrIds.tabLayoutStyleAttr));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Content is shown only after the pager and tabs are fully wired.
        showContent();
    }
}
