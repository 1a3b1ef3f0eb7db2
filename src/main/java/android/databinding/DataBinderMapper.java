package android.databinding;

import android.view.View;

import com.garvaren.lit.R;
import com.garvaren.lit.databinding.FriendBinding;
import com.garvaren.lit.databinding.FriendPaddingBinding;
import com.garvaren.lit.databinding.MutualFriendItemBinding;
import com.garvaren.lit.databinding.MyFriendItemBinding;
import com.garvaren.lit.databinding.VideoGridElementBinding;

/**
 * What the data-binding compiler generates for an app: DataBindingUtil asks it which layout a
 * root tag ("layout/<name>_0") belongs to and for that layout's binding class. The layouts and
 * classes are the five in com.garvaren.lit.databinding.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    /**
     * Returns null for any layout id not listed here, so a caller has to treat null as meaning
     * there is no binding class for that layout.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.viewholder_friend:
                return FriendBinding.bind(view, bindingComponent);
            case R.layout.viewholder_friend_padding:
                return FriendPaddingBinding.bind(view, bindingComponent);
            case R.layout.viewholder_mutual_friend:
                return MutualFriendItemBinding.bind(view, bindingComponent);
            case R.layout.viewholder_myfriend:
                return MyFriendItemBinding.bind(view, bindingComponent);
            case R.layout.videogrid_element:
                return VideoGridElementBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only merge-rooted layouts bind several views; none of these layouts is one.
        return null;
    }

    /**
     * A null or unknown tag maps to 0. Android never issues 0 as a resource id, so 0 means the
     * view does not belong to one of these layouts.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/viewholder_friend_0":
                return R.layout.viewholder_friend;
            case "layout/viewholder_friend_padding_0":
                return R.layout.viewholder_friend_padding;
            case "layout/viewholder_mutual_friend_0":
                return R.layout.viewholder_mutual_friend;
            case "layout/viewholder_myfriend_0":
                return R.layout.viewholder_myfriend;
            case "layout/videogrid_element_0":
                return R.layout.videogrid_element;
        }
        return 0;
    }

    /**
     * The id is used directly as an index into sKeys. Any id outside 0..2 gives null; for example,
     * 2 gives "friend".
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * Variable ids as the binding classes use them: 1 is the room profile, 2 the friend (the
     * video tile's user also takes 2).
     */
    private static class InnerBrLookup {
        /**
         * The array order must match the variable ids the binding classes use. Index 0, "_all", is
         * the data-binding id that refreshes every variable.
         */
        static String[] sKeys = new String[]{
                "_all",
                "profile",
                "friend"};
    }
}
