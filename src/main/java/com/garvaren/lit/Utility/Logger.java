/*
 * Thin gate over android.util.Log: info, error and debug each read ServerConfig.environment on
 * every call and pass tag and message through unchanged at the matching level, so a runtime change
 * to the environment takes effect on the next call.
 */
package com.garvaren.lit.Utility;

import android.util.Log;

/**
 * Logger util that only prints in the development and staging environments.
 */
public class Logger {

  public static void info(final String tag, final String message) {
    if (ServerConfig.environment == ServerConfig.Environment.DEVELOPMENT || ServerConfig.environment == ServerConfig.Environment.STAGING) {
      Log.i(tag, message);
    }
  }

  public static void error(final String tag, final String message) {
    if (ServerConfig.environment == ServerConfig.Environment.DEVELOPMENT || ServerConfig.environment == ServerConfig.Environment.STAGING) {
      Log.e(tag, message);
    }
  }

  public static void debug(final String tag, final String message) {
    if (ServerConfig.environment == ServerConfig.Environment.DEVELOPMENT || ServerConfig.environment == ServerConfig.Environment.STAGING) {
      Log.d(tag, message);
    }
  }
}
