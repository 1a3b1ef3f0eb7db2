/*
 * Base event that pairs a room with a RoomChangeType value from the nested enum; both are fixed at
 * construction.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.RoomModel;

public class RoomStateEvent extends BaseEvent {
  private RoomChangeType type;
  private RoomModel room;

  public RoomStateEvent(RoomModel room, RoomChangeType type) {
    this.room = room;
    this.type = type;
  }

  public RoomModel getRoom() {
    return this.room;
  }

  public RoomChangeType getType() {
    return this.type;
  }

  public enum RoomChangeType {
    ADD_ROOM, REMOVE_ROOM, INTERNAL_CHANGE, JOIN, ROOM_FULL
  }
}
