package com.garvaren.lit.event;

/**
 * Posted when the SMS account is created or linked; carries no data.
 */
public class SmsAccountEvent extends BaseEvent {
}
