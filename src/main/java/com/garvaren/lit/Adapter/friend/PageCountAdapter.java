/*
 * Supplies only a page count: one page per joinable room, capped at 200, plus one extra page. It
 * creates no views, and isViewFromObject matches no view to any object.
 */
package com.garvaren.lit.Adapter.friend;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.garvaren.lit.Utility.RoomManager;

public class PageCountAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        // For 350 rooms this gives 201 pages, for 5 rooms 6 pages, and for no rooms 1 page.
        int roomCount = 200; //at most 200
        if (RoomManager.getInstance().getJoinableRoomIds().size() <= 200) {
            roomCount = RoomManager.getInstance().getJoinableRoomIds().size();
        }
        return roomCount + 1; //one extra page
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return false;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
