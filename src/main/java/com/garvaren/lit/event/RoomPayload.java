/*
 * Wraps one room, set at construction and read through getRoom.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.RoomModel;

public class RoomPayload {
  private RoomModel room;

  public RoomPayload(RoomModel room) {
    this.room = room;
  }

  public RoomModel getRoom() {
    return room;
  }
}
