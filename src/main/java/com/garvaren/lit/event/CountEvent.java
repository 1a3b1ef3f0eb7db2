/*
 * Exposes an int count through getCount, with no other state.
 */
package com.garvaren.lit.event;

public class CountEvent {
  private int count;

  public int getCount() {
    return count;
  }
}
