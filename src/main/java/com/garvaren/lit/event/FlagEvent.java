/*
 * Carries one boolean, fixed at construction and read through getFlag.
 */
package com.garvaren.lit.event;

public class FlagEvent {
  private boolean flag = false;

  public FlagEvent(boolean toggle) {
    this.flag = toggle;
  }

  public boolean getFlag() {
    return flag;
  }
}
