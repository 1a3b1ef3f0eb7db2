/*
 * Empty base type that several event classes extend; it carries no data.
 */
package com.garvaren.lit.event;

public class BaseEvent {
}
