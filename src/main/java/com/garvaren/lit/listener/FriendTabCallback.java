package com.garvaren.lit.listener;

/**
 * Navigation requests from the pages of the friends panel to the panel's controller.
 */
public interface FriendTabCallback {
    /**
     * Each method is a one-way request with no result, and the controller picks what to show.
     */
    void onShowFriendList();
    void onShowAddFriend();
    void onShowFriendSearch();
    void onShowContactsSearch();
    void onShowQrDisplay();
    void onSearchByName();
    void onSearchByContacts();
    void onInviteFriends();
    void onScanQrCode();
    void onClearBackStack();
}
