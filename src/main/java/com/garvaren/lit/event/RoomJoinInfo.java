/*
 * Carries a flag, a room and a display name. The two-argument constructor leaves the name empty.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.RoomModel;
import com.garvaren.lit.Utility.DataHandler;

public class RoomJoinInfo {
  private boolean flag = false;
  private RoomModel room;
  private String name = "";

  public RoomJoinInfo(boolean flag, RoomModel room) {
    this.flag = flag;
    this.room = room;
  }

  public RoomJoinInfo(boolean flag, RoomModel room, String name) {
    this.flag = flag;
    this.room = room;

    // If DataHandler finds a user for the given name, that user's nickname is stored; otherwise
    // the name itself is kept.
    this.name = DataHandler.getInstance().getUser(name) != null ? DataHandler.getInstance().getUser(name).getNickname() : name;
  }

  public boolean getFlag() {
    return flag;
  }

  public RoomModel getRoom() {
    return room;
  }

  public String getName() {
    return this.name;
  }
}
