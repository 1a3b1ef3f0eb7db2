package com.garvaren.lit.event;

/**
 * Tells the settings panel that the user's Auth0 profile changed; carries no data.
 */
public class UserProfileUpdateEvent extends BaseEvent {
}
