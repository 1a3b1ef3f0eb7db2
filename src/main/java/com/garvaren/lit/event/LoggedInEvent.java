package com.garvaren.lit.event;

/**
 * Posted when the account becomes logged in; carries no data.
 */
public class LoggedInEvent extends BaseEvent {
}
