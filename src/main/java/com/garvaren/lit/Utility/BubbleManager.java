/*
 * Keeps one process-wide holder for a floating bubble overlay and the chat bubble shown in it.
 * showBubbles builds and initializes the overlay manager from the given context and drops any
 * leftover chat bubble. showChatBubble then adds a bubble for the current room, and hideBubbles
 * recycles the overlay. The stored context is shared state: showChatBubble casts it to Activity,
 * and it uses bubbles, so showBubbles must have run first.
 */
package com.garvaren.lit.Utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.garvaren.lit.Widget.StreamingBubbleView;
import com.garvaren.lit.event.RoomChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class BubbleManager {

    /**
     * Created lazily by getInstance and never cleared in this class.
     */
    private static BubbleManager instance;

    private com.txusballesteros.bubbles.BubblesManager bubbles;
    private StreamingBubbleView chatBubble;
    private Context context;

    private BubbleManager() {
    }

    /* Singleton */
    public static synchronized BubbleManager getInstance() {
        // The method is synchronized, so the null check and the creation happen as one step and
        // concurrent callers get the same instance.
        if (instance == null) {
            instance = new BubbleManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /* Bubble */
    public void showBubbles(Context context) {
        this.context = context;
        bubbles = new com.txusballesteros.bubbles.BubblesManager.Builder(context).build();
        bubbles.initialize();
        attachPendingBubble();
    }

    private void attachPendingBubble() {
        if (chatBubble != null) {
            // A room with no users left is announced with a RoomChangeEvent before its bubble
            // goes. The bubble is then removed either way, so a freshly built overlay starts with
            // no chat bubble.
            if (chatBubble.getRoomModel().getUsers().size() == 0) {
                EventBus.getDefault().post(new RoomChangeEvent(chatBubble.getRoomModel()));
            }
            bubbles.removeBubble(chatBubble);
            chatBubble = null;
        }
    }

    public void hideBubbles() {
        try {
            // Exceptions thrown by recycle are caught and ignored, so calling this before
            // showBubbles does not throw.
            bubbles.recycle();
        } catch (Exception e) {
        }
    }

    public void showChatBubble() {
        // Only one chat bubble is kept, so the previous one is removed before a new one may be
        // made.
        if (chatBubble != null) {
            bubbles.removeBubble(chatBubble);
        }
        // Before Android 6.0 (API 23) the overlay permission is not checked at runtime; later the
        // user must allow it in the system settings or no bubble is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.canDrawOverlays(context)) {
            // The stored context must be an Activity here, or the cast throws ClassCastException.
            chatBubble = new StreamingBubbleView((Activity) context, RoomManager.getInstance().getCurrentRoom());
            bubbles.addBubble(chatBubble.getView(), 60, 5);
            chatBubble.setRoomModel(RoomManager.getInstance().getCurrentRoom());
        }
    }
}
