package com.garvaren.lit;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: an exception left on a background thread is printed. Without a default
 * handler, Mixpanel's crash handler ends the whole test JVM with no trace.
 */
public class UncaughtExceptions extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        // Set when the run starts, before any test thread can fail; the handler only prints, so
        // the JVM keeps running.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }
}
