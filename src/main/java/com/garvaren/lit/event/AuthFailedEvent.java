package com.garvaren.lit.event;

/**
 * Posted when the stored session cannot be refreshed at start-up; carries no data.
 */
public class AuthFailedEvent extends BaseEvent {
}
