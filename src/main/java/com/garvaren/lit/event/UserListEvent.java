/*
 * Carries one ListType value naming a user list, such as FRIEND or PENDING, fixed at construction.
 */
package com.garvaren.lit.event;

public class UserListEvent {
  private ListType type;

  public UserListEvent(ListType type) {
    this.type = type;
  }

  public enum ListType {
    ME, FRIEND, REQUESTS, PENDING, SUGGESTION, FEED
  }

  public ListType getListType() {
    return this.type;
  }
}
