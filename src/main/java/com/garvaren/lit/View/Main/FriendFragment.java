/*
 * Shows the friends list: a RecyclerView whose FriendAdapter sections (rooms, friend requests,
 * offline friends, suggestions and a hyperlink row) are rebuilt from RoomManager and DataHandler
 * by refreshAdapter. The retained fragment is on the EventBus from onCreate to onDestroy, and the
 * adapter only between onResume and onPause. Most bus handlers move to the UI thread, note a row
 * position before refreshAdapter and another after it, and pass both to animateChange. That method
 * turns them into RecyclerView notifications and falls back to a full refresh on -1 or an index
 * error. A search box filters the lists, a logo animation runs while suggestions load, and a
 * one-time greeting snackbar can appear.
 */
package com.garvaren.lit.View.Main;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaren.lit.R;
import com.garvaren.lit.Adapter.friend.FriendAdapter;
import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Utility.ClickTracker;
import com.garvaren.lit.Utility.DataHandler;
import com.garvaren.lit.Utility.FacebookManager;
import com.garvaren.lit.Utility.FriendManager;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.Utility.PreferenceHelper;
import com.garvaren.lit.Utility.RoomManager;
import com.garvaren.lit.Utility.SmsAccountManager;
import com.garvaren.lit.Utility.ViewAnimations;
import com.garvaren.lit.Widget.LinearLayoutTextViewWithImages;
import com.garvaren.lit.Widget.LitSnackbarMid;
import com.garvaren.lit.Widget.WrapContentLinearLayoutManager;
import com.garvaren.lit.dialog.StrangerDangerDialog;
import com.garvaren.lit.event.GlobalAdapterChangeEvent;
import com.garvaren.lit.event.ProfileUpdateEvent;
import com.garvaren.lit.event.RoomJoinInfo;
import com.garvaren.lit.event.RoomPayload;
import com.garvaren.lit.event.RoomStateEvent;
import com.garvaren.lit.event.TouchEvent;
import com.garvaren.lit.event.UpdateEvents;
import com.garvaren.lit.event.UserFlagPayload;
import com.garvaren.lit.event.UserListEvent;
import com.garvaren.lit.event.UserLoadEvent;
import com.garvaren.lit.event.UserRetrieveEvent;
import com.garvaren.lit.event.UserStateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FriendFragment extends Fragment implements View.OnClickListener,
                                                        FriendAdapter.RoomSelectListener,
                                                        FriendAdapter.FriendSectionListener,
                                                        StrangerDangerDialog.Listener {
    private final static String TAG = "Main.FriendFragment";

    /**
     * Takes no arguments and sets none, so the fragment needs no Bundle; its data comes from
     * RoomManager, DataHandler and FriendManager and from bus events.
     */
    public static FriendFragment newInstance() {
        Logger.info(TAG, "newInstance");
        FriendFragment fragment = new FriendFragment();
        return fragment;
    }

    /*----------
     * This class Life Cycle Method
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because the instance is retained, onCreate and onDestroy run once for its whole life,
        // while onCreateView runs again each time the view is re-created. Registering here keeps
        // the fragment subscribed even while it has no view or activity, which is why the handlers
        // below check getActivity() first.
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");

        // Require retain object / instance
        setRetainInstance(true);

        // Register as event subscriber
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the views, wires the search box and buttons, and builds the adapter through
     * setupRecyclerView. The adapter exists only after this has run, and onResume and the bus
     * handlers that touch it rely on that order. The collapse button gets no click listener here:
     * taps on it are recognised from TouchEvent in onDispatchClickEvent. The friend detail button
     * gets its listener in refreshAdapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");

        // Inflate Layout
        View v = inflater.inflate(R.layout.fragment_main_friendlist, container, false);

        // Reference RecyclerView
        this.friendRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        // Reference Setting Button
        this.settingButton = (ImageView)v.findViewById(R.id.imgSetting);

        // Reference Friend Button
        this.friendDetailButton = (ImageView)v.findViewById(R.id.imgFriendDetail);

        // Reference Collapse Button
        this.collapseButton = (ImageView)v.findViewById(R.id.imgCollapse);

        // Get Greeting View
        this.greetingContainer = (ViewGroup)v.findViewById(R.id.greeting_background);

        // Reference Loading Image
        this.loadingImage = (ImageView)v.findViewById(R.id.imgLoading);
        // White is the resting image; the timer below swaps in colored variants, and both the
        // finish and the stop path return to this one.
        this.loadingImage.setImageResource(R.drawable.ic_standard_word_white);

        // Get Search Edit
        this.searchEdit = (EditText) v.findViewById(R.id.edtSearch);

        // Only turns the cursor on; text input and filtering are handled by SearchTextWatcher.
        this.searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
            }
        });

        // Set Search Watcher
        this.searchEdit.addTextChangedListener(new SearchTextWatcher());

        // Any editor action, such as the keyboard's search or done key, hides the soft keyboard.
        // Returning false tells the framework the action was not consumed, so its default handling
        // still runs.
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        // Losing focus to another view also hides the keyboard, through ClickTracker with the
        // field's own view passed in.
        this.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ClickTracker.hideKeyboard(FriendFragment.this.getActivity(), v);
                }
            }
        });

        // Create onClickListener for each buttons
        this.settingButton.setOnClickListener(this);
        // The logo doubles as a scroll-to-top button; see the imgLoading case in onClick.
        this.loadingImage.setOnClickListener(this);

        // Start Loading Animation
        if (!FriendManager.getInstance().isRefreshing()) {
            // Starts the timer only when FriendManager is not already refreshing; otherwise the
            // logo keeps the white image set above.
            startLoadingAnimation();
        }

        // Set up Recycler View
        setupRecyclerView();

        return v;
    }

    /**
     * Runs on every return to the screen, including after a configuration change re-created the
     * view. It reloads the data before anything is drawn and hands the adapter the current
     * MainActivity, which can be a new activity instance for a retained fragment. The cast
     * requires the host to be a MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");

        // Data first, then adapter.refresh to redraw with it.
        refreshAdapter();

        this.adapter.setActivity((MainActivity)getActivity());
        this.adapter.refresh();
        // Paired with the unregister in onPause. Greenrobot EventBus throws if the same subscriber
        // is registered twice, so the two calls must stay in these two callbacks.
        EventBus.getDefault().register(this.adapter);

        // Acts at most once per fragment instance and only when at least one offline friend is
        // listed; see showGreetingIfNeeded.
        showGreetingIfNeeded();

        // Refresh Displayed UserModel information
        EventBus.getDefault().post(new UserStateEvent(null, UserStateEvent.StateType.INITIAL_RETRIEVE));
    }

    /**
     * Only the adapter is unregistered here. The fragment keeps receiving events while paused and
     * keeps calling refreshAdapter, and onResume redraws the whole list anyway.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
        EventBus.getDefault().unregister(this.adapter);
    }

    /**
     * Counterpart of the register in onCreate; a retained fragment reaches onDestroy only when it
     * is finally removed, so no bus handler runs after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");

        // De-Register as event subscriber
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only logs the hint; the greeting and touch logic check isVisible() rather than this value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.info(TAG, "setUserVisibleHint: " + isVisibleToUser);
    }

    /*----------
     * This class interface method
     */


    @Override
    public void onClick(View v) {
        // Handles clicks for the views that set this fragment as listener: the settings button and
        // logo from onCreateView, and the friend detail button from refreshAdapter. Navigation
        // cases check isAdded() and the MainActivity type before casting, so a click arriving
        // after detach or on another host does nothing. Settings and friend detail hide the
        // keyboard first so it does not stay over the next page.
        switch(v.getId()) {
            case R.id.imgCollapse:
                if (isAdded() && getActivity() instanceof MainActivity) {
                    // Request Collapse MainActivity
                    ((MainActivity)this.getActivity()).showMainPage();
                }
                break;
            case R.id.imgSetting:
                ClickTracker.hideKeyboard(this.getActivity());
                // Request Show Setting
                if (isAdded() && getActivity() instanceof MainActivity) {
                    ((MainActivity)this.getActivity()).onSettingsRequested();
                }
                break;
            case R.id.imgFriendDetail:
                ClickTracker.hideKeyboard(this.getActivity());
                if (isAdded() && getActivity() instanceof MainActivity) {
                    ((MainActivity)this.getActivity()).onFriendsRequested();
                }
                break;
            case R.id.imgLoading:
                // The logo scrolls the list back to its first row; the null check covers a click
                // before the list is bound.
                if (this.friendRecyclerView != null) {
                    this.friendRecyclerView.smoothScrollToPosition(0);
                }
                break;
        }
    }

    /*----------
     * This class method
     */
    private RecyclerView friendRecyclerView;
    /**
     * Created in setupRecyclerView and kept for the fragment's life. refreshAdapter and
     * animateChange use it without a null check, so they need onCreateView to have run.
     */
    private FriendAdapter adapter;
    /**
     * Kept as a field so the scroll listener and the ADD_ROOM scroll check can query child counts
     * and positions.
     */
    private WrapContentLinearLayoutManager layoutManager;

    private ImageView loadingImage;

    private ImageView settingButton;
    private ImageView friendDetailButton;
    private ImageView collapseButton;

    private ViewGroup greetingContainer;
    private LitSnackbarMid greetingSnackbar;

    private EditText searchEdit;

    /**
     * Scratch values written by the scroll listener on each downward scroll and read right after;
     * they carry no meaning between scrolls.
     */
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Null until startLoadingAnimation first runs, and then holds only the most recently started
     * timer.
     */
    private CountDownTimer loadingTimer;

    private StrangerDangerDialog requestDialog;

    /**
     * Lower-cased text of the search box. Empty means no filter, and refreshAdapter tests
     * isEmpty() to decide whether to filter.
     */
    private String searchQuery = "";

    /**
     * Set as soon as a greeting is scheduled, not when it shows, so at most one greeting is
     * scheduled per fragment instance; the retained instance keeps the flag across configuration
     * changes.
     */
    private boolean greetingShown = false;
    /**
     * Once the user dismisses the request section it stays hidden for this instance:
     * refreshAdapter forces the request header off, and the BECOME_FRIEND_REQUEST case skips its
     * insert.
     */
    private boolean friendRequestDismissed = false;
    /**
     * Session-only counterpart of the hyperlink preference checked in shouldShowSuggestions; set
     * by onSuggestionsClicked.
     */
    private boolean hyperlinkDismissed = false;

    /**
     * Wires the list in a fixed order: layout manager and adapter first, then the item animator
     * setting, then refreshAdapter to fill the adapter, then the scroll listener that pages in
     * suggestions. The adapter takes this fragment as both its room-select and section listener,
     * and the host activity must be a MainActivity for the cast to succeed.
     */
    private void setupRecyclerView() {
        // Init layout manager
        this.layoutManager = new WrapContentLinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        // Set up adapter
        this.adapter = new FriendAdapter((MainActivity)this.getActivity(), this, this);
        // Seeded before the first refreshAdapter, which recomputes it anyway and turns it off
        // again while a search is active.
        this.adapter.setHyperlinkShown(shouldShowSuggestions());
        // Set up recycler view
        this.friendRecyclerView.setLayoutManager(this.layoutManager);
        this.friendRecyclerView.setAdapter(this.adapter);

        ((SimpleItemAnimator)this.friendRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // With change animations off, notifyItemChanged rebinds a row in place instead of
        // cross-fading two copies, which matters because the handlers below fire it for profile
        // and room updates. The cast relies on the list keeping the default item animator.
        refreshAdapter();

        // Pages in suggestions as the user nears the end of the list; onScrollStateChanged only
        // defers to the base class.
        this.friendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls (positive dy) can reach the end, so upward movement skips
                // the check.
                if (dy > 0) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();

                    // Example: with 20 rows, the first visible at 12 and 5 children laid out, 12 +
                    // 5 = 17 reaches 20 - 3, so a load starts. The isLoadingSuggestions test keeps
                    // repeated scroll callbacks from requesting again while a load runs.
                    visibleItemCount = layoutManager.getChildCount();

                    // Load more suggestions when near the end of the list
                    if (!FriendManager.getInstance().isLoadingSuggestions() && visibleItemCount + firstVisibleItem >= totalItemCount - 3) {
                        FriendManager.getInstance().loadSuggestedFriends(false, false);
                    }
                }
            }
        });
    }

    /**
     * Cycles the logo through ten colored images at random for up to 30 seconds. The timer ticks
     * every 70 ms, about 428 times in all, and onFinish restores white. It ends early when
     * stopLoadingAnimation cancels it after suggestions return. Each call replaces loadingTimer
     * with a new timer.
     */
    private void startLoadingAnimation() {
        Logger.info(TAG, "startLoadingAnimation");
        this.loadingTimer = new CountDownTimer(30000, 70) {
            @Override
            public void onTick(long millisUntilFinished) {
                Random rand = new Random();
                // The expression reduces to nextInt(10), a value from 0 to 9 inclusive, so each
                // numbered case maps to one of the ten colored images.
                switch(rand.nextInt((9 - 0) + 1) + 0) {
                    case 0:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_0);
                        break;
                    case 1:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_1);
                        break;
                    case 2:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_2);
                        break;
                    case 3:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_3);
                        break;
                    case 4:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_4);
                        break;
                    case 5:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_5);
                        break;
                    case 6:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_6);
                        break;
                    case 7:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_7);
                        break;
                    case 8:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_8);
                        break;
                    case 9:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_color_9);
                        break;
                    default:
                        loadingImage.setImageResource(R.drawable.ic_standard_word_white);
                        break;
                }
            }

            @Override
            public void onFinish() {
                // Resets to white when the full 30 seconds pass without a cancel.
                loadingImage.setImageResource(R.drawable.ic_standard_word_white);
            }
        };
        this.loadingTimer.start();
    }

    /**
     * Called when the suggestion list arrives. Cancelling stops further ticks, and the image is
     * reset here because a cancelled CountDownTimer does not call onFinish.
     */
    private void stopLoadingAnimation() {
        Logger.info(TAG, "stopLoadingAnimation");
        // No timer runs when the friend manager was already refreshing as the view was created.
        if (this.loadingTimer != null) this.loadingTimer.cancel();
        this.loadingImage.setImageResource(R.drawable.ic_standard_word_white);
    }

    /**
     * Schedules the greeting snackbar 2.5 seconds out, only while the fragment is attached and
     * visible, at least one offline friend is listed and no greeting was scheduled before. The
     * conditions are checked again when the delay ends, since the fragment may have been hidden or
     * detached meanwhile; the greeting is then dropped for good, because greetingShown is already
     * true.
     */
    private void showGreetingIfNeeded() {
        if (isAdded() && isVisible() && getFriendList().size() > 0 && !this.greetingShown) {
            // The Handler binds to the calling thread's looper. Both callers run on the main
            // thread (onResume and a runOnUiThread block), so the delayed runnable can touch
            // views.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && isVisible()) {
                        showGreetingSnackbar();
                    }
                }
            }, 2500);
            this.greetingShown = true;
        }
    }

    /**
     * Builds the greeting as a custom snackbar: an empty, indefinite LitSnackbarMid anchored to
     * the greeting container, with padding and background cleared and its own text hidden, holding
     * an inflated hint_greetfriend layout. The layout is tagged "Greeting" so
     * showGreetingSentAnimation can find it later. It stays until the dismiss icon is tapped or
     * the sent animation closes it, and greetingSnackbar keeps the reference for both.
     */
    private void showGreetingSnackbar() {
        // Init Greeting Snackbar (indefinite duration)
        this.greetingSnackbar = LitSnackbarMid.make(this.greetingContainer, "", Snackbar.LENGTH_INDEFINITE, LitSnackbarMid.Position.BOTTOM, false);

        // Init SnackBar Layout
        LitSnackbarMid.SnackbarLayout snackbarLayout = (LitSnackbarMid.SnackbarLayout)this.greetingSnackbar.getView();

        // Clear Padding and background
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));

        // Remove Original Text
        TextView snackbarTextView = (TextView)snackbarLayout.findViewById(R.id.snackbar_text);
        // INVISIBLE hides the stock text view while it still takes its space in the snackbar
        // layout.
        snackbarTextView.setVisibility(View.INVISIBLE);

        // Set Custom Layout
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View greeting_layout = inflater.inflate(R.layout.hint_greetfriend, greetingContainer, false);
        greeting_layout.setTag("Greeting");

        snackbarLayout.addView(greeting_layout);

        // Init Say Hi Text
        LinearLayoutTextViewWithImages linearLayoutTextViewWithImages = (LinearLayoutTextViewWithImages)greeting_layout.findViewById(R.id.textViewWithImages);

        linearLayoutTextViewWithImages.addTextAndImage(getString(R.string.tap_say_hi), getActivity().getResources().getDrawable(R.drawable.ic_sayhi));

        // Set Dismiss Button Event
        ImageView dismissImage = (ImageView)greeting_layout.findViewById(R.id.imgDismiss);
        // Dismissing only closes the snackbar; greetingShown stays true, so no new greeting is
        // scheduled.
        dismissImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                greetingSnackbar.dismiss();
            }
        });

        this.greetingSnackbar.show();
    }

    /**
     * Reacts to a say-hi by swapping the snackbar's content: a "GreetingSent" layout is added,
     * faded in while the "Greeting" layout fades out, and the snackbar closes 2 seconds later.
     * Does nothing when no greeting snackbar was ever built. It depends on showGreetingSnackbar
     * having added the view tagged "Greeting".
     */
    private void showGreetingSentAnimation() {

        // Check Greeting Snackbar Exist
        if (this.greetingSnackbar != null) {

            // Build Sent Layout and add to Snackbar view
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View greeting_sent_Layout = inflater.inflate(R.layout.hint_greetfriend_send, greetingContainer, false);
            greeting_sent_Layout.setTag("GreetingSent");
            // Starts invisible so that it appears only through the fadeIn below.
            greeting_sent_Layout.setVisibility(View.INVISIBLE);

            LitSnackbarMid.SnackbarLayout snackbarLayout = (LitSnackbarMid.SnackbarLayout)this.greetingSnackbar.getView();
            snackbarLayout.addView(greeting_sent_Layout);

            // Obtain Greeting Layout View from Snackbar
            View greeting_layout = this.greetingSnackbar.getView().findViewWithTag("Greeting");

            // Fade in Sent Layout
            ViewAnimations.fadeIn(greeting_sent_Layout, 200, 200);
            // Fade out Greeting Layout
            ViewAnimations.fadeOut(greeting_layout, 200, 0);

            // Closes the snackbar 2000 ms after the swap starts.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Close Snackbar
                    greetingSnackbar.dismiss();
                }
            }, 2000);
        }
    }

    /**
     * Called when a room row is tapped, through onRoomClicked; the dialog reports back to
     * onPositive or onNegative with the same room.
     */
    public void showRequestDialog(RoomModel room){
        // Built anew on each call, so the dialog answers for the room just tapped.
        this.requestDialog=new StrangerDangerDialog(getActivity(),this, room);
        this.requestDialog.show();
    }

    /**
     * Shows the suggestions hyperlink only when the user has not dismissed it this session, has
     * not hidden it in preferences, and still lacks a Facebook login or an SMS account. Example:
     * logged into Facebook with no SMS account gives true; with both it gives false. During a
     * search refreshAdapter overrides the result to false.
     */
    private boolean shouldShowSuggestions() {
        return
                !this.hyperlinkDismissed &&
                !PreferenceHelper.isHyperlinkHidden(getActivity()) &&
                (!FacebookManager.getInstance().isLoggedIn() || !SmsAccountManager.getInstance().isSmsCreated());
    }

    /**
     * Redraws the row of a user whose profile arrived. The position is found before
     * refreshAdapter, so the change targets the row as it stood before the reload. It passes the
     * UserLoadEvent RETRIEVE constant; in animateChange that branch only calls notifyItemChanged,
     * and a position of -1 turns it into a full refresh.
     */
    @Subscribe
    public void onGetUserProfileReturnEvent(final UserRetrieveEvent event) {

        // Bus events may arrive on a background thread. Adapter access and notifications are moved
        // to the UI thread. Events that arrive while the retained fragment is detached are
        // dropped, here and in the handlers below; onResume refreshes the list.
        if (getActivity() == null) return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Events without a user carry no row to update and are ignored.
                if (event != null && event.getUser() != null) {
                    int triggeredPos = adapter.findPosition(event.getUser());
                    System.out.println("FriendAdapter Debug, onGetUserProfileReturnEvent: " + event.getUser().getId());
                    System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                    System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                    System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                    System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                    System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                    System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                    System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());
                    // Refresh Adapter Data Source before Detection
                    refreshAdapter();
                    System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                    System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                    System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                    System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                    System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                    System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                    System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());

                    animateChange(UserLoadEvent.LoadType.RETRIEVE,triggeredPos,0);
                }
            }
        });



    }

    /**
     * Same flow as the profile handler, for a user's relation data: old position, reload, then
     * notifyItemChanged at that position, or a full refresh if the position is -1.
     */
    @Subscribe
    public void onGetUserRelationReturnEvent(final UserLoadEvent event) {
        if (getActivity() == null) return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (event != null && event.getUser() != null) {
                    System.out.println("Animation Debug, onGetUserRelationReturnEvent");
                    int triggeredPos = adapter.findPosition(event.getUser());
                    System.out.println("FriendAdapter Debug, onGetUserRelationReturn    : " + event.getUser().getId());
                    System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                    System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                    System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                    System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                    System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                    System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                    System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());
                    // Refresh Adapter Data Source before Detection
                    refreshAdapter();
                    System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                    System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                    System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                    System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                    System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                    System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                    System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());
                    animateChange(UserLoadEvent.LoadType.RETRIEVE,triggeredPos,0);
                }

            }
        });

    }

    /**
     * Stops the logo animation once a suggestion list response arrives; other list types leave it
     * running. stopLoadingAnimation needs onCreateView to have bound loadingImage.
     */
    @Subscribe
    public void onAPIReturned(UserListEvent event) {
        if (event.getListType() == UserListEvent.ListType.SUGGESTION) {
            stopLoadingAnimation();
        }
    }

    /**
     * Central handler for user state changes. It records whether the user was in the suggestion
     * list and the user's row before refreshAdapter and the row after it, then chooses per event
     * type between animateChange with those positions, a direct adapter call, or a full refresh.
     * Events without a user, including the INITIAL_RETRIEVE that onResume posts with a null user,
     * are ignored. It ends by trying the greeting, since an offline friend may just have appeared.
     */
    @Subscribe
    public void onFriendListUpdate(final UserStateEvent event) {
        if (getActivity() == null) return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.getUser() != null) {

                    // Try update suggestedPositionItem
                    if (event.getType() == UserStateEvent.StateType.REMOVE_FROM_SUGGEST) {
                        // This block already runs on the UI thread, so runOnUiThread inside
                        // updateSuggestedFriendItem executes at once: the suggestion row is
                        // removed and the data reloaded before the code below runs. The switch has
                        // no REMOVE_FROM_SUGGEST case, so nothing more is notified for it.
                        updateSuggestedFriendItem(event.getUser());
                    }

                    // Before Refresh, Check is already in suggested list
                    boolean isAddedListUpdate = false;
                    // Must be computed before refreshAdapter replaces the suggestion list;
                    // BECOME_PENDING uses it to remove the user's old suggestion row before
                    // inserting the new one.
                    for (UserModel suggestionModel : adapter.getSuggestedList()) {
                        if (suggestionModel.getId().equals(event.getUser().getId())) {
                            isAddedListUpdate = true;
                            break;
                        }
                    }

                    // before refresh data
                    int triggeredPos = adapter.findPosition(event.getUser());
                    System.out.println("FriendAdapter Debug, onFriendListUpdate         : " + event.getUser().getId());
                    System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                    System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                    System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                    System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                    System.out.println("FriendAdapter Debug, Original PendingList       : " + adapter.getSuggestedFacebookList().size());
                    System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                    System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                    System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());
                    // Refresh Adapter Data Source before Detection
                    refreshAdapter();
                    System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                    System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                    System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                    System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                    System.out.println("FriendAdapter Debug, Updated PendingList        : " + adapter.getSuggestedFacebookList().size());
                    System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                    System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                    System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());

                    // after refresh data
                    int updatedTriggeredPos = adapter.findPosition(event.getUser());

                    switch (event.getType()) {
                        case INITIAL_RETRIEVE:
                            System.out.println("Animation Debug, onFriendListUpdate, INITIAL_RETRIEVE");
                            // INITIAL_RETRIEVE and INITIAL_ORM_RETRIEVE both rebind every row;
                            // positions 0, 0 keep animateChange off its -1 fallback.
                            animateChange(UserStateEvent.StateType.INITIAL_RETRIEVE, 0, 0);
                            break;
                        case INITIAL_ORM_RETRIEVE:
                            System.out.println("Animation Debug, onFriendListUpdate, INITIAL_RETRIEVE");
                            animateChange(UserStateEvent.StateType.INITIAL_RETRIEVE, 0, 0);
                            break;
                        case FEED:
                            System.out.println("Animation Debug, onFriendListUpdate, FEED");
                            // A feed change can move the friend, since friends are sorted by feed time.
                            adapter.refresh();
                            break;
                        case BECOME_FRIEND_REQUEST:
                            System.out.println("Animation Debug, onFriendListUpdate, BECOME_FRIEND_REQUEST");
                            adapter.onUserStateChanged(UserStateEvent.StateType.BECOME_FRIEND_REQUEST, event.getUser());
                            // Only the first follower makes the request row appear at position 0.
                            // Later requests are left to onUserStateChanged, and nothing changes
                            // while the section is dismissed.
                            if (DataHandler.getInstance().getFollowers().size() == 1 && !friendRequestDismissed) {
                                // If a notification overruns the adapter's count, the catch falls
                                // back to a full refresh, as the other try blocks in this class
                                // do.
                                try {
                                    adapter.notifyItemInserted(0);
                                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                                } catch (IndexOutOfBoundsException ex) {
                                    adapter.refresh();
                                }
                            }
                            break;
                        case REMOVE_FROM_FRIEND:
                            System.out.println("Animation Debug, onFriendListUpdate, REMOVE_FROM_FRIEND");
                            animateChange(UserStateEvent.StateType.REMOVE_FROM_FRIEND, triggeredPos, 0);
                            break;
                        case REMOVE_FROM_REQUEST:
                            System.out.println("Animation Debug, onFriendListUpdate, REMOVE_FROM_REQUEST");
                            adapter.onUserStateChanged(UserStateEvent.StateType.REMOVE_FROM_REQUEST, event.getUser());
                            // The request row at position 0 goes away only when the last follower
                            // is removed; with followers left, the row stays and only
                            // onUserStateChanged reacts.
                            if (DataHandler.getInstance().getFollowers().size() == 0) {
                                try {
                                    adapter.notifyItemRemoved(0);
                                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                                } catch (IndexOutOfBoundsException ex) {
                                    adapter.refresh();
                                }
                            }
                            break;
                        case BECOME_MY_FRIEND:
                            System.out.println("Animation Debug, onFriendListUpdate, BECOME_MY_FRIEND");
                            adapter.onUserStateChanged(UserStateEvent.StateType.BECOME_MY_FRIEND, event.getUser());
                            // Example: a user suggested at row 9 who becomes a friend listed at
                            // row 4 gives notifyItemMoved(9, 4) and a rebind from row 4 on. An old
                            // position of 0 is treated as no previous row and becomes an insert at
                            // row 4.
                            animateChange(UserStateEvent.StateType.BECOME_MY_FRIEND, triggeredPos, updatedTriggeredPos);
                            break;
                        case BECOME_PENDING:
                            System.out.println("Animation Debug, onFriendListUpdate, BECOME_PENDING");
                            // When the user came from the suggestion list, that row is removed at
                            // its old position first, then the insert uses the position after the
                            // reload.
                            if (isAddedListUpdate)
                                animateChange(UserStateEvent.StateType.REMOVE_FROM_SUGGEST, triggeredPos, 0);
                            animateChange(UserStateEvent.StateType.BECOME_PENDING, 0, updatedTriggeredPos);
                            break;
                        case REMOVE_FROM_PENDING:
                            System.out.println("Animation Debug, onFriendListUpdate, REMOVE_FROM_PENDING");
                            animateChange(UserStateEvent.StateType.REMOVE_FROM_PENDING, triggeredPos, 0);
                            break;
                        case BECOME_OFFLINE:
                            System.out.println("Animation Debug, onFriendListUpdate, BECOME_OFFLINE");
                            // The list holds only offline friends (see getFriendList), so going
                            // offline inserts a row at the new position and going online removes
                            // the old one.
                            animateChange(UserStateEvent.StateType.BECOME_OFFLINE, 0, updatedTriggeredPos);
                            break;
                        case BECOME_ONLINE:
                            System.out.println("Animation Debug, onFriendListUpdate, BECOME_ONLINE");
                            animateChange(UserStateEvent.StateType.BECOME_ONLINE, triggeredPos, 0);
                            break;
                    }

                    showGreetingIfNeeded();
                }
            }
        });
    }

    /*----------
     * This class RoomSelectListener method
     */
    @Override
    public void onRoomClicked(RoomModel room) {
        // Every room tap asks for confirmation through the dialog; the room is marked for joining
        // only in onPositive.
        showRequestDialog(room);
    }


    /*----------
     * This class FriendSectionListener method
     */
    @Override
    public void onRequestsClicked() {
        // Hides the friend request section for the rest of this instance: the flag keeps
        // refreshAdapter from showing the header again, and the row at position 0 is removed with
        // a notification. It runs from a click on the main thread, so the activity is present and
        // runOnUiThread executes at once.
        this.friendRequestDismissed = true;

        this.adapter.setRequestHeaderShown(false);

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                System.out.println("Animation Debug, onFriendRequestSectionManuallyDismissed");
                System.out.println("FriendAdapter Debug, FriendRq Dismissed         : ");
                System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());

                refreshAdapter();
                System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());

                // Refresh Data to remove FriendRequest, Refresh by RequestList
                try {
                    // The request section sits at position 0, so removing row 0 and rebinding the
                    // rest matches the reload above.
                    adapter.notifyItemRemoved(0);
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                } catch (IndexOutOfBoundsException ex) {
                    adapter.refresh();
                }

            }
        });


    }

    @Override
    public void onSuggestionsClicked() {
        // Dismissing makes shouldShowSuggestions false, and updateHyperlinkAdapter then removes
        // the hyperlink row, and the suggestion header too if nothing else keeps it shown.
        this.hyperlinkDismissed = true;

        updateHyperlinkAdapter();
    }

    /**
     * Re-evaluates shouldShowSuggestions through updateHyperlinkAdapter, which removes the rows
     * that disappear and rebinds the rest.
     */
    @Subscribe
    public void onAuth0UserProfileUpdate(ProfileUpdateEvent e) {
        // Update only hyperlink
        updateHyperlinkAdapter();
    }

    /**
     * A change to the user's own data reloads every list; UPDATE_ME maps to adapter.refresh in
     * animateChange, and the 0, 0 positions keep it off the -1 fallback.
     */
    @Subscribe
    public void onUpdateMe(UpdateEvents event) {
        if (getActivity() == null) return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("Animation Debug, onUpdateMe");
                System.out.println("FriendAdapter Debug, onUpdatedMe                : ");
                System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());

                refreshAdapter();
                System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());

                animateChange(UpdateEvents.UpdateType.UPDATE_ME, 0, 0);
            }
        });

    }

    /**
     * Handles room list changes. With a room in the event it records the room's row, reloads, and
     * records it again. Without one, both positions stay -1 and refreshAdapter is not called, so
     * ADD_ROOM, REMOVE_ROOM, JOIN and ROOM_FULL fall through to a plain adapter refresh and
     * INTERNAL_CHANGE does nothing.
     */
    @Subscribe
    public void onRoomListUpdate(final RoomStateEvent event) {
        if (getActivity() == null) return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                RoomModel triggeredRoom = event.getRoom();
                int triggeredPos = -1;
                int updatedTriggeredPos = -1;


                if (triggeredRoom != null) {
                    triggeredPos = adapter.findRoomPosition(triggeredRoom);

                    System.out.println("FriendAdapter Debug, onRoomListUpdate           : ");
                    System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                    System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                    System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                    System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                    System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                    System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                    System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());

                    refreshAdapter();
                    System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                    System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                    System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                    System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                    System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                    System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                    System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                    System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());

                    updatedTriggeredPos = adapter.findRoomPosition(triggeredRoom);
                }

                switch (event.getType()) {

                    case ADD_ROOM:
                        System.out.println("Animation Debug, onRoomListUpdate, ADD_ROOM");
                        animateChange(RoomStateEvent.RoomChangeType.ADD_ROOM, 0, updatedTriggeredPos);
                        break;
                    case REMOVE_ROOM:
                        System.out.println("Animation Debug, onRoomListUpdate, REMOVE_ROOM");
                        animateChange(RoomStateEvent.RoomChangeType.REMOVE_ROOM, triggeredPos, 0);
                        break;
                    case INTERNAL_CHANGE:
                        System.out.println("Animation Debug, onRoomListUpdate, INTERNAL_CHANGE");
                        // A room with no row (-1) gets no notification here, rather than the full
                        // refresh animateChange would do.
                        if (triggeredPos != -1)
                            animateChange(RoomStateEvent.RoomChangeType.INTERNAL_CHANGE, triggeredPos, 0);
                        break;
                    case JOIN:
                        System.out.println("Animation Debug, onRoomListUpdate, JOIN");
                        animateChange(RoomStateEvent.RoomChangeType.JOIN, triggeredPos, 0);
                        break;
                    case ROOM_FULL:
                        System.out.println("Animation Debug, onRoomListUpdate, ROOM_FULL");
                        // Example: a room at row 2 that sits at row 6 after the reload gives
                        // notifyItemMoved(2, 6).
                        animateChange(RoomStateEvent.RoomChangeType.ROOM_FULL, triggeredPos, updatedTriggeredPos);
                        break;
                }

                // Scroll to Top, When ADD_ROOM
                if (event.getType() == RoomStateEvent.RoomChangeType.ADD_ROOM) {
                    // firstVisiblePos holds getChildCount(), the number of laid-out rows.
                    // topItemSpacing is that count times the first child's height plus how far
                    // that child's top sits above the list, and the list scrolls to row 0 only
                    // when the result is under 50 pixels.
                    int firstVisiblePos = layoutManager.getChildCount();
                    if ((firstVisiblePos == 0 || firstVisiblePos == RecyclerView.NO_POSITION) && friendRecyclerView.getChildAt(0) != null) {
                        int offSet = -(friendRecyclerView.getChildAt(0).getTop());
                        int topItemSpacing = firstVisiblePos * friendRecyclerView.getChildAt(0).getHeight() + offSet;
                        if (topItemSpacing < 50) {
                            friendRecyclerView.smoothScrollToPosition(0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Any UserFlagPayload switches the greeting snackbar to its sent state, with no check of the
     * payload's content.
     */
    @Subscribe
    public void onUserSayHi (UserFlagPayload payload) {
        if (getActivity() == null) return;

        showGreetingSentAnimation();

    }

    /**
     * A lock change moves a room between sections, so it is animated as a removal at the room's
     * old row followed by an insert at its new row; either position being -1 makes that step a
     * full refresh instead.
     */
    @Subscribe
    public void onRoomLockStateChanged (final RoomJoinInfo event) {
        if (getActivity() == null) return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("Animation Debug, onRoomLockStateChanged");
                int triggeredPos = adapter.findRoomPosition(event.getRoom());
                System.out.println("FriendAdapter Debug, onRoomLockStateChanged     : ");
                System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());

                refreshAdapter();
                System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());

                int updatedTriggeredPos = adapter.findRoomPosition(event.getRoom());

                animateChange(RoomStateEvent.RoomChangeType.REMOVE_ROOM, triggeredPos, 0);
                animateChange(RoomStateEvent.RoomChangeType.ADD_ROOM, 0, updatedTriggeredPos);
            }
        });

    }

    /**
     * Reloads all lists from the managers for an adapter-wide change that names no single row.
     */
    @Subscribe
    public void onGlobalAdapterChangeEvent(GlobalAdapterChangeEvent e) {
        if (getActivity() == null) return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("Animation Debug, onGlobalAdapterChangeEvent");
                System.out.println("FriendAdapter Debug, onGlobalAdapterChangeEvent : ");
                System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());

                refreshAdapter();
                System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());

                // Invalid positions force a full adapter refresh
                animateChange(RoomStateEvent.RoomChangeType.REMOVE_ROOM, -1, -1);
            }
        });


    }

    /*----------
     * This class is Update Adapter related
     */

    private void updateHyperlinkAdapter() {
        // Removes the hyperlink row and the suggestion header when a reload turns them off. Their
        // flags and positions are read before refreshAdapter recomputes them, because
        // notifyItemRemoved needs the positions the rows had. Example: a hyperlink at row 7, shown
        // before and hidden after, gives notifyItemRemoved(7), then every row is rebound. Callable
        // from any thread, since it posts to the UI thread, and returns early without an activity.
        if (getActivity() == null) return;
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("Animation Debug, updateAdapterForHyperlinkRelatedChanges");
                adapter.refreshHyperlinkHolder();

                // Get Position before
                boolean preSuggestedHeader = adapter.isSuggestedHeaderShown();
                boolean preHyperlink = adapter.isHyperlinkShown();
                int prevSuggestedHeaderPos = adapter.getSuggestedHeaderPosition();
                int prevHyperlinkPos = adapter.getHyperlinkPosition();

                System.out.println("FriendAdapter Debug, updateAdapterForHyperlinkRelatedChanges : ");
                System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());

                refreshAdapter();
                System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());

                // Get Position after
                boolean postSuggestedHeader = adapter.isSuggestedHeaderShown();
                boolean postHyperLink = adapter.isHyperlinkShown();

                try {
                    // The header is removed before the hyperlink, and both use their positions
                    // from before the reload.
                    if (preSuggestedHeader && !postSuggestedHeader) {
                        adapter.notifyItemRemoved(prevSuggestedHeaderPos);
                    }
                    if (preHyperlink && !postHyperLink) {
                        adapter.notifyItemRemoved(prevHyperlinkPos);
                    }
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                } catch (IndexOutOfBoundsException ex) {
                    adapter.refresh();
                }
            }
        });
    }

    /**
     * Removes one user's suggestion row. The row and the header state are read before
     * refreshAdapter. If the header is still shown after the reload, only the user's row is
     * removed; if the reload hid it, the header row and the user's row are both removed and
     * everything from the header on is rebound. It has no getActivity() check; its only caller
     * runs inside a block that already passed one.
     */
    private void updateSuggestedFriendItem(final UserModel user) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("Animation Debug, updateAdapterForSuggestedFriendRelatedChanges");

                int triggeredPos = adapter.findPosition(user);
                int prevSuggestedHeaderPos = adapter.getSuggestedHeaderPosition();
                boolean preSuggestedHeader = adapter.isSuggestedHeaderShown();

                System.out.println("FriendAdapter Debug, updateAdapterForSuggestedFriendRelatedChanges : ");
                System.out.println("FriendAdapter Debug, Original ListSize          : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Original RequestList       : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Original RoomList          : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Original LockedRoomList    : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Original FriendList        : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Original SuggestedList     : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Original isHyperLinkShow   : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Original isSuggestedHeader : " + adapter.isSuggestedHeaderShown());

                refreshAdapter();
                System.out.println("FriendAdapter Debug, Updated ListSize           : " + adapter.getItemCount());
                System.out.println("FriendAdapter Debug, Updated RequestList        : " + adapter.getRequestList().size());
                System.out.println("FriendAdapter Debug, Updated RoomList           : " + adapter.getRoomList().size());
                System.out.println("FriendAdapter Debug, Updated LockedRoomList     : " + adapter.getLockedRoomList().size());
                System.out.println("FriendAdapter Debug, Updated FriendList         : " + adapter.getFriendList().size());
                System.out.println("FriendAdapter Debug, Updated SuggestedList      : " + adapter.getSuggestedList().size());
                System.out.println("FriendAdapter Debug, Updated isHyperLinkShow    : " + adapter.isHyperlinkShown());
                System.out.println("FriendAdapter Debug, Updated isSuggestedHeader  : " + adapter.isSuggestedHeaderShown());

                boolean postSuggestedHeader = adapter.isSuggestedHeaderShown();

                // Force Remove suggestedFriend with animation
                if (postSuggestedHeader) {
                    animateChange(UserStateEvent.StateType.REMOVE_FROM_SUGGEST, triggeredPos, 0);
                }

                // When Suggested Header is hide, refresh the view
                if (preSuggestedHeader && !postSuggestedHeader) {
                    try {
                        adapter.notifyItemRemoved(prevSuggestedHeaderPos);
                        adapter.notifyItemRemoved(triggeredPos);
                        adapter.notifyItemRangeChanged(prevSuggestedHeaderPos, adapter.getItemCount());
                    } catch (IndexOutOfBoundsException ex) {
                        adapter.refresh();
                    }
                }
            }
        });
    }

    /**
     * Reloads every adapter list from RoomManager and DataHandler and recomputes the header and
     * hyperlink flags. It sends no notifications, so each caller notifies or refreshes afterwards.
     * Joinable rooms go to the room list, waiting rooms to the friend-room list and live rooms to
     * the locked-room list. The adapter must exist, so this can run only after setupRecyclerView.
     */
    private void refreshAdapter() {
        // Fill DataSource to adapter
        adapter.setRoomList(this.getRoomList());
        adapter.setFriendRoomList(this.getLockedRoomList());
        adapter.setLockedRoomList(this.getPinnedRoomList());
        adapter.setFriendList(this.getFriendList());
        adapter.setRequestList(this.getRequestList());
        adapter.setSuggestedList(this.getSuggestedList());
        adapter.setSuggestedFacebookList(this.getPendingList());

        adapter.setHyperlinkShown(shouldShowSuggestions());

        // With a query, the lists are rebuilt from matches. A joinable room is kept when any of
        // its users matches, and friends, requests, suggestions and pending users are kept when
        // they match. Waiting and live rooms are left empty and the hyperlink is hidden. Example:
        // the query "an" keeps a friend nicknamed "Dana" and drops one named "Bo".
        if (!this.searchQuery.isEmpty()) {

            // Fresh empty lists are set before the loops, which add matches through the adapter's
            // getters.
            adapter.setRoomList(new ArrayList<RoomModel>());
            adapter.setFriendRoomList(new ArrayList<RoomModel>());
            adapter.setLockedRoomList(new ArrayList<RoomModel>());
            adapter.setFriendList(new ArrayList<UserModel>());
            adapter.setRequestList(new ArrayList<UserModel>());
            adapter.setSuggestedList(new ArrayList<UserModel>());

            for (RoomModel room : getRoomList()) {
                for (Map.Entry<String, UserModel> user : room.getUsers().entrySet()) {
                    if (matchesSearch(user.getValue(), this.searchQuery)) {
                        adapter.getRoomList().add(room);
                        // break keeps a room with several matching users from being added more
                        // than once.
                        break;
                    }
                }
            }

            for (UserModel user : getFriendList()) {
                if (matchesSearch(user, this.searchQuery)) {
                    adapter.getFriendList().add(user);
                }
            }

            for (UserModel user : getRequestList()) {
                if (matchesSearch(user, this.searchQuery)) {
                    adapter.getRequestList().add(user);
                }
            }

            for (UserModel user : getSuggestedList()) {
                if (matchesSearch(user, this.searchQuery)) {
                    adapter.getSuggestedList().add(user);
                }
            }

            for (UserModel user : getPendingList()) {
                if (matchesSearch(user, this.searchQuery)) {
                    adapter.getSuggestedFacebookList().add(user);
                }
            }

            adapter.setHyperlinkShown(false);
        }

        adapter.refreshFriendRequests();
        // A dismissed request section stays hidden even when requests exist; otherwise the header
        // shows for any non-empty request list.
        adapter.setRequestHeaderShown((this.friendRequestDismissed) ? false : adapter.getRequestList().size() > 0);
        // The suggestion header shows when something sits under it: a suggestion, the hyperlink or
        // a pending user. For example, no suggestions but a visible hyperlink still shows it.
        adapter.setSuggestedHeaderShown(adapter.getSuggestedList().size() > 0 || adapter.isHyperlinkShown() || adapter.getSuggestedFacebookList().size() > 0);
        // The friend detail button is wired on every reload rather than in onCreateView; setting
        // the same listener again replaces it.
        this.friendDetailButton.setOnClickListener(this);
    }

    /**
     * Turns an event type and a before/after pair of row positions into RecyclerView
     * notifications. Either position being -1 means the row was not found, so the whole adapter is
     * refreshed. Otherwise the action is matched by identity against enum constants from several
     * event types, which works because each enum constant is a single instance; actions with no
     * branch do nothing. Any IndexOutOfBoundsException from a stale position ends in a full
     * refresh plus a friend request refresh.
     */
    private void animateChange(Object action, int initialPosition, int finalPosition) {

        System.out.println("FriendAdapter Debug, proceedChangeAnimation, initialPosition: " + initialPosition + ", finalPosition: " + finalPosition);

        if (initialPosition == -1 || finalPosition == -1) {
            adapter.refresh();
        } else {
            try {
                if ( action == UserStateEvent.StateType.INITIAL_RETRIEVE ||
                     action == UserStateEvent.StateType.INITIAL_ORM_RETRIEVE) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.INITIAL_RETRIEVE");
                    // Rebinds every row without structural notifications, then refreshes the
                    // friend requests again after refreshAdapter already did so.
                    adapter.notifyItemRangeChanged(0,adapter.getItemCount());
                    adapter.refreshFriendRequests();
                } else if ( action == UpdateEvents.UpdateType.UPDATE_ME) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, UserUpdateEvent.ACTION.UPDATE_ME");
                    adapter.refresh();
                } else if ( action == UserStateEvent.StateType.BECOME_FRIEND_REQUEST) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.BECOME_FRIEND_REQUEST");
                    // Already Done
                } else if ( action == UserStateEvent.StateType.REMOVE_FROM_FRIEND) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.REMOVE_FROM_FRIEND");
                    // Rebinding from the removed row to the end updates every row that shifted up.
                    adapter.notifyItemRemoved(initialPosition);
                    adapter.notifyItemRangeChanged(initialPosition, adapter.getItemCount());
                } else if ( action == UserStateEvent.StateType.REMOVE_FROM_REQUEST) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.REMOVE_FROM_REQUEST");
                    // Already Done
                } else if ( action == UserStateEvent.StateType.REMOVE_FROM_SUGGEST) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.REMOVE_FROM_SUGGEST");
                    adapter.notifyItemRemoved(initialPosition);
                    adapter.notifyItemRangeChanged(initialPosition, adapter.getItemCount());
                } else if ( action == UserStateEvent.StateType.BECOME_MY_FRIEND) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.BECOME_MY_FRIEND");
                    // initialPosition 0 stands for a user with no earlier row, so the row is
                    // inserted; any other value is a move.
                    if ( initialPosition == 0 ) {
                        adapter.notifyItemInserted(finalPosition);
                        adapter.notifyItemRangeChanged(finalPosition, adapter.getItemCount());
                    } else {
                        adapter.notifyItemMoved(initialPosition,finalPosition);
                        adapter.notifyItemRangeChanged(finalPosition, adapter.getItemCount());
                    }
                } else if ( action == UserStateEvent.StateType.FEED) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.FEED");
                    adapter.notifyItemChanged(initialPosition);
                } else if ( action == UserStateEvent.StateType.BECOME_PENDING) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.BECOME_PENDING");
                    // Only an insert is sent here; rows after it are not rebound, unlike the
                    // offline insert below.
                    adapter.notifyItemInserted(finalPosition);
                } else if ( action == UserStateEvent.StateType.REMOVE_FROM_PENDING) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.REMOVE_FROM_PENDING");
                    adapter.notifyItemRemoved(initialPosition);
                } else if ( action == UserStateEvent.StateType.BECOME_OFFLINE) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.BECOME_OFFLINE");
                    adapter.notifyItemInserted(finalPosition);
                    adapter.notifyItemRangeChanged(finalPosition, adapter.getItemCount());
                } else if ( action == UserStateEvent.StateType.BECOME_ONLINE) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, FriendListUpdateEvent.ACTION.BECOME_ONLINE");
                    adapter.notifyItemRemoved(initialPosition);
                    adapter.notifyItemRangeChanged(initialPosition, adapter.getItemCount());
                } else if ( action == RoomStateEvent.RoomChangeType.ADD_ROOM) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, RoomListUpdateEvent.ACTION.ADD_ROOM");
                    adapter.notifyItemInserted(finalPosition);
                    adapter.notifyItemRangeChanged(finalPosition, adapter.getItemCount());
                } else if ( action == RoomStateEvent.RoomChangeType.REMOVE_ROOM) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, RoomListUpdateEvent.ACTION.REMOVE_ROOM");
                    adapter.notifyItemRemoved(initialPosition);
                    adapter.notifyItemRangeChanged(initialPosition, adapter.getItemCount());
                } else if ( action == RoomStateEvent.RoomChangeType.INTERNAL_CHANGE) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, RoomListUpdateEvent.ACTION.INTERNAL_CHANGE");
                    adapter.notifyItemChanged(initialPosition);
                } else if ( action == RoomStateEvent.RoomChangeType.JOIN) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, RoomListUpdateEvent.ACTION.JOIN");
                    adapter.notifyItemChanged(initialPosition);
                    // After joining, the room row is redrawn, and a placeholder row, if the
                    // adapter reports one, is removed and the rows after it rebound.
                    if (adapter.getPlaceholderPosition() != -1 ) {
                        adapter.notifyItemRemoved(adapter.getPlaceholderPosition());
                        adapter.notifyItemRangeChanged(adapter.getPlaceholderPosition(), adapter.getItemCount());
                    }
                } else if ( action == RoomStateEvent.RoomChangeType.ROOM_FULL) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, RoomListUpdateEvent.ROOM_FULL.JOIN");
                    adapter.notifyItemMoved(initialPosition, finalPosition);
                } else if ( action == UserLoadEvent.LoadType.RETRIEVE) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, GetUserRelationReturnEvent.ACTION.RETRIEVE");
                    adapter.notifyItemChanged(initialPosition);
                } else if ( action == UserRetrieveEvent.RetrieveType.RETRIEVE) {
                    System.out.println("FriendAdapter Debug, proceedChangeAnimation, GetUserProfileReturnEvent.ACTION.RETRIEVE");
                    adapter.notifyItemChanged(initialPosition);
                }
            } catch (IndexOutOfBoundsException ex) {
                System.out.println("FriendAdapter Debug, proceedChangeAnimation, Error, IndexOutOfBound");
                adapter.refresh();
                adapter.refreshFriendRequests();
            }
        }
    }


    /*----------
     * This class Data Source
     */

    private List<RoomModel> getRoomList() {
        // The three room lists come straight from RoomManager; refreshAdapter decides which
        // adapter list each one fills.
        return RoomManager.getInstance().getJoinableRooms();
    }

    private List<RoomModel> getLockedRoomList() {
        return RoomManager.getInstance().getWaitingRooms();
    }

    private List<RoomModel> getPinnedRoomList() {
        return RoomManager.getInstance().getLiveRooms();
    }

    /**
     * Sorts all friends by UserModel's natural order, then keeps only those not online. The result
     * is a new list on each call, and showGreetingIfNeeded counts it, so the greeting needs at
     * least one offline friend.
     */
    private List<UserModel> getFriendList() {
        List<UserModel> friends = new ArrayList<>();
        ArrayList<UserModel> friendList = DataHandler.getInstance().toList(DataHandler.getInstance().getFriends());
        Collections.sort(friendList);
        for(UserModel user : friendList){
            if(!user.isOnline()){
                friends.add(user);
            }
        }
        return friends;
    }

    /**
     * Always a new empty list, so the adapter's pending list is empty after every reload and the
     * search loop over it adds nothing.
     */
    private List<UserModel> getPendingList() {
        List<UserModel> pendings = new ArrayList<>();

        return pendings;
    }

    /**
     * Suggestions selected by DataHandler's suggestion id list through filterByIds.
     */
    private List<UserModel> getSuggestedList() {
        List<UserModel> suggestions = DataHandler.getInstance().filterByIds(DataHandler.getInstance().getSuggestionIds(), DataHandler.getInstance().getSuggestions());

        return suggestions;
    }

    /**
     * Friend requests are DataHandler's followers as a list; the BECOME_FRIEND_REQUEST and
     * REMOVE_FROM_REQUEST cases count the same followers to decide whether the request row appears
     * or goes.
     */
    private List<UserModel> getRequestList() {
        return DataHandler.getInstance().toList(DataHandler.getInstance().getFollowers());
    }


    /*----------
     * This class Search method
     */
    private class SearchTextWatcher implements TextWatcher {
        /**
         * Refilters on every text change; only onTextChanged does any work.
         */
        @Override
        public void beforeTextChanged(CharSequence sequence, int startIndex, int count, int afterCount) {
        }

        /**
         * Each keystroke reports the raw text to IntercomHelper, stores it lower-cased so
         * matchesSearch can compare without case, rebuilds the lists and redraws the whole adapter
         * with no per-row animation. Clearing the box gives an empty query, which restores the
         * unfiltered lists.
         */
        @Override
        public void onTextChanged(CharSequence sequence, int startIndex, int beforeCount, int afterCount) {

            IntercomHelper.activitySearch(sequence.toString());

            searchQuery = sequence.toString().toLowerCase();
            refreshAdapter();
            adapter.refresh();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Substring match, ignoring case, on nickname and then username; the query must already be
     * lower-case, as onTextChanged makes it. A null nickname or username counts as no match for
     * that field. An empty query would match any non-null name, and refreshAdapter only calls this
     * for a non-empty query.
     */
    private boolean matchesSearch(UserModel user, String query) {
        if (user.getNickname() != null && user.getNickname().toLowerCase().contains(query)) {
            return true;
        }
        return (user.getUsername() != null && user.getUsername().toLowerCase().contains(query));
    }

    /*----------
     * This class StrangerDangerDialog.Listener method
     */
    @Override
    public void onNegative(RoomModel room) {

    }

    /**
     * Confirming the dialog flags the room as join-pending and posts it as a RoomPayload; this
     * fragment has no handler for that type, so the join is left to other subscribers.
     */
    @Override
    public void onPositive(RoomModel room) {
        room.setJoinPending(true);

        EventBus.getDefault().post(new RoomPayload(room));
    }

    /*----------
     * This class Touch Event Monitor
     */
    @Subscribe
    public void onDispatchClickEvent(TouchEvent event) {

        // Hit-tests the collapse button by hand from forwarded touch events. For any action other
        // than ACTION_UP, the point is compared with the button's rectangle from
        // getLocationInWindow, edges included, so event coordinates must be in window space.
        // Example: a button at (300, 40) sized 48 by 48 covers x 300 to 348 and y 40 to 88, so a
        // touch at (320, 60) opens the main page. Hidden or detached fragments ignore touches.
        if (event.getAction() != MotionEvent.ACTION_UP) {

            int x = event.getX();
            int y = event.getY();
            Logger.info(TAG, "onDispatchClickEvent, X: " + x + ", Y: " + y);
            if (isAdded() && isVisible()) {
                // Check clicked in collapseButton
                int[] collapseButtonLocation = new int[2];
                // Get Location x, y in window
                collapseButton.getLocationInWindow(collapseButtonLocation);

                // Check Width
                if (collapseButtonLocation[0] <= x && x <= collapseButtonLocation[0] + collapseButton.getWidth()) {
                    // Check Height
                    if (collapseButtonLocation[1] <= y && y <= collapseButtonLocation[1] + collapseButton.getHeight()) {
                        // Checked again before the cast, as in onClick.
                        if (isAdded() && getActivity() instanceof MainActivity) {
                            ((MainActivity) this.getActivity()).showMainPage();
                        }
                    }
                }
            }
        }
    }
}
