/*
 * Base event carrying one user, set at construction and read through getUser.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.UserModel;

public class UserSyncEvent extends BaseEvent {
  private UserModel user;

  public UserSyncEvent(UserModel user) {
    this.user = user;
  }

  public UserModel getUser() {
    return this.user;
  }
}
