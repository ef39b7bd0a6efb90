package com.daltaria.xiaoxin.myself.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.daltaria.xiaoxin.myself.mall.LazyLoadBaseFragment;

import java.util.List;

/**
 * Pager adapter over a list of lazy-loading fragments, with one tab title per fragment (same
 * order, same length).
 */
public class ViewPagerFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<LazyLoadBaseFragment> fragments;
    private final String[] titles;

    public ViewPagerFragmentPagerAdapter(FragmentManager fm, List<LazyLoadBaseFragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet, and
        // it hands out the instances from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or too short titles array gives an empty title.
        return titles != null && position < titles.length ? titles[position] : "";
    }
}
