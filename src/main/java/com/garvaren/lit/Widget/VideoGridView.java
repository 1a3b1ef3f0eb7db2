/*
 * Shows the local publisher and up to five remote participants in a full-screen grid, picking an
 * XML layout by participant count and rebuilding the whole grid on each change. Participants are
 * VideoElementView cells: publisherCell for the local user, and subscriberCells keyed by name or
 * id for the others. The public set, add and remove methods update that state and gridSize, then
 * call inflateGrid. inflateGrid inflates a fresh layout, moves every cell into its tagged frame
 * and drops the previous grid. While QR scanning is on, rebuilds are skipped and the grid is
 * emptied.
 */
package com.garvaren.lit.Widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Model.session.StreamSubscriber;
import com.garvaren.lit.R;
import com.garvaren.lit.Utility.Logger;
import com.garvaren.lit.event.UserStateEvent;
import com.opentok.android.Publisher;

import java.util.HashMap;
import java.util.Map;

public class VideoGridView extends FrameLayout {

  private Activity activity;
  private Context context;

  /**
   * Cells in use: one for the publisher plus one per subscriber; the add methods stop at 6 and
   * removeSubscriber never goes below 1.
   */
  private int gridSize = 1;

  // Publisher.
  private VideoElementView publisherCell;

  // Subscribers.
  private HashMap<String, VideoElementView> subscriberCells;

  private boolean mirror = false;

  /**
   * While true, inflateGrid returns at once, so adds and removes still change gridSize and the map
   * but nothing is drawn until scanning stops.
   */
  private boolean qrCodeScanning = false;

  public VideoGridView(Context context, boolean mirror) {
    super(context);
    setup(context, mirror);
  }

