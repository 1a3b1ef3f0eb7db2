/*
 * Base event that carries one room, fixed at construction and read through getRoom.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.RoomModel;

public class RoomChangeEvent extends BaseEvent {
  private RoomModel room;

  public RoomChangeEvent(RoomModel room) {
    this.room = room;
  }

  public RoomModel getRoom() {
    return this.room;
  }
}
