/*
 * Drives the mutual friends panel inside MainActivity. init finds the title, dismiss button and
 * container, then either adds a new list fragment under the tag "mfTag" or takes over the one the
 * fragment manager already holds. setUser keeps the user and forwards it to that fragment, so init
 * must run before setUser for the user to reach the list.
 */
package com.garvaren.lit.View.MutualFriend;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.View.Main.MainActivity;

public class MutualFriendPanel {

    private MainActivity activity;
    private RelativeLayout container;
    /**
     * Null until init creates or finds a MutualFriendFragment; while it is null, setUser only
     * stores the user.
     */
    private MutualFriendFragment friendFragment;

    private TextView title;
    private ImageView dismissButton;

    private UserModel user;

    public void init(MainActivity activity) {
        this.activity = activity;

        container = (RelativeLayout) this.activity.findViewById(R.id.FragmentContainerMutualFriend);
        title = (TextView) activity.findViewById(R.id.textViewTitleMutualFriend);
        title.setText(this.activity.getString(R.string.mutual_friends)); // default
        dismissButton = (ImageView) this.activity.findViewById(R.id.imgDismissMutualFriend);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding is left to the activity; nothing in this panel removes the fragment.
                MutualFriendPanel.this.activity.hideMutualFriendPanel();
            }
        });

        // A fragment already under "mfTag" means one was added before, so only the title is
        // refreshed and no second fragment is added; a restored friend list is taken over.
        if (this.activity.getSupportFragmentManager().findFragmentByTag("mfTag") == null) {
            showFriendFragment();
        } else {
            updateTitle(this.activity.getSupportFragmentManager().findFragmentByTag("mfTag"));
            if (this.activity.getSupportFragmentManager().findFragmentByTag("mfTag") instanceof MutualFriendFragment) {
                friendFragment = (MutualFriendFragment) this.activity.getSupportFragmentManager().findFragmentByTag("mfTag");
            }
        }

        // The new activity reaches the fragment this panel created or took over.
        if (friendFragment != null) {
            friendFragment.setActivity(activity);
        }
    }

    public void setUser(UserModel user) {
        this.user = user;

        if (friendFragment != null) {
            friendFragment.setUser(user);
        }
    }

    public UserModel getUser() {
        return user;
    }

    private void showFriendFragment() {
        // An instance this panel already holds is reused; only a newly made one is handed the
        // activity here.
        if (friendFragment == null) {
            friendFragment = MutualFriendFragment.newInstance();
            friendFragment.setActivity(activity);
        }

        replaceFragment(friendFragment, false, false);
        updateTitle(friendFragment);
    }

    private void replaceFragment(Fragment fragment, boolean isAnimated, boolean addToBackStack) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (isAnimated) {
            transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        }
        // replace drops whatever fragment sits in the container and files this one under "mfTag",
        // the tag that init looks for.
        transaction.replace(container.getId(), fragment, "mfTag");
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // The commit is allowed even after the activity has saved its state, accepting that the
        // change may be lost on restore. It is applied asynchronously, so findFragmentByTag may
        // not see it at once.
        transaction.commitAllowingStateLoss();
    }

    private void updateTitle(Fragment fragment) {
         // For any other fragment type, the title stays as it is.
         if (fragment instanceof MutualFriendFragment) {
            title.setText(activity.getString(R.string.mutual_friends));
        }
    }
}
