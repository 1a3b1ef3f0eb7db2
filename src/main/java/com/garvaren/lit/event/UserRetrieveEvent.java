/*
 * Base event carrying one user, with a nested RetrieveType enum whose only value is RETRIEVE.
 */
package com.garvaren.lit.event;

import com.garvaren.lit.Model.UserModel;

public class UserRetrieveEvent extends BaseEvent {
  private UserModel user;

  public UserRetrieveEvent(UserModel user) {
    this.user = user;
  }

  public UserModel getUser() {
    return this.user;
  }

  public enum RetrieveType {
    RETRIEVE
  }
}
