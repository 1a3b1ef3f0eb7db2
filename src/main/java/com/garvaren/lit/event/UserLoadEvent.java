/*
 * Base event carrying one user; its nested LoadType enum has the single value RETRIEVE.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.UserModel;

public class UserLoadEvent extends BaseEvent {
  private UserModel user;

  public UserLoadEvent(UserModel user) {
    this.user = user;
  }

  public UserModel getUser() {
    return this.user;
  }

  public enum LoadType {
    RETRIEVE
  }
}