  private void setup(Context context, boolean mirror) {
    this.context = context;
    // The context must be an Activity or this cast throws ClassCastException; the activity is used
    // to inflate layouts and read resources.
    this.activity = (Activity) context;
    this.mirror = mirror;
    setLayoutParams(
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.subscriberCells = new HashMap<>();

    // For the initial layout.
    inflateGrid(getLayoutId());
  }

  /**
   * Maps gridSize to its layout, for example 3 to videogrid_three; any value outside 2 to 8,
   * including the initial 1, falls back to videogrid_one.
   */
  private int getLayoutId() {
    int layoutId = R.layout.videogrid_one;

    switch (gridSize) {
      case 2:
        layoutId = R.layout.videogrid_two;
        break;

      case 3:
        layoutId = R.layout.videogrid_three;
        break;

      case 4:
        layoutId = R.layout.videogrid_four;
        break;

      case 5:
        layoutId = R.layout.videogrid_five;
        break;

      case 6:
        layoutId = R.layout.videogrid_six;
        break;

      case 7:
        layoutId = R.layout.videogrid_seven;
        break;

      case 8:
        layoutId = R.layout.videogrid_eight;
        break;

      default:
        break;
    }
    return layoutId;
  }

  // This function will inflate a different layout depending on the number of users in the view.
  //
  // By default, the call will start off with one user and videogrid_one is shown.
  //
  // The publisher is shown in the frame tagged with R.string.tag0.
  //
  // When a new user joins, the applicable grid will be inflated (videogrid_two, videogrid_three, ...)
  // and each subscriber is placed in the frame whose tag is its position in the grid.

  private void inflateGrid(int layoutId) {
    if (qrCodeScanning) {
      return;
    }

    // Note: Refer to layout xml tag.
    int index = 0;
    // The new grid is tagged Integer 0 while it is filled, so the previous grid, tagged Integer 1,
    // can still be found and removed at the end.
    View gridView = LayoutInflater.from(activity).inflate(layoutId, null, false);
    gridView.setTag(index);
    addView(gridView);

    // Attach user's publisher cell.
    if (publisherCell != null) {
      // A view can have only one parent, so each cell is detached from its frame in the old grid
      // before it is added to the new one.
      if (publisherCell.getParent() != null) {
        ((ViewGroup) publisherCell.getParent()).removeAllViews();
      }

      String tag0 = activity.getResources().getString(R.string.tag0);
      FrameLayout frame0 = (FrameLayout) gridView.findViewWithTag(tag0);
      attachCell(frame0, publisherCell);
    }

    // Inflate and attach remote subscriber cells.
    index = 0;
    // Frames are filled in HashMap iteration order, not insertion order, so a subscriber's
    // position may change on each rebuild; with two subscribers gridSize is 3 and they fill frames
    // "1" and "2" of videogrid_three.
    for (Map.Entry<String, VideoElementView> entry : subscriberCells.entrySet()) {

      VideoElementView elementView = entry.getValue();
      if (elementView.getParent() != null) {
        ((ViewGroup) elementView.getParent()).removeAllViews();
      }

      // Buttons shrink as the grid fills: up to 4 cells gives LARGE, 5 or 6 gives MEDIUM.
      if (gridSize <= 4) {
        elementView.applyButtonSize(VideoElementView.ButtonSize.LARGE);
      } else if (gridSize <= 6) {
        elementView.applyButtonSize(VideoElementView.ButtonSize.MEDIUM);
      } else {
        elementView.applyButtonSize(VideoElementView.ButtonSize.SMALL);
      }

      // Attach the subscriber.
      String tag = String.valueOf(index + 1);
      // The layout must have a frame tagged with each string from "1" up to the subscriber count,
      // or this lookup returns null.
      FrameLayout frameToAdd = (FrameLayout) gridView.findViewWithTag(tag);
      attachCellAndStart(frameToAdd, elementView);

      // Increment the counter.
      index++;
    }

    // Drops the old grid, which also detaches any cell not moved above, such as a removed
    // subscriber's, then marks the new grid as current. Frames are found by string tags, so
    // Integer 1 matches only a grid root.
    removeView(findViewWithTag(1));
    gridView.setTag(1);
  }

  private void attachCell(FrameLayout container, VideoElementView elementView) {
    container.addView(elementView);
  }

  private void attachCellAndStart(FrameLayout container, VideoElementView elementView) {
    container.addView(elementView);
    elementView.adjustAnimationHeight();
  }

  public void setPublisher(Publisher publisher) {
    // Frees the publisher's view from any earlier parent, then replaces the publisher cell;
    // gridSize is unchanged because it already counts the publisher.
    if (publisher.getView().getParent() != null) {
      ((ViewGroup) publisher.getView().getParent()).removeAllViews();
    }

    publisherCell = new VideoElementView(context, activity, publisher, this.mirror);
    inflateGrid(getLayoutId());
  }

  public void setLocalUser(UserModel user) {
    publisherCell = new VideoElementView(context, activity, user, mirror);
    inflateGrid(getLayoutId());
  }

  public void addSubscriber(StreamSubscriber subscriber) {
    Logger.info("RoomFragment_VideoGridView", "addSubscriber, subscriber");
    if (subscriber == null) {
      return;
    }

    // The grid holds the publisher and at most five subscribers.
    if (gridSize < 6 && !subscriberCells.containsKey(subscriber.getUserName())) {
      // New subscriber.
      gridSize++;

      // Cache to remove later.
      VideoElementView elementView = new VideoElementView(context, activity, subscriber, mirror);
      // Keyed by user name, while addUserSubscriber keys by user id, so both kinds of key share
      // this map.
      subscriberCells.put(subscriber.getUserName(), elementView);
      inflateGrid(getLayoutId());
    } else if (subscriberCells.containsKey(subscriber.getUserName())) {
      // Update an existing subscriber.
      VideoElementView elementView = subscriberCells.get(subscriber.getUserName());
      // A known subscriber is updated in place with no rebuild, even when the grid is full; a new
      // one arriving at gridSize 6 is ignored.
      elementView.setSubscriber(subscriber);
    }
  }

  public void addUserSubscriber(UserModel user) {
    Logger.info("RoomFragment_VideoGridView", "addSubscriber, user");
    // Unlike addSubscriber, a user already in the map is left as it is.
    if (gridSize < 6 && !subscriberCells.containsKey(user.getId())) {
      gridSize++;

      // Cache to remove later.
      VideoElementView elementView = new VideoElementView(context, activity, user, mirror);
      subscriberCells.put(user.getId(), elementView);
      inflateGrid(getLayoutId());
    }
  }

  /**
   * Needs the exact key used when adding; an unknown key changes nothing.
   */
  public void removeSubscriber(String streamUserId) {
    // Existing subscriber.
    if (gridSize > 1 && subscriberCells.containsKey(streamUserId)) {
      subscriberCells.remove(streamUserId);
      gridSize--;
      inflateGrid(getLayoutId());
    }
  }

  public int getSubscriberCount() {
    return subscriberCells.size();
  }

  /**
   * Returns the live map, so changes made by a caller are not reflected in gridSize.
   */
  public HashMap<String, VideoElementView> getSubscribers() {
    return subscriberCells;
  }

  /**
   * Hit-tests window coordinates, edges included, against the publisher and then each subscriber;
   * only the first cell that contains the point gets the touch. A publisher cell must be set
   * first.
   */
  public void onTouchAt(int x, int y) {
    int[] videoCellXY = new int[2];
    publisherCell.getLocationInWindow(videoCellXY);
    if (videoCellXY[0] <= x
        && x <= videoCellXY[0] + publisherCell.getWidth()
        && videoCellXY[1] <= y
        && y <= videoCellXY[1] + publisherCell.getHeight()) {
      publisherCell.onTouchAt(x, y);
      return;
    }

    for (VideoElementView elementView : subscriberCells.values()) {
      videoCellXY = new int[2];
      elementView.getLocationInWindow(videoCellXY);
      if (videoCellXY[0] <= x
          && x <= videoCellXY[0] + elementView.getWidth()
          && videoCellXY[1] <= y
          && y <= videoCellXY[1] + elementView.getHeight()) {
        elementView.onTouchAt(x, y);
        return;
      }
    }
  }

  /**
   * Refreshes the add-friend button of each cell whose subscriber's user name equals the event
   * user's id; cells with no subscriber are skipped.
   */
  public void stopSubscriber(UserStateEvent event) {
    for (VideoElementView element : subscriberCells.values()) {
      if (element.getSubscriber() != null
          && element.getSubscriber().getUserName().equals(event.getUser().getId())) {
        element.updateAddFriendButton();
      }
    }
  }

  public void setPublisherMuted(boolean isDisabled) {
    publisherCell.updateMutedState(isDisabled);
  }

  /**
   * Turning scanning on hides the grid and removes its views but keeps the cells; turning it off
   * rebuilds the grid from them.
   */
  public void setQRCodeScanning(boolean qrCodeScanning) {
    this.qrCodeScanning = qrCodeScanning;

    if (qrCodeScanning) {
      setVisibility(View.GONE);
      removeAllViews();
    } else {
      setVisibility(View.VISIBLE);
      inflateGrid(getLayoutId());
    }
  }
}
