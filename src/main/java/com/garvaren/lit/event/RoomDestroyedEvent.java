package com.garvaren.lit.event;

/**
 * Posted when the room page is destroyed; carries no data.
 */
public class RoomDestroyedEvent extends BaseEvent {
}
