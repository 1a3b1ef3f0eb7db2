package com.garvaren.lit.event;

/**
 * Asks the default page to run its room-unlock animation; carries no data.
 */
public class RoomUnlockUiEvent extends BaseEvent {
}
