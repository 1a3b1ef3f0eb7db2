/*
 * Base event that carries one room, set at construction and returned by getRoom.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.RoomModel;

/**
 * Holds the room to leave.
 */
public class RoomOnlyEvent extends BaseEvent {
  private RoomModel room;

  public RoomOnlyEvent(RoomModel room) {
    this.room = room;
  }

  public RoomModel getRoom() {
    return room;
  }
}
