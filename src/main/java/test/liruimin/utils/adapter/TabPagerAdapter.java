/*
 * Supplies a ViewPager with a fixed list of fragments and optional tab titles; the page count
 * equals the fragment count.
 */
package test.liruimin.utils.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<Fragment> fragments;

    public TabPagerAdapter(@NonNull FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    // 用于只传 fragments 的调用
    public TabPagerAdapter(@NonNull FragmentManager fm, ArrayList<Fragment> fragments) {
        // This constructor leaves titles null, so every page title is "".
        super(fm);
        this.fragments = fragments;
    }

    // fragments 为空时返回 0
    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions run from 0 to getCount() - 1, so fragments is non-null whenever this is
        // called.
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // 确保 titles 不为空，提高健壮性
        return titles != null ? titles.get(position) : "";
    }
}
