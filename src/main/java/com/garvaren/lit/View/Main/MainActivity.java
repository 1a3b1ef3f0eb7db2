package com.garvaren.lit.View.Main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.firebase.iid.FirebaseInstanceId;
import com.instabug.library.InstabugTrackingDelegate;
import com.garvaren.lit.Adapter.friend.MainPagerAdapter;
import com.garvaren.lit.Adapter.friend.MainTabsAdapter;
import com.garvaren.lit.Adapter.friend.PageCountAdapter;
import com.garvaren.lit.Adapter.friend.TabStatePagerAdapter;
import com.garvaren.lit.App;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.Utility.BubbleManager;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FacebookManager;
import com.garvaren.lit.Utility.FriendManager;
import com.garvaren.lit.Utility.ImagePicker;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.InvitationHelper;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.LogoutHelper;
import com.garvaren.lit.Utility.NotificationHelper;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.Utility.PubNubRoomManager;
import com.garvaren.lit.Utility.PublisherManager;
import com.garvaren.lit.Utility.PubnubManager;
import com.garvaren.lit.Utility.PushTopicManager;
import com.garvaren.lit.Utility.QrCodeManager;
import com.garvaren.lit.Utility.RefreshManager;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.Utility.SessionSettingsSnackbar;
import com.garvaren.lit.Utility.SnackbarHelper;
import com.garvaren.lit.Utility.UserManager;
import com.garvaren.lit.View.MutualFriend.MutualFriendPanel;
import com.garvaren.lit.View.RoomParticipants.RoomParticipantsPanel;
import com.garvaren.lit.View.Settings.SettingsController;
import com.garvaren.lit.View.Tutorial.TutorialPager;
import com.garvaren.lit.Widget.CircleIndicatorTabLayout;
import com.garvaren.lit.Widget.ProfileCard;
import com.garvaren.lit.Widget.UploadProfileDialog;
import com.garvaren.lit.dialog.ServerDownDialog;
import com.garvaren.lit.event.AuthFailedEvent;
import com.garvaren.lit.event.BaseEvent;
import com.garvaren.lit.event.CameraPauseEvent;
import com.garvaren.lit.event.CameraResumeEvent;
import com.garvaren.lit.event.FacebookChangedEvent;
import com.garvaren.lit.event.FlagEvent;
import com.garvaren.lit.event.GlobalAdapterChangeEvent;
import com.garvaren.lit.event.LoggedInEvent;
import com.garvaren.lit.event.PreviewPausedEvent;
import com.garvaren.lit.event.PreviewResumedEvent;
import com.garvaren.lit.event.ProfileUpdateEvent;
import com.garvaren.lit.event.RoomChangeEvent;
import com.garvaren.lit.event.RoomDestroyedEvent;
import com.garvaren.lit.event.RoomOnlyEvent;
import com.garvaren.lit.event.RoomPayload;
import com.garvaren.lit.event.RoomStateEvent;
import com.garvaren.lit.event.RoomUnlockUiEvent;
import com.garvaren.lit.event.SmsAccountEvent;
import com.garvaren.lit.event.ToggleEvent;
import com.garvaren.lit.event.TouchEvent;
import com.garvaren.lit.event.UserHolder;
import com.garvaren.lit.event.UserProfileUpdateEvent;
import com.garvaren.lit.event.UserSyncEvent;
import com.garvaren.lit.event.UserUpdatedEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen. Behind: the camera preview or the room joined (MainPagerAdapter), under the previews
 * of the neighbouring rooms to swipe to (TabStatePagerAdapter). In front: the home list above the
 * room controls (MainTabsAdapter). Over them: the panels DataHandler keeps. It starts the session
 * managers and answers the events the rest of the app posts for it.
 */
public class MainActivity extends AppCompatActivity {

    private ViewPager backgroundPager;
    private ViewPager roomsPager;
    private ViewPager tabsPager;
    /**
     * The finger-down event, kept until the matching ACTION_UP.
     */
    private MotionEvent touchDown;
    /**
     * Never attached to a window, so it makes no pages; it only holds the room count and position
     * shown by the page dots.
     */
    private ViewPager pageCountPager;
    private MainPagerAdapter mainPagerAdapter;
    private TabStatePagerAdapter tabStatePagerAdapter;
    private MainTabsAdapter mainTabsAdapter;

    private View settingsPanel, friendsPanel, mutualFriendPanel, roomParticipantsPanel, tutorialPanel;
    private ServerDownDialog serverDownDialog;
    private UploadProfileDialog uploadProfileDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("MainActivity", "onCreate");
        setContentView(R.layout.activity_main);

