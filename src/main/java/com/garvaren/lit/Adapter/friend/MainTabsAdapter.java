/*
 * Serves two fragments made once in the constructor. Position 1 returns the DefaultFragment and
 * every other position the FriendFragment, the same instances on each call.
 */
package com.garvaren.lit.Adapter.friend;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvaren.lit.View.Main.DefaultFragment;
import com.garvaren.lit.View.Main.FriendFragment;

public class MainTabsAdapter extends FragmentStatePagerAdapter {
    private DefaultFragment firstFragment;
    private FriendFragment  secondFragment;

    public MainTabsAdapter(FragmentManager fm) {
        super(fm);

        firstFragment = DefaultFragment.newInstance();
        secondFragment = FriendFragment.newInstance();
    }

    @Override
    public Fragment getItem(int position) {
        return position == 1 ? firstFragment : secondFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Acts on the held DefaultFragment directly, not through the pager.
     */
    public void refreshFirst() {
        firstFragment.hidePullDownHint();
    }
}
