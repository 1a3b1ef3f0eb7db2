/*
 * Pairs a user with a StateType value from the nested enum. For INITIAL_RETRIEVE, the constructor
 * replaces the given user with DataHandler's current user, so for that type the user argument is
 * ignored.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.UserModel;
import com.garvaren.lit.Utility.DataHandler;

public class UserStateEvent {
  private UserModel user;
  private StateType type;

  public UserStateEvent(UserModel user, StateType type) {
    this.user = user;
    this.type = type;

    if (this.type == StateType.INITIAL_RETRIEVE) {
      this.user = DataHandler.getInstance().getCurrentUser();
    }
  }

  public UserModel getUser() {
    return this.user;
  }

  public StateType getType() {
    return this.type;
  }

  public enum StateType {
    INITIAL_ORM_RETRIEVE, INITIAL_RETRIEVE, BECOME_FRIEND_REQUEST, BECOME_MY_FRIEND, BECOME_PENDING, REMOVE_FROM_PENDING, REMOVE_FROM_FRIEND, REMOVE_FROM_REQUEST, REMOVE_FROM_SUGGEST, FEED, BECOME_OFFLINE, BECOME_ONLINE
  }
}
