/*
 * Supplies two pager pages: position 0 is a new VideoFragment titled "Video", and position 1 a new
 * AudioFragment titled "Audio".
 */
package videomedia.videotomp3.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import videomedia.videotomp3.AudioFragment;
import videomedia.videotomp3.VideoFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    final int pageCount = 2;
    private String pageTitles[] = new String[]{"Video", "Audio"};

    public MainPagerAdapter(FragmentManager fm){
        super(fm);
    }
    public int getCount(){
        return pageCount;
    }

    /**
     * Returns null for any position other than 0 or 1. getCount keeps the pager to those two.
     */
    public Fragment getItem(int position){
        Fragment fragment = null;
        switch (position){
            case 0:
                fragment = new VideoFragment();
                break;
            case 1:
                fragment = new AudioFragment();
                break;
        }
        return fragment;
    }


    /**
     * Indexes pageTitles directly, so its order must match the cases in getItem.
     */
    public CharSequence getPageTitle(int position){
        return pageTitles[position];
    }
}
