/*
 * Supplies one BaseFragment page per news category, creating each page on first request and
 * caching it in an array indexed by position. Tab titles come from the category values. Only page
 * 0 gets the articles string in its arguments, and every page gets its position.
 */
package com.daltaria.xiaoxin.service.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.daltaria.xiaoxin.model.EduNewsData;
import com.daltaria.xiaoxin.service.fragment.BaseFragment;

public class TopEduAdapter extends FragmentPagerAdapter {
    private EduNewsData eduNewsData;
    private String dataString;
    private Fragment[] fragments;


    public TopEduAdapter(FragmentManager fm, EduNewsData eduNewsData) {
        super(fm);
        this.eduNewsData = eduNewsData;
        // The cache is sized once from the category count, so the category list must not grow
        // while the adapter is in use, or getItem will index past the array.
        fragments = new Fragment[eduNewsData.categorys.size()];

    }
    public TopEduAdapter(FragmentManager fm, EduNewsData eduNewsData,String dataString) {
        super(fm);
        this.eduNewsData = eduNewsData;
        this.dataString = dataString;
        fragments = new Fragment[eduNewsData.categorys.size()];

    }

    @Override
    public Fragment getItem(int position) {

        if (fragments[position] == null) {
            fragments[position] = new BaseFragment();
            Bundle bundle =  new Bundle();
            if(position==0){
                // With the two-argument constructor dataString is null, so page 0 gets a null
                // articles entry.
                bundle.putString("articles", dataString);
            }
            bundle.putInt("position", position);
            fragments[position].setArguments(bundle);
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return eduNewsData.categorys.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return eduNewsData.categorys.get(position).value;
    }
}
