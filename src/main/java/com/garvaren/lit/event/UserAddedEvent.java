/*
 * Base event carrying one user, fixed at construction and read through getUser.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.UserModel;

public class UserAddedEvent extends BaseEvent {
  private UserModel user;

  public UserAddedEvent(UserModel user) {
    this.user = user;
  }

  public UserModel getUser() {
    return this.user;
  }
}
