/*
 * Pairs a user with a boolean flag; both are set once at construction.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.UserModel;

public class UserFlagPayload {
  private UserModel user;
  private boolean flag;

  public UserFlagPayload(UserModel user, boolean flag) {
    this.user = user;
    this.flag = flag;
  }
}
