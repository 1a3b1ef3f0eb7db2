/*
 * Empty class; its instances carry no data, only their own type.
 */
package com.garvaren.lit.event;

public class EventMarkerV {
}
