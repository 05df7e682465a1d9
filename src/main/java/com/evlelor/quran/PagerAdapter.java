package com.evlelor.quran;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The reader's two pages: 0 is the full surah, 1 is word by word. The fragments are told through
 * setUserVisibleHint when their page is shown or left.
 */
public class PagerAdapter extends FragmentPagerAdapter {
    private final int tabCount;

    public PagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return TextFragment.newInstance();
        }
        return WordFragment.newInstance();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
