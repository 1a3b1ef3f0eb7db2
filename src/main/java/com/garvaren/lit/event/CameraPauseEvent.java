package com.garvaren.lit.event;

/**
 * Asks the camera preview to release the camera; carries no data.
 */
public class CameraPauseEvent extends BaseEvent {
}
