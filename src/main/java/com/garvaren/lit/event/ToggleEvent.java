/*
 * Base event carrying one boolean, set at construction and read through getFlag.
 */
package com.garvaren.lit.event;

public class ToggleEvent extends BaseEvent {
  private boolean flag = false;

  public ToggleEvent(boolean toggle) {
    this.flag = toggle;
  }

  public boolean getFlag() {
    return flag;
  }
}
