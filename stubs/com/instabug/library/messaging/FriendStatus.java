// Stand-in for Instabug's new-messages listener (here named messaging.FriendStatus; the Instabug SDK is not served).
package com.instabug.library.messaging;

import com.instabug.library.messaging.model.Message;

import java.util.List;

public interface FriendStatus {

    // Returns the messages that the listener did not take.
    List<Message> onMessagesReceived(List<Message> messages);
}
