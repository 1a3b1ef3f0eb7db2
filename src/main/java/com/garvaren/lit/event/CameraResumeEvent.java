package com.garvaren.lit.event;

/**
 * Asks the camera preview to show the camera again; carries no data.
 */
public class CameraResumeEvent extends BaseEvent {
}
