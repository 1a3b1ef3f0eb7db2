/*
 * Manages the device's Firebase Cloud Messaging topic subscriptions: a shared "android" topic, a
 * topic named by the token, and per-user "<id>.friends" topics, with "|" in ids replaced by "_".
 * The refreshing flag lets subscribeTopics run only once until refreshInstanceId's background
 * deletion of the instance id finishes and clears it.
 */
package com.garvaren.lit.Utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.garvaren.lit.Model.UserModel;

public class PushTopicManager {

    private Context context;

    private boolean tokenRegistered = false;
    private boolean topicsSynced = false;
    private boolean friendsSynced = false;
    private boolean refreshing = false;

    private static PushTopicManager instance;

    //Singleton
    private PushTopicManager() {
    }


    public static synchronized PushTopicManager getInstance() {
        if (instance == null) {
            instance = new PushTopicManager();
        }
        return instance;
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The first call subscribes and sets refreshing; later calls do nothing until
     * refreshInstanceId's onPostExecute sets it back to false.
     */
    public void subscribeTopics(String token) {
        if (!refreshing) {
            subscribeAndroidTopic();
            subscribeTopic(token);
            refreshing = true;
        }
    }

    /**
     * Empty ids are skipped; an id "a|b" becomes the topic "a_b.friends". A name the library
     * rejects with IllegalArgumentException is skipped without a subscription.
     */
    public void subscribeFriendsTopic(UserModel model) {
        if (model.getId().length() == 0) return;
        String id = model.getId().replace("|", "_");
        try {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(id + ".friends");
        } catch (IllegalArgumentException e) {
        }
    }

    public void subscribeFriendsTopicById(String userId) {
        if (userId.length() == 0) return;
        String id = userId.replace("|", "_");
        try {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(id + ".friends");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Builds the topic name exactly as the subscribe methods do, so it removes the matching
     * subscription.
     */
    public void unsubscribeFriendsTopic(UserModel model) {
        if (model.getId().length() == 0) return;
        String id = model.getId().replace("|", "_");
        try {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(id + ".friends");
        } catch (IllegalArgumentException e) {
        }
    }

    private void subscribeAndroidTopic() {
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("android");
    }

    /**
     * The token itself, after the same "|" replacement, is the topic name; an empty token is
     * skipped.
     */
    private void subscribeTopic(String id) {
        if (id.length() == 0) return;
        id = id.replace("|", "_");

        try {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(id);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * deleteInstanceId is a blocking call, so it runs in doInBackground; any exception is ignored,
     * yet onPostExecute still clears refreshing on the main thread.
     */
    public void refreshInstanceId() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                refreshing = false;
            }
        }.execute(null, null, null);
    }
}
