/*
 * Container for the UpdateType enum, whose only value is UPDATE_ME.
 */
package com.garvaren.lit.event;

public class UpdateEvents {
  public enum UpdateType {
    UPDATE_ME
  }
}
