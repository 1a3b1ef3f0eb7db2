/*
 * Wraps a single user, set once through the constructor.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.UserModel;

public class UserPayload {
  private UserModel user;

  public UserPayload(UserModel user) {
    this.user = user;
  }
}
