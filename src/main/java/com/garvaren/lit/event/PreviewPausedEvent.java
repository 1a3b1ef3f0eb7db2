package com.garvaren.lit.event;

/**
 * Posted when the camera preview is paused; carries no data.
 */
public class PreviewPausedEvent extends BaseEvent {
}
