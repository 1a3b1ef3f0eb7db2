/*
 * Keeps a fixed three-page pager in which the middle page shows the selected tab and the side
 * pages are empty, so the user can swipe away from it. The selected tab is static and shared by
 * every instance. setSelectedTab stores a room id or "camera", and resetPages rebuilds the pages
 * around that value.
 */
package com.garvaren.lit.Adapter.friend;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.View.Main.CameraPreviewFragment;
import com.garvaren.lit.View.Main.EmptyFragment;
import com.garvaren.lit.View.Main.RoomFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private ViewPager pager;
    private static String selectedTab = "camera";

    public MainPagerAdapter(FragmentManager fm, ViewPager viewPager) {
        super(fm);
        this.pager = viewPager;
    }

    public void setSelectedTab(String roomId) {
        selectedTab = roomId;
    }

    /**
     * Hides the pager while it rebuilds. getItemPosition returns POSITION_NONE, so the notify
     * recreates every page; the pager then jumps to page 1 without animation and is shown again.
     */
    public void resetPages() {
        pager.setVisibility(View.GONE);
        super.notifyDataSetChanged();
        pager.setCurrentItem(1, false);
        pager.setVisibility(View.VISIBLE);
    }

    public static String getSelectedTab() {
        return selectedTab;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) { // pseudo_left
            return EmptyFragment.newInstance();
        } else if (position == 1) { // current
            // The string "camera" selects the camera preview; any other value is passed on as a
            // room id.
            if (selectedTab.equals("camera")) {
                return CameraPreviewFragment.newInstance();
            } else {
                return RoomFragment.newInstance(selectedTab);
            }
        } else if (position == 2) { // next
            return EmptyFragment.newInstance();
        } else {
            return EmptyFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void finishUpdate(ViewGroup viewGroup) {
        // NullPointerException and IllegalStateException from the base class are logged and
        // swallowed; other exceptions still propagate.
        try {
            super.finishUpdate(viewGroup);
        } catch (NullPointerException e) {
            Logger.error("Rotation Bug", "Ignore the NPE in FragmentStatePagerAdapter.finishUpdate");
        } catch (IllegalStateException e) {
            Logger.error("Rotation Bug", "IllegalStateException in FragmentStatePagerAdapter.finishUpdate");
        }
    }
}
