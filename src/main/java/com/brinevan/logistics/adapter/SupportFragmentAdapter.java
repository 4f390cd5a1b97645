/*
 * Pages a list the caller supplies: getItem returns the fragment at a position and getCount
 * returns the list's size. The list is kept by reference, not copied.
 */
package com.brinevan.logistics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments.
 */
public class SupportFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragments;

	public SupportFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
