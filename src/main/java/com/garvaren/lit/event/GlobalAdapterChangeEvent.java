package com.garvaren.lit.event;

/**
 * Tells the main friend list that its data changed; carries no data.
 */
public class GlobalAdapterChangeEvent extends BaseEvent {
}
