/*
 * Three Robolectric tests fill ChatCache with a chat before any support screen opens. They check
 * that the screen lists the chat, that a send appends a message and clears the input, and that the
 * screen survives the chat's deletion and two recreations. Cache writes reach the list only after
 * a delayed reload, so the tests poll the main looper with a five-second cap before asserting the
 * list. The first test opens its screens without controller; the other two keep theirs there so
 * closeSupport can run them down.
 */
package com.instabug.library.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugActivity;
import com.instabug.library.R;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.instabug.library.messaging.cache.ChatCache;
import com.instabug.library.messaging.model.Chat;
import com.instabug.library.messaging.model.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

// Support in a debug build: Instabug.invoke() opens ConversationFragment with the chat's messages, and a typed
// message goes into the chat cache.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationFragmentTest {

    /**
     * JUnit makes a fresh test instance for each test, so this stays null, and closeSupport does
     * nothing, in a test that never assigns it.
     */
    private ActivityController<InstabugActivity> controller;

    @After
    public void closeSupport() {
        if (controller != null) {
            // Runs the screen down through its lifecycle so it does not outlive the test that
            // opened it.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void invokeShowsTheChatAndSendsATypedMessageIntoTheChatCache() throws Exception {
        Chat chat = new Chat("chat-1");
        chat.getMessages().add(new Message().setId("m1").setChatId("chat-1").setBody("Hi! How can we help?")
                .setSenderName("Lit support").setMessagedAt(1000).setDirection(Message.Direction.OUTBOUND));
        // The chat is cached before Instabug is built and the screen opens, so the list's first
        // load already holds this one message.
        ChatCache.getCache().put(chat.getId(), chat);

        // With no invocation event set, the test opens the screen itself through Instabug.invoke()
        // below.
        new Instabug.Builder(RuntimeEnvironment.getApplication(), "token")
                .setInvocationEvent(InstabugInvocationEvent.NONE)
                .build();
        // A started activity is needed as the one invoke() launches from, since its shadow records
        // the Intent that is read back next.
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Instabug.isBuilt());
        Instabug.invoke();

        // Robolectric only records the start, so the next lines check the target class and build
        // InstabugActivity by hand from that Intent.
        Intent opened = shadowOf(current).getNextStartedActivity();
        assertEquals(InstabugActivity.class.getName(), opened.getComponent().getClassName());
        InstabugActivity support = Robolectric.buildActivity(InstabugActivity.class, opened).setup().get();

        ListView messages = (ListView) support.findViewById(R.id.instabug_lst_messages);
        assertEquals(1, messages.getAdapter().getCount());
        // The title shows the sender name of the seeded outbound message.
        assertEquals("Lit support", ((android.widget.TextView) support.findViewById(R.id.instabug_fragment_title)).getText().toString());

        EditText input = (EditText) support.findViewById(R.id.instabug_edit_text_new_message);
        input.setText("My video froze");
        support.findViewById(R.id.instabug_btn_send).performClick();

        Chat cached = ChatCache.getChat("chat-1");
        assertEquals(2, cached.getMessages().size());
        // The typed message is appended after the seeded one, so it sits at index 1.
        Message sent = cached.getMessages().get(1);
        assertEquals("My video froze", sent.getBody());
        assertTrue(sent.isInbound());
        assertEquals(Message.State.READY_TO_BE_SENT, sent.getMessageState());
        // A send also empties the input field.
        assertEquals("", input.getText().toString());

        // The cache write schedules a reload (debounced by 300 ms) that shows the new message.
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 50 ms, idling the main looper each round so the posted reload can run, until
        // both messages show or five seconds pass; the assert after the loop fails on timeout.
        while (messages.getAdapter().getCount() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, messages.getAdapter().getCount());
    }

    @Test
    public void aChatRemovedWhileShownEmptiesTheListAndTheScreenLivesOnAndSendsIntoIt() throws Exception {
        Chat chat = new Chat("chat-2");
        chat.getMessages().add(new Message().setId("m2").setChatId("chat-2").setBody("Still there?")
                .setSenderName("Lit support").setMessagedAt(2000).setDirection(Message.Direction.OUTBOUND));
        ChatCache.getCache().put(chat.getId(), chat);
        controller = Robolectric.buildActivity(InstabugActivity.class).setup();
        ListView messages = (ListView) controller.get().findViewById(R.id.instabug_lst_messages);
        assertEquals(1, messages.getCount());

        // Deleting the shown chat must empty the list without closing the screen.
        ChatCache.getCache().delete("chat-2");
        waitFor(() -> messages.getAdapter().getCount() == 0);
        assertEquals(0, messages.getCount());
        // Saving instance state while the chat is gone must not throw.
        controller.saveInstanceState(new Bundle());
        // a change to another chat passes it by
        ChatCache.getCache().put("chat-3", new Chat("chat-3"));

        // The send goes to chat-2 although it was deleted and chat-3 was written since; the old
        // message is gone, so "Yes" is the first and only entry.
        send(controller.get(), "Yes");
        assertEquals("Yes", ChatCache.getChat("chat-2").getMessages().get(0).getBody());
        // The list then has to show the new message once the reload has run.
        waitFor(() -> messages.getCount() == 1);
    }

    @Test
    public void aNewChatsScreenTurnedTwiceSendsTheTypedMessage() throws Exception {
        // the newest chat, still empty, is the one the screen opens; turning the screen drops it from the cache
        ChatCache.getCache().put("chat-4", new Chat("chat-4"));
        // Each recreate saves and restores the screen's state; after two of them the send must
        // still land in chat-4.
        controller = Robolectric.buildActivity(InstabugActivity.class).setup();
        controller.recreate();
        controller.recreate();

        send(controller.get(), "Hello");
        assertEquals("Hello", ChatCache.getChat("chat-4").getMessages().get(0).getBody());
    }

    /**
     * Types the text and clicks send, without waiting for the list to reload.
     */
    private static void send(Activity support, String text) {
        ((EditText) support.findViewById(R.id.instabug_edit_text_new_message)).setText(text);
        support.findViewById(R.id.instabug_btn_send).performClick();
    }

    /** Reloads are debounced by 300 ms on another thread, then run on the main looper. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms up to five seconds and idles the main looper each round so posted
        // reloads run; the last call checks the condition again and fails the test if it is still
        // false.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
