package com.garvaren.lit.Utility;

/**
 * Logs a named analytics event to Mixpanel; like IntercomHelper it does nothing unless
 * ServerConfig.enabled is set.
 */
public class EventLogger {

    private static EventLogger instance = null;

    private EventLogger() {}

    /**
     * Synchronized, so two threads calling this cannot create two instances.
     */
    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public void log(String event) {
        // This is logged locally whether or not tracking is enabled.
        Logger.info("EventLogger", event);

        if (ServerConfig.enabled) {
            MixpanelManager.getInstance().getMixpanel().track(event);
        }
    }
}
