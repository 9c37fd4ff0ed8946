/*
 * Serves pages and tab titles to a fragment pager from two parallel lists indexed by the same
 * position.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter for the history screen. The caller appends the pages to fragmentList and their tab
 * titles to titleList in pairs, before handing the adapter to the pager.
 */
public final class ResultFragment extends FragmentPagerAdapter {
    /**
     * getCount reads only this list, so the pager asks titleList for the same positions; a page
     * added without its title makes getPageTitle throw IndexOutOfBoundsException.
     */
    public final ArrayList<Fragment> fragmentList = new ArrayList<>();
    public final ArrayList<String> titleList = new ArrayList<>();

    public ResultFragment(FragmentManager fragmentManager) {
        // Only the page on screen is resumed, so a page reloads each time it is shown again.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
