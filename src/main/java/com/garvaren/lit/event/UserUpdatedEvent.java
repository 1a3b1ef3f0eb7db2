/*
 * Base event carrying one user, fixed at construction and read through getUser.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.UserModel;

public class UserUpdatedEvent extends BaseEvent {
  private UserModel user;

  public UserUpdatedEvent(UserModel user) {
    this.user = user;
  }

  public UserModel getUser() {
    return this.user;
  }
}
