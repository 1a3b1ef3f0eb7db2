package com.garvaren.lit.event;

/**
 * Tells the main friend list that the user's Auth0 profile changed; carries no data.
 */
public class ProfileUpdateEvent extends BaseEvent {
}
