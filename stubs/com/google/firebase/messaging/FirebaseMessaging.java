/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (Firebase is not served
 * and needs Play services): keeps the topics this app instance is subscribed to. A topic name
 * must match [a-zA-Z0-9-_.~%]{1,900}, or IllegalArgumentException is thrown.
 */
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static FirebaseMessaging instance;

    private final Set<String> topics = new HashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(checked(topic));
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(checked(topic));
    }

    private static String checked(String topic) {
        // A "/topics/" prefix is rejected here; Firebase strips it and accepts the rest.
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return topic;
    }
}
