/*
 * Drives the friends panel of MainActivity, where one container shows one page at a time and the
 * title text and action button follow whichever page is shown. Pages call back through
 * FriendTabCallback, and each callback leads to a show method. That method creates the page on
 * first use, hands it this controller and the activity, swaps it into the container and updates
 * the header. Every page goes in under the same tag, so looking up that tag always gives the page
 * on screen, which goBack, clearBackStack and attach rely on. attach must run before the show
 * methods or goBack, since they use the activity and views it stores.
 */
package com.garvaren.lit.View.Friend;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Utility.ImagePicker;
import com.garvaren.lit.Utility.InvitationHelper;
import com.garvaren.lit.View.Main.MainActivity;
import com.garvaren.lit.Widget.ProfileCard;
import com.garvaren.lit.event.UserWrapper;
import com.garvaren.lit.listener.FriendTabCallback;

import org.greenrobot.eventbus.Subscribe;

public class FriendTabController implements View.OnClickListener, FriendTabCallback {
    private MainActivity activity;

    // UI Views
    private TextView titleView;
    private ImageView actionButton;
    private RelativeLayout fragmentContainer;

    // Fragments
    private FriendFragment friendMainFragment;
    private MyFriendFragment friendListFragment;
    private AddFriendFragment addFriendFragment;
    private SearchByContactsFragment contactsSearchFragment;
    private SearchByNameFragment friendSearchFragment;
    private QRCodeScanFragment qrScanFragment;
    private QRCodeDisplayFragment qrDisplayFragment;

    /**
     * Set only by updateTitle. onClick reads it to choose what the action button does, so it has
     * to match the page on screen.
     */
    private Fragment currentFragment;

    public void attach(MainActivity act) {
        activity = act;
        fragmentContainer = (RelativeLayout) activity.findViewById(R.id.FragmentContainerFriend);
        titleView = (TextView) activity.findViewById(R.id.textViewTitleFriend);
        titleView.setText(activity.getString(R.string.friend));
        actionButton = (ImageView) activity.findViewById(R.id.imgFriendActivityAction);
        actionButton.setOnClickListener(this);

        // Show the main fragment, or restore the title of the one already shown
        if (activity.getSupportFragmentManager().findFragmentByTag("fTag") == null) {
            showFriendMain();
        } else {
            updateTitle(activity.getSupportFragmentManager().findFragmentByTag("fTag"));
        }

        // Pages created before this call get the current activity and this controller again. Pages
        // never opened are still null and are skipped.
        if (friendMainFragment != null) {
            friendMainFragment.setCallbacks(this, activity);
        }

        if (friendListFragment != null) {
            friendListFragment.setCallbacks(this, activity);
        }

        if (addFriendFragment != null) {
            addFriendFragment.setup(this, activity);
        }

        if (contactsSearchFragment != null) {
            contactsSearchFragment.setDependencies(this, activity);
        }

        if (friendSearchFragment != null) {
            friendSearchFragment.setDependencies(this, activity);
        }

        if (qrScanFragment != null) {
            qrScanFragment.setCallbacks(this, activity);
        }

        if (qrDisplayFragment != null) {
            qrDisplayFragment.setCallbacks(this, activity);
        }
    }

    // Go back, can pop back to Main Activity
    public void goBack() {
        // The main page is added without a back-stack entry, so there is nothing to pop from it
        // and the panel is hidden instead. From any other page the activity takes the back step,
        // and the header is then set from whatever page the tag lookup finds.
        if (getCurrentFragment() instanceof FriendFragment) {
            activity.hideFriendsPanel();
        } else {
            activity.finishWithBack();
            updateTitle(getCurrentFragment());
        }
    }

    private Fragment getCurrentFragment() {
        return activity.getSupportFragmentManager().findFragmentByTag("fTag");
    }


    @Override
    public void onShowFriendList() {
        showFriendList();
    }

    @Override
    public void onShowAddFriend() {
        showAddFriend();
    }

    @Override
    public void onShowFriendSearch() {
        showFriendSearch();
    }

    @Override
    public void onShowContactsSearch() {
        showContactsSearch();
    }

    @Override
    public void onShowQrDisplay() {
        showQrDisplay();
    }

    // QR code feature
    public void showQrBitmap(Bitmap imageBitmap) {
        // The image goes to the scan page for decoding only when that page exists, is added and is
        // visible; otherwise the bitmap is dropped.
        if (qrScanFragment != null && qrScanFragment.isVisible() && qrScanFragment.isAdded()) {
            qrScanFragment.decodeQRCode(imageBitmap);
        }
    }



    @Override
    public void onSearchByName() {
        showFriendSearch();
    }

    @Override
    public void onSearchByContacts() {
        showContactsSearch();
    }

    @Override
    public void onInviteFriends() {
        InvitationHelper.sendInvitation(activity, "");
    }

    @Override
    public void onScanQrCode() {
        showQrScan();
    }

    @Override
    public void onClearBackStack() {
        clearBackStack();
    }


