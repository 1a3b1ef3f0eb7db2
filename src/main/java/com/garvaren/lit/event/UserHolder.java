/*
 * Wraps one user, set at construction and read through getUser.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.UserModel;

public class UserHolder {
  private UserModel user;

  public UserHolder(UserModel user) {
    this.user = user;
  }

  public UserModel getUser() {
    return this.user;
  }
}
