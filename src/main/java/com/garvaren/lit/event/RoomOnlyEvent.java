package com.garvaren.lit.event;

import com.garvaren.lit.Model.RoomModel;

/**
 * Holds a room, with no accessor to read it.
 */
public class RoomOnlyEvent extends BaseEvent {
  private RoomModel room;

  public RoomOnlyEvent(RoomModel room) {
    this.room = room;
  }
}
