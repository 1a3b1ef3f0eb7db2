// Stand-in for Instabug's new-messages listener (the Instabug SDK is not served).
package com.instabug.library.messaging;

import com.instabug.library.messaging.model.Message;

import java.util.List;

public interface NewMessagesListener {

    // Returns the messages that the listener did not take.
    List<Message> onMessagesReceived(List<Message> messages);
}