    @Subscribe
    public void onQRCodeScanSearchReturn(final UserWrapper userWrapper) {
        // Nothing happens before attach has set the activity, or when the wrapper carries no user.
        // The card is shown on the UI thread because EventBus's default mode delivers on the
        // posting thread.
        if (activity != null && userWrapper.getUser() != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProfileCard.getInstance().show(activity, userWrapper.getUser());
                }
            });
        }
    }

    /**
     * This is the root page, added without animation or a back-stack entry, so it forms the bottom
     * of the panel and goBack closes the panel from it.
     */
    private void showFriendMain() {
        if (friendMainFragment == null) {
            friendMainFragment = FriendFragment.newInstance();
            friendMainFragment.setCallbacks(this, activity);
        }
        replaceFragment(friendMainFragment, false, false);
        updateTitle(friendMainFragment);
    }

    /**
     * Like the other pages, it is created once and reused on later visits. It is added with
     * animation and a back-stack entry, so back returns to the page before it.
     */
    private void showFriendList() {
        if (friendListFragment == null) {
            friendListFragment = MyFriendFragment.newInstance();
            friendListFragment.setCallbacks(this, activity);
        }
        replaceFragment(friendListFragment, true, true);
        updateTitle(friendListFragment);
    }

    private void showAddFriend() {
        if (addFriendFragment == null) {
            addFriendFragment = AddFriendFragment.newInstance();
            addFriendFragment.setup(this, activity);
        }
        replaceFragment(addFriendFragment, true, true);
        updateTitle(addFriendFragment);
    }

    private void showFriendSearch() {
        if (friendSearchFragment == null) {
            friendSearchFragment = SearchByNameFragment.newInstance();
            friendSearchFragment.setDependencies(this, activity);
        }
        replaceFragment(friendSearchFragment, true, true);
        updateTitle(friendSearchFragment);
    }

    private void showContactsSearch() {
        if (contactsSearchFragment == null) {
            contactsSearchFragment = SearchByContactsFragment.newInstance();
            contactsSearchFragment.setDependencies(this, activity);
        }
        replaceFragment(contactsSearchFragment, true, true);
        updateTitle(contactsSearchFragment);
    }

    /**
     * This is the only public show method, and the only page built with its constructor instead of
     * newInstance. Otherwise it follows the same create-once, animate and push steps.
     */
    public void showQrScan() {
        if (qrScanFragment == null) {
            qrScanFragment = new QRCodeScanFragment();
            qrScanFragment.setCallbacks(this, activity);
        }
        replaceFragment(qrScanFragment, true, true);
        updateTitle(qrScanFragment);
    }

    private void showQrDisplay() {
        if (qrDisplayFragment == null) {
            qrDisplayFragment = QRCodeDisplayFragment.newInstance();
            qrDisplayFragment.setCallbacks(this, activity);
        }
        replaceFragment(qrDisplayFragment, true, true);
        updateTitle(qrDisplayFragment);
    }

    /**
     * The four animations are enter, exit, pop enter and pop exit. Going forward, the new page
     * slides in from the right and the old one leaves to the left; going back reverses this.
     * commitAllowingStateLoss lets the swap run even after the activity has saved its state, and
     * such a change may then be lost on restore.
     */
    private void replaceFragment(Fragment fragment, boolean animated, boolean backStack) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (animated) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        }

        // replace removes whatever the container held, so the shared tag resolves only to the page
        // added here.
        fragmentTransaction.replace(fragmentContainer.getId(), fragment, "fTag");

        if (backStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Also records the page in currentFragment. The scan and display pages set their own action
     * icons, and the other list and search pages set the cancel icon. The contacts-search branch
     * changes only the title, so the icon of the previous page stays. A null argument or an
     * unknown type leaves the header unchanged but still overwrites currentFragment.
     */
    private void updateTitle(Fragment fragment) {
        currentFragment = fragment;
        if (fragment instanceof FriendFragment) {
            titleView.setText(activity.getString(R.string.friend_title));
            actionButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cancel_pink));
        } else if (fragment instanceof MyFriendFragment) {
            titleView.setText(activity.getString(R.string.friend_list));
            actionButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cancel_pink));
        } else if (fragment instanceof AddFriendFragment) {
            titleView.setText(activity.getString(R.string.add_friend));
            actionButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cancel_pink));
        } else if (fragment instanceof SearchByNameFragment) {
            titleView.setText(activity.getString(R.string.add_friend));
            actionButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_cancel_pink));
        } else if (fragment instanceof QRCodeScanFragment) {
            titleView.setText("QR Code Scan");
            actionButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_qrcode_upload_photo));
        } else if (fragment instanceof QRCodeDisplayFragment) {
            titleView.setText("QR Code Display");
            actionButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_qrcode_share));
        } else if (fragment instanceof SearchByContactsFragment) {
            titleView.setText(activity.getString(R.string.search_by_contacts));
        }
    }

    /**
     * Pops two entries synchronously, so the title can be read right after. For example, with
     * main, then add friend, then search by name shown, the two pops leave the main page and its
     * title. When fewer entries exist, a pop on an empty stack just returns false.
     */
    public void clearBackStack() {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.popBackStackImmediate();
            fragmentManager.popBackStackImmediate();
            updateTitle(getCurrentFragment());
        }
    }

    @Override
    public void onClick(View v) {
        // On the friend, list and search pages the button closes the panel. On the scan page it
        // offers a choice of image source.
        if (v.getId() == R.id.imgFriendActivityAction) {
            if (currentFragment instanceof FriendFragment) {
                activity.hideFriendsPanel();
            } else if (currentFragment instanceof MyFriendFragment) {
                activity.hideFriendsPanel();
            } else if (currentFragment instanceof AddFriendFragment) {
                activity.hideFriendsPanel();
            } else if (currentFragment instanceof SearchByNameFragment) {
                activity.hideFriendsPanel();
            } else if (currentFragment instanceof SearchByContactsFragment) {
                activity.hideFriendsPanel();
            } else if (currentFragment instanceof QRCodeScanFragment) {
                ImagePicker.showImageSourceSnackbar(activity,1);
            } else if (currentFragment instanceof QRCodeDisplayFragment) {
            }
        }
    }

}
