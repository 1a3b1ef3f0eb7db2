package com.garvaren.lit.event;

/**
 * Posted when the camera preview is resumed; carries no data.
 */
public class PreviewResumedEvent extends BaseEvent {
}
