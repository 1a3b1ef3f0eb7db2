/*
 * Builds a pager of up to three pages around the current tab, in a sequence where "camera" comes
 * first and the joinable rooms follow in RoomManager's order. setCurrentTab is the entry point: it
 * stores the tab and lets updateLayout pick a page mode and the neighbouring tabs. It then
 * rebuilds every page and selects the one for that mode. The page mode is also the page count, so
 * mode 1 gives one page, mode 2 two and mode 3 three. getItem reads the room list live, and a
 * lookup outside it yields a pseudo room with the id "null".
 */
package com.garvaren.lit.Adapter.friend;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.View.Main.EmptyFragment;
import com.garvaren.lit.View.Main.PseudoRoomFragment;

public class TabStatePagerAdapter extends FragmentStatePagerAdapter {
    private ViewPager pager;
    /**
     * Place of the current tab in the sequence: 0 for camera and i + 1 for the room at list index
     * i, so the last room gives the room count.
     */
    private int       currentIndex = 0;
    /**
     * Static, so every instance and getCurrentTab share one current tab.
     */
    private static String currentTab = "camera";
    /**
     * Neighbour tab ids, kept with nextTab; "null" marks no neighbour and "camera" the camera tab.
     */
    private String previousTab = "null";
    private String nextTab = "null";
    /**
     * 1 when there are no rooms, 2 at either end of the sequence and 3 in the middle; getCount
     * returns it directly.
     */
    private int pageMode = 1;

