package com.brivitra.clinical.todolist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brivitra.clinical.todolist.edit.ToDoListFragment;

public class ToDoPagerAdapter extends FragmentStatePagerAdapter {

	public ToDoPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new ToDoListFragment();
		}
		return new Fragment();
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}
}