        backgroundPager = (ViewPager) findViewById(R.id.viewPagerBackground);
        roomsPager = (ViewPager) findViewById(R.id.viewPagerRooms);
        tabsPager = (ViewPager) findViewById(R.id.viewPagerTabs);
        settingsPanel = findViewById(R.id.panelSetting);
        friendsPanel = findViewById(R.id.panelFriend);
        mutualFriendPanel = findViewById(R.id.panelMutualFriend);
        roomParticipantsPanel = findViewById(R.id.panelRoomParticipants);
        tutorialPanel = findViewById(R.id.panelTutorial);

        // Session start. The current user is restored first, because PubnubManager reads its id.
        AccountManager.getInstance().init(this);
        DataHandler.getInstance().init(this);
        // The greetings are now in memory; the stored copy is cleared.
        DataHandler.getInstance().clearFriendGreetings(this);
        DataHandler.getInstance().startLoad();
        UserManager.getInstance().init(this);
        FriendManager.getInstance().init(this);
        PubnubManager.getInstance().init(this);
        RoomManager.getInstance().setContext(this);
        PublisherManager.getInstance().setContext(this);
        PushTopicManager.getInstance().setContext(this);
        // The token is null until Firebase has made one; FcmTokenRefreshService stores it then.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            PushTopicManager.getInstance().subscribeTopics(token);
        }
        RefreshManager.getInstance().init(this);
        BubbleManager.getInstance().setContext(this);
        QrCodeManager.getInstance().attachActivity(this);
        // The friends controller outlives this activity: it is re-wired here, as it shows the
        // profile card of a scanned or linked QR code even while its panel is closed.
        DataHandler.getInstance().getFriendsView().attach(this);

        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), backgroundPager);
        backgroundPager.setAdapter(mainPagerAdapter);
        // Page 1 is the middle page that holds the camera or the room.
        backgroundPager.setCurrentItem(1);
        tabStatePagerAdapter = new TabStatePagerAdapter(getSupportFragmentManager(), roomsPager);
        roomsPager.setAdapter(tabStatePagerAdapter);
        roomsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Set by a user drag and cleared once that drag has settled.
            private boolean dragged;

            @Override
            public void onPageScrollStateChanged(int state) {
                // A swipe is dragged before it settles; the adapter's own moves to the tab's page
                // are not.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragged = true;
                }
                if (state != ViewPager.SCROLL_STATE_IDLE || !dragged) {
                    return;
                }
                // Cleared before the tab changes, because setCurrentTab below moves this pager
                // again without a drag. That settle must not count as a swipe.
                dragged = false;
                // The tab's own page is the first when it has no next tab and the second otherwise;
                // the next room's preview lies before it, the previous tab's after it.
                int tabPage = tabStatePagerAdapter.getNextTab().equals("null") ? 0 : 1;
                if (roomsPager.getCurrentItem() == tabPage) {
                    return;
                }
                boolean next = roomsPager.getCurrentItem() < tabPage;
                IntercomHelper.roomSwipe(next ? "next" : "previous");
                String tab = next ? tabStatePagerAdapter.getNextTab() : tabStatePagerAdapter.getPreviousTab();
                if (tab.equals("camera")) {
                    showTab(tab);
                } else {
                    // Joining goes through onRoomPayload, which also moves the tabs and the page
                    // dots.
                    EventBus.getDefault().post(new RoomPayload(RoomManager.getInstance().findRoomById(tab)));
                }
            }
        });
        // The tabs pager lies over the rooms pager and keeps every touch; on the main page it hands
        // each one on first, before it swaps their axes, so sideways swipes page between rooms.
        tabsPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (tabsPager.getCurrentItem() == 1) {
                    // Returning false lets the tabs pager handle the same touch as well.
                    roomsPager.onTouchEvent(event);
                }
                return false;
            }
        });
        mainTabsAdapter = new MainTabsAdapter(getSupportFragmentManager());
        tabsPager.setAdapter(mainTabsAdapter);
        // Page 1 is the main page and page 0 is the home list.
        tabsPager.setCurrentItem(1);
        tabsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Once the home list has been pulled down, the pull-down hint has done its job.
                if (position == 0) {
                    mainTabsAdapter.refreshFirst();
                }
            }
        });
        pageCountPager = new ViewPager(this);
        // The adapter gives the page dots their count.
        pageCountPager.setAdapter(new PageCountAdapter());

        // Reads the push extras user_id, user_ids, notification_type and is_push_notification.
        PubNubRoomManager.getInstance().init(this);
        // A QR code link opened from outside comes as qrcode_id.
        String qrCode = getIntent().getStringExtra("qrcode_id");
        if (qrCode != null && QrCodeManager.getInstance().isQrCode(qrCode)) {
            QrCodeManager.getInstance().processQrCode(qrCode);
        }

        // First run: the tutorial, then the prompt for a profile photo.
        if (!PreferenceHelper.isTutorialShown(this)) {
            tutorialPanel.setVisibility(View.VISIBLE);
            TutorialPager tutorialPager = DataHandler.getInstance().getTutorialPager();
            tutorialPager.setActivity(this);
            tutorialPager.setup();
        } else {
            showUploadProfileIfNeeded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("MainActivity", "onResume");
        AccountManager.getInstance().resume(this);
        UserManager.getInstance().resume(this);
        FriendManager.getInstance().resume(this);
        PubnubManager.getInstance().resume(this);
        RoomManager.getInstance().onResume(this);
        PublisherManager.getInstance().resetContext(this);
        PushTopicManager.getInstance().attachContext(this);
        RefreshManager.getInstance().resume(this);
        BubbleManager.getInstance().hideBubbles();
        NotificationHelper.cancelOnlineNotifications(this, true);

        // Registered only between onResume and onPause, so events posted while paused do not reach
        // these. The sticky AuthFailedEvent is the exception: it is delivered on the next
        // register.
        EventBus.getDefault().register(this);
        EventBus.getDefault().register(DataHandler.getInstance().getFriendsView());
        EventBus.getDefault().register(ProfileCard.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("MainActivity", "onPause");
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(DataHandler.getInstance().getFriendsView());
        EventBus.getDefault().unregister(ProfileCard.getInstance());

        // The session channels and refreshes stop while the screen is paused; onResume starts them
        // again.
        PubnubManager.getInstance().unsubscribeAllForPause();
        PubnubManager.getInstance().resetInitialChannels();
        FriendManager.getInstance().stopRefreshing();
        RefreshManager.getInstance().stopRefresh();
        DataHandler.getInstance().saveAll();

        // The room goes on in a floating bubble while the app is in the background.
        if (RoomManager.getInstance().getCurrentRoom() != null) {
            BubbleManager.getInstance().showBubbles(this);
            BubbleManager.getInstance().showChatBubble();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("MainActivity", "onDestroy");
        PubnubManager.getInstance().unsubscribeAllForDestroy();
        FriendManager.getInstance().release();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ServerConfig.enabled) {
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(ev, this);
        }
        // The main fragments hit-test their own buttons and tiles on these, each as one tap; so one
        // is posted per tap, with where the finger went down, once it lifts without having moved
        // past the touch slop, and none for a swipe.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A copy, because the system reuses ev after dispatch.
            touchDown = MotionEvent.obtain(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && touchDown != null) {
            int slop = ViewConfiguration.get(this).getScaledTouchSlop();
            // For example, with a slop of 16, a finger that moved 9 px across and 12 px down has
            // moved 15 px and still counts as a tap.
            if (Math.hypot(ev.getX() - touchDown.getX(), ev.getY() - touchDown.getY()) <= slop) {
                EventBus.getDefault().post(new TouchEvent(touchDown));
            }
            touchDown = null;
        }
        // Touches always go on to the views, whether or not a tap was posted.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The topmost panel closes first, then the home list returns to the main page, and only
        // then does the activity go back.
        if (mutualFriendPanel.getVisibility() == View.VISIBLE) {
            hideMutualFriendPanel();
        } else if (roomParticipantsPanel.getVisibility() == View.VISIBLE) {
            hideRoomParticipantsPanel();
        } else if (settingsPanel.getVisibility() == View.VISIBLE) {
            DataHandler.getInstance().getSettingsView().goBack();
        } else if (friendsPanel.getVisibility() == View.VISIBLE) {
            DataHandler.getInstance().getFriendsView().goBack();
        } else if (tabsPager.getCurrentItem() == 0) {
            showMainPage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the avatar gallery pick opened by onRequestPermissionsResult and the
        // settings.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // Avatar picked in the settings or from the upload prompt
            SettingsController settings = DataHandler.getInstance().getSettingsView();
            settings.attach(this);
            settings.uploadAvatar(new File(ImagePicker.getImagePath(this, data.getData())));
            // Clears the flag, so the upload prompt is not shown again.
            PreferenceHelper.setProfilePictureShown(this, false);
            if (uploadProfileDialog != null) {
                uploadProfileDialog.dismiss();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Picture holding a QR code
            DataHandler.getInstance().getFriendsView().showQrBitmap(BitmapFactory.decodeFile(ImagePicker.getImagePath(this, data.getData())));
        } else if (requestCode == 100 || requestCode == 101) {
            // Facebook linking or permission started from the settings or the home list
            try {
                FacebookManager.getInstance().handleActivityResult(requestCode, resultCode, data);
            } catch (Exception ignore) { }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 213 (contacts) was asked by SearchByContactsFragment and reaches it through super.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 214 is the storage permission asked by the upload prompt, or by the profile page through
        // its fragment (the fragment's index in the high bits).
        if ((requestCode & 0xffff) == 214 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Opens the gallery with request code 0, so the result arrives as an avatar pick.
            ImagePicker.openGalleryPicker(this, 0);
        }
    }

    //---------------------------------------------------
    // Main page
    //---------------------------------------------------

    public void showMainPage() {
        tabsPager.setCurrentItem(1);
    }

    public void showMainPageHidden() {
        // Jumps to the main page without animation.
        tabsPager.setCurrentItem(1, false);
    }

    public void resetPrimaryViewPager() {
        // Back to the middle page without animation.
        backgroundPager.setCurrentItem(1, false);
    }

    public void setIndicatorTabLayout(CircleIndicatorTabLayout indicator) {
        // The page dots read their count and position from pageCountPager.
        indicator.setViewPager(pageCountPager);
    }

    public void onInviteRequested() {
        InvitationHelper.sendInvitation(this, "");
    }

    public void onMoreRequested() {
        if (RoomManager.getInstance().getCurrentRoom() != null) {
            SessionSettingsSnackbar.showSessionSettings(this, RoomManager.getInstance().getCurrentRoom());
        }
    }

    public void linkAccount() {
        FacebookManager.getInstance().login(this, FacebookManager.LoginMode.LINKING, null, null);
    }

    /**
     * "camera" shows the camera preview, any other value the room with that id.
     */
    private void showTab(String tab) {
        mainPagerAdapter.setSelectedTab(tab);
        // selectedTab must be set before resetPages, because getItem reads it while the pages are
        // rebuilt.
        mainPagerAdapter.resetPages();
        followRooms(tab);
    }

    /**
     * The previews to swipe to and the page dots (one per joinable room and one for the camera)
     * follow the tab shown and the room list.
     */
    private void followRooms(String tab) {
        tabStatePagerAdapter.setCurrentTab(tab);
        pageCountPager.getAdapter().notifyDataSetChanged();
        // A tab that is not in the list, such as "camera", gives index -1 and dot 0. The room at
        // list index 2 gives dot 3.
        pageCountPager.setCurrentItem(RoomManager.getInstance().getJoinableRoomIds().indexOf(tab) + 1);
    }

    //---------------------------------------------------
    // Panels
    //---------------------------------------------------

    public void onSettingsRequested() {
        settingsPanel.setVisibility(View.VISIBLE);
        SettingsController settings = DataHandler.getInstance().getSettingsView();
        settings.attach(this);
        settings.openMainSettings();
    }

    public void openSettingsAndRefresh() {
        onSettingsRequested();
        // Opens the main settings first, then the phone page on top of them.
        DataHandler.getInstance().getSettingsView().openPhoneRequesting();
    }

    public void hideSettingsPanel() {
        settingsPanel.setVisibility(View.GONE);
        DataHandler.getInstance().getSettingsView().clearBackStack();
    }

    public void onFriendsRequested() {
        friendsPanel.setVisibility(View.VISIBLE);
        DataHandler.getInstance().getFriendsView().attach(this);
    }

    public void hideFriendsPanel() {
        friendsPanel.setVisibility(View.GONE);
        DataHandler.getInstance().getFriendsView().clearBackStack();
    }

    public void finishWithBack() {
        // Runs at once, so the back stack is already popped when this returns.
        getSupportFragmentManager().popBackStackImmediate();
    }

    public void showMutualFriend(UserModel user, boolean animated) {
        mutualFriendPanel.setVisibility(View.VISIBLE);
        MutualFriendPanel panel = DataHandler.getInstance().getMutualFriendPanel();
        panel.init(this);
        // The list needs the fragment's view before it is given the user.
        getSupportFragmentManager().executePendingTransactions();
        panel.setUser(user);
    }

    public void hideMutualFriendPanel() {
        mutualFriendPanel.setVisibility(View.GONE);
        removeSharedPanelPage();
    }

    public void showRoomParticipants(RoomModel room, boolean animated) {
        roomParticipantsPanel.setVisibility(View.VISIBLE);
        RoomParticipantsPanel panel = DataHandler.getInstance().getRoomParticipantsPanel();
        panel.init(this);
        // As with the mutual friends panel, the fragment's view must exist before the room is
        // given.
        getSupportFragmentManager().executePendingTransactions();
        panel.setRoom(room);
    }

    public void hideRoomParticipantsPanel() {
        roomParticipantsPanel.setVisibility(View.GONE);
        removeSharedPanelPage();
    }

    /**
     * The mutual friends and room participants panels both keep their page under "mfTag"; it is
     * removed on closing so that the other panel can place its own.
     */
    private void removeSharedPanelPage() {
        Fragment page = getSupportFragmentManager().findFragmentByTag("mfTag");
        if (page != null) {
            // Allows state loss, so the removal does not throw if the activity state has already
            // been saved.
            getSupportFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
        }
    }

    public void hideTutorialPanel() {
        tutorialPanel.setVisibility(View.GONE);
        PreferenceHelper.setTutorialShown(this);
        showUploadProfileIfNeeded();
    }

    private void showUploadProfileIfNeeded() {
        // Set at sign-up; cleared by the prompt's dismiss, a Facebook sign-in or an upload.
        if (PreferenceHelper.isProfilePictureShown(this)) {
            uploadProfileDialog = new UploadProfileDialog(this);
            uploadProfileDialog.show();
        }
    }

    //---------------------------------------------------
    // Events
    //---------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
        if (event instanceof ToggleEvent) {
            // The connection dialog stays up while the network is gone.
            if (((ToggleEvent) event).getFlag()) {
                // A true flag means the network is back.
                App.hideProgress();
            } else {
                App.showProgress(this);
            }
        } else if (event instanceof RoomOnlyEvent || event instanceof RoomChangeEvent) {
            // Back to the camera preview; the room page leaves its room as it is destroyed.
            showTab("camera");
        } else if (event instanceof UserSyncEvent) {
            // Other screens refresh their lists when the user sync ends.
            EventBus.getDefault().post(new GlobalAdapterChangeEvent());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPayload(RoomPayload payload) {
        // Join: the room page replaces the camera, then the room starts joining on it.
        RoomModel room = payload.getRoom();
        // The room page reads the session as soon as it resumes, which is inside resetPages.
        if (room.getSession() == null) {
            // Created here, before showTab, so the session already exists when the room page reads
            // it.
            room.createSession();
        }
        showTab(room.getRoomId());
        // resetPages has committed the new pages, so this hands back the room page just made.
        room.startJoin((RoomFragment) mainPagerAdapter.instantiateItem(backgroundPager, 1));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomStateChanged(RoomStateEvent event) {
        // The tab stays as it is; only the previews and the page dots follow the new room list.
        followRooms(MainPagerAdapter.getSelectedTab());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomDestroyed(RoomDestroyedEvent event) {
        // The room page is gone: the lock banner and the home list follow.
        EventBus.getDefault().post(new RoomUnlockUiEvent());
        EventBus.getDefault().post(new GlobalAdapterChangeEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewPaused(PreviewPausedEvent event) {
        // Passes the preview pause on to listeners of CameraPauseEvent.
        EventBus.getDefault().post(new CameraPauseEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewResumed(PreviewResumedEvent event) {
        EventBus.getDefault().post(new CameraResumeEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerDownEvent(FlagEvent flagEvent) {
        if (flagEvent.getFlag()) {
            if (serverDownDialog == null) {
                // The dialog is made once and reused for every later server-down event.
                serverDownDialog = new ServerDownDialog(this);
            }
            serverDownDialog.show();
        } else if (serverDownDialog != null) {
            serverDownDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendRequest(UserUpdatedEvent event) {
        SnackbarHelper.showFriendRequestSnackbar(this, event.getUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookFriendSuggestion(UserHolder event) {
        SnackbarHelper.showFacebookFriendSnackbar(this, event.getUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAuthFailed(AuthFailedEvent event) {
        // Removed first, so the event is not delivered again at the next register in onResume.
        EventBus.getDefault().removeStickyEvent(event);
        LogoutHelper.logout(this, false);
    }

    // Sign-in, SMS and Facebook changes alter the account, and with it the home list's hyperlink.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoggedIn(LoggedInEvent event) {
        onProfileChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmsAccount(SmsAccountEvent event) {
        onProfileChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFacebookChanged(FacebookChangedEvent event) {
        onProfileChanged();
    }

    private void onProfileChanged() {
        // Both events are posted, one for each kind of listener of a profile change.
        EventBus.getDefault().post(new ProfileUpdateEvent());
        EventBus.getDefault().post(new UserProfileUpdateEvent());
    }
}