    public TabStatePagerAdapter(FragmentManager fm, ViewPager viewPager) {
        super(fm);
        this.pager = viewPager;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The pager is hidden while its pages are rebuilt. updateLayout must run before the notify so
     * that getCount and getItem see the new mode; since getItemPosition returns POSITION_NONE,
     * every page is recreated.
     */
    public void setCurrentTab(String roomId) {
        pager.setVisibility(View.GONE);
        currentTab = roomId;
        updateLayout();
        super.notifyDataSetChanged();
        if (pageMode == 1) {
            // Default Mode
            pager.setCurrentItem(0);
        } else if (pageMode == 2) {
            // First row / Last row
            if (currentIndex == 0) {
                // At camera the empty current page is page 1, after the pseudo room; at the last
                // room it is page 0, before the pseudo room.
                pager.setCurrentItem(1);
            } else if (currentIndex == RoomManager.getInstance().getJoinableRoomIds().size()) {
                pager.setCurrentItem(0);
            }
        } else if (pageMode == 3) {
            // Middle
            pager.setCurrentItem(1);
        }
        pager.setVisibility(View.VISIBLE);
    }

    public static String getCurrentTab() {
        return currentTab;
    }
    public String getPreviousTab() {
        return previousTab;
    }
    public String getNextTab() {
        return nextTab;
    }

    private void updateLayout() {
        // Mode choice for rooms [r1, r2, r3]: camera and r3 are the ends and give mode 2, while r2
        // gives mode 3. With a single room, any tab gives mode 2.
        if (RoomManager.getInstance().getJoinableRoomIds().size() == 0) {
            // Default Mode
            pageMode = 1;
        } else if (RoomManager.getInstance().getJoinableRoomIds().size() == 1) {
            // First or last row
            pageMode = 2;
        } else if (currentTab.equals("camera")) {
            // First row
            pageMode = 2;
        } else if (currentTab.equals(RoomManager.getInstance().getJoinableRoomIds().get(RoomManager.getInstance().getJoinableRoomIds().size() - 1))) {
            // Last row
            pageMode = 2;
        } else {
            // Middle Mode
            pageMode = 3;
        }
        // For r2 in [r1, r2, r3] this yields currentIndex 2, previousTab r1 and nextTab r3; for r3
        // it yields currentIndex 3, previousTab r2 and nextTab "null".
        if (pageMode == 1) {
            currentIndex = 0;
            nextTab = "null";
            previousTab = "null";
        } else if (pageMode == 2) {
            // First row
            if (currentTab.equals("camera")) {
                currentIndex = 0;
                previousTab = "null";
                nextTab = RoomManager.getInstance().getJoinableRoomIds().get(0);
            } else {
                // Last row
                currentIndex = RoomManager.getInstance().getJoinableRoomIds().size();
                nextTab = "null";
                // With one room, any tab other than camera counts as that last room, and camera
                // comes before it.
                if (RoomManager.getInstance().getJoinableRoomIds().size() == 1) {
                    previousTab = "camera";
                } else {
                    previousTab = RoomManager.getInstance().getJoinableRoomIds()
                            .get(RoomManager.getInstance().getJoinableRoomIds().indexOf(currentTab) - 1); //one before currentTab
                }
            }
        } else if (pageMode == 3) {
            currentIndex = RoomManager.getInstance().getJoinableRoomIds().indexOf(currentTab) + 1;
            nextTab = RoomManager.getInstance().getJoinableRoomIds()
                    .get(RoomManager.getInstance().getJoinableRoomIds().indexOf(currentTab) + 1); //one after currentTab
            // A room no longer in the list (index -1) has the camera before it, as the first has.
            if (RoomManager.getInstance().getJoinableRoomIds().indexOf(currentTab) <= 0) {
                previousTab = "camera";
            } else {
                previousTab = RoomManager.getInstance().getJoinableRoomIds()
                        .get(RoomManager.getInstance().getJoinableRoomIds().indexOf(currentTab) - 1); //one before currentTab
            }
        }
    }

    /**
     * Pages run opposite to the sequence: a page left of the current one shows the next room and a
     * page right of it the previous room. The current page itself is always an empty fragment.
     */
    @Override
    public Fragment getItem(int position) {
        // In mode 1 the single page is empty.
        if (pageMode == 1) {
            if (position == 0) { // pseudo_left
                return EmptyFragment.newInstance();
            } else if (position == 1) { // current
                return EmptyFragment.newInstance();
            } else if (position == 2) { // next
                return EmptyFragment.newInstance();
            } else {
                return EmptyFragment.newInstance();
            }
        } else if (pageMode == 2) {
            // At camera, page 0 holds a pseudo view of the first room and page 1 is the empty
            // current page.
            if (currentIndex == 0) {
                if (position == 0) { // pseudo_left
                    // First
                    try {
                        return PseudoRoomFragment.newInstance(RoomManager.getInstance().getJoinableRoomIds().get(0));
                    } catch (IndexOutOfBoundsException e) {
                        return PseudoRoomFragment.newInstance("null");
                    }
                } else if (position == 1) { // current
                    return EmptyFragment.newInstance();
                } else if (position == 2) { // next
                    return EmptyFragment.newInstance();
                } else {
                    return EmptyFragment.newInstance();
                }
            } else if (currentIndex == RoomManager.getInstance().getJoinableRoomIds().size()) {
                // Last
                if (RoomManager.getInstance().getJoinableRoomIds().size() <= 1) {
                    // With at most one room, both pages are empty.
                    if (position == 0) { // pseudo_left
                        return EmptyFragment.newInstance();
                    } else if (position == 1) { // current
                        return EmptyFragment.newInstance();
                    } else if (position == 2) { // next
                        return EmptyFragment.newInstance();
                    } else {
                        return EmptyFragment.newInstance();
                    }
                } else {
                    if (position == 0) { // pseudo_left
                        return EmptyFragment.newInstance();
                    } else if (position == 1) { // current
                        // Page 1 shows the room before the last one, at index size - 2; with rooms
                        // [r1, r2, r3] that is r2.
                        try {
                            return PseudoRoomFragment.newInstance(
                                    RoomManager.getInstance().getJoinableRoomIds().get(
                                            RoomManager.getInstance().getJoinableRoomIds().size() - 1 - 1)
                            );
                        } catch (IndexOutOfBoundsException e) {
                            return PseudoRoomFragment.newInstance("null");
                        }
                    } else if (position == 2) { // next
                        return EmptyFragment.newInstance();
                    } else {
                        return EmptyFragment.newInstance();
                    }
                }
            } else {
                // Reached only when currentIndex is at neither end, which updateLayout does not
                // produce in mode 2 unless the room list has changed since.
                return EmptyFragment.newInstance();
            }
        } else if (pageMode == 3) {
            // Others
            if (currentIndex == 1) { // First non-camera fragment
                // currentIndex 1 is the first room: page 0 shows the second room, and page 2 stays
                // empty because camera comes before it.
                if (position == 0) { // pseudo_left
                    try {
                        return PseudoRoomFragment.newInstance(RoomManager.getInstance().getJoinableRoomIds().get(1));
                    } catch (IndexOutOfBoundsException e) {
                        return PseudoRoomFragment.newInstance("null");
                    }
                } else if (position == 1) { // current
                    return EmptyFragment.newInstance();
                } else if (position == 2) { // next
                    return EmptyFragment.newInstance();
                } else {
                    return EmptyFragment.newInstance();
                }
            } else {
                // For r2 in [r1, r2, r3], currentIndex is 2: page 0 shows get(2) = r3, the next
                // room, and page 2 shows get(0) = r1, the previous one.
                if (position == 0) { // pseudo_left
                    try {
                        return PseudoRoomFragment.newInstance(
                                RoomManager.getInstance().getJoinableRoomIds().get(currentIndex)
                        );
                    } catch (IndexOutOfBoundsException e) {
                        return PseudoRoomFragment.newInstance("null");
                    }
                } else if (position == 1) { // current
                    return EmptyFragment.newInstance();
                } else if (position == 2) { // next
                    try {
                        return PseudoRoomFragment.newInstance(
                                RoomManager.getInstance().getJoinableRoomIds().get(currentIndex - 1 - 1));
                    } catch (IndexOutOfBoundsException e) {
                        return PseudoRoomFragment.newInstance("null");
                    }
                } else {
                    return EmptyFragment.newInstance();
                }
            }
        } else {
            return EmptyFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return pageMode;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void finishUpdate(ViewGroup viewGroup) {
        // Logs and swallows the same two exception types as MainPagerAdapter; anything else
        // propagates.
        try {
            super.finishUpdate(viewGroup);
        } catch (NullPointerException e) {
            Logger.error("Rotation Bug", "Ignore the NPE in FragmentStatePagerAdapter.finishUpdate");
        } catch (IllegalStateException e) {
            Logger.error("IllegalStateException", e.toString());
        }
    }
}
