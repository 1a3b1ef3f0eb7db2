package com.garvaren.lit.event;

/**
 * Posted by FacebookManager when the Facebook sign-in or its friend-list permission changes;
 * carries no data.
 */
public class FacebookChangedEvent {
}
