/*
 * Supplies the two pages of a FragmentPagerAdapter, with HomeFragment at position 0 and
 * AppListFragment at position 1, and gives no page titles.
 */
package videomedia.videotomp3;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {

    final int pageCount = 2;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions other than 0 and 1 return null; getCount keeps the pager inside that range.
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;


            case 1:
                fragment = new AppListFragment();
                break;
            default:

        }

        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages have no titles.
        return null;
    }
}
